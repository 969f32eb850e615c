/*
 * Sends the sign-up network requests, which are the SMS code request, the phone check and account
 * creation, through VolleyRequest.RequestPost. Each reply becomes a call on a listener that the
 * caller has set. Every request shows the shared loading dialog first and dismisses it in both the
 * success and error handlers. A reply counts as success only when its result code is the string
 * "200". Other codes show the server's message as a toast, and request errors show a fixed network
 * error toast. Each request carries a tag so that cancel can drop it from the app's request queue.
 */
package com.quavovik.yydy.activity.register;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 注册逻辑处理类
 */
public final class Register {
    /**
     * Receives the SMS code and is set through setOnRegisterGetCodeListener.
     */
    private OnRegisterGetCodeListener mListener;
    private static final String TAG_GET_CODE = "register_get_code";
    private static final String TAG_REGISTER = "register_tag";
    /**
     * This is the same string as TAG_REGISTER, so cancelling by this tag drops both sign-up and
     * phone-check requests.
     */
    private static final String TAG_CHECK_PHONE = "register_tag";
    /**
     * The key in the phone-check data whose value is passed to checkSuccess.
     */
    private static final String PHONE_STATE_KEY = "state";
    private OnRegisterListener mRegisterListener;
    private OnCheckPhoneListener mCheckPhoneListener;
    private DialogLoadingDialog mLoading;
    private static final String USER_ID_KEY = "userid";
    private static final String TOKEN_KEY = "token";

    /**
     * 注册接口
     */

    public interface OnRegisterGetCodeListener {
        void getRegisterCode(String code);
    }

    public interface OnRegisterListener {
        void registerSuccess();
    }

    public interface OnCheckPhoneListener {
        void checkSuccess(String state);
    }

    /**
     * The dialog must not be null, because every request method calls show on it without a check.
     */
    public Register(DialogLoadingDialog loading) {
        mLoading = loading;
    }

    /**
     * type decides what a successful reply stores. With "1", the user id and token are saved
     * before the listener is told.
     */
    public void register(JSONObject json, String url, final String type) {
        // 对话框显示
        mLoading.show();
        //volley请求
        //参数1：网络请求的URL地址
        //参数2：用来标记请求的TAG，以便取消使用
        //参数3：POST请求中的json参数
        //参数4：VolleyInterface接口 请求成功后，再进行业务处理
        VolleyRequest.RequestPost(url, TAG_REGISTER, json, new VolleyInterface() {
            /**
             * 重写成功回调
             *
             * @param response 服务器返回数据
             */
            @Override
            public void onMySuccess(HttpResponse response) {
                // 关闭对话框
                mLoading.dismiss();

                // A null response ends the callback with the dialog closed and no listener called.
                if (response != null) {
                    // 获取服务器的码值
                    String code = response.getResultCode();
                    // 如果码值是200，表示连接服务器成功
                    if ("200".equals(code)) {
                        // 获取数据
                        JSONObject dataJson = response.getJsonData();
                        // optString gives an empty string for a missing key, so a bean is saved
                        // even when userid or token is absent.
                        if (dataJson != null && "1".equals(type)) {
                            UserInfoBean bean = new UserInfoBean();
                            // 用户的id
                            bean.setId(dataJson.optString(USER_ID_KEY));
                            // 用户的token
                            bean.setToken(dataJson.optString(TOKEN_KEY));
                            // 保存
                            FreeSheep.getInstance().setUserBean(bean);
                        } else if (dataJson != null && "2".equals(type)) {

                        }
                        // Called for any 200 reply, even when the data object is missing or type
                        // is neither "1" nor "2".
                        if (mRegisterListener != null) {
                            // 传给注册界面，让注册界面回调
                            mRegisterListener.registerSuccess();
                        }
                    } else {
                        // 获取反馈信息
                        String msg = response.getResponseMsg();
                        // 记录反馈信息
                        Logger.i(msg);
                        // 弹出msg提示
                        ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            /**
             * 重写错误回调
             *
             * @param error 请求错误
             */
            @Override
            public void onMyError(VolleyError error) {
                // 关闭对话框
                mLoading.dismiss();
                // 请求出错
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,
                        Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * 检测手机号码
     *
     * @param json 请求参数
     */
    public void checkPhone(JSONObject json) {
        // Shows the shared dialog, which both the success and error paths dismiss.
        mLoading.show();
        String url = "https://203.0.113.10/freesheeps/?service=User.CheckMobile";
        mLoading.show();
        VolleyRequest.RequestPost(url, TAG_CHECK_PHONE, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                if (response != null) {
                    String code = response.getResultCode();
                    if ("200".equals(code)) {
                        // Relies on the data object and the state key both being present. The
                        // string form of the value, such as "1", goes to the listener.
                        String state = response.getJsonData().opt(PHONE_STATE_KEY).toString();
                        Logger.i(response.getStringData());
                        Logger.i(state);
                        if (mCheckPhoneListener != null) {
                            mCheckPhoneListener.checkSuccess(state);
                        }
                    } else {
                        String msg = response.getResponseMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                        if (mCheckPhoneListener != null) {
                            // A non-200 reply is reported as "0", which the activity treats as not
                            // registered and so requests a code.
                            mCheckPhoneListener.checkSuccess("0");
                        }
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 点击获取验证码
     */
    public void getCode(JSONObject json) {
        // 对话框显示
        mLoading.show();
        // 网络接口
        String url = "https://203.0.113.10/freesheeps/?service=User.Smscode";
        // 对话框显示
        mLoading.show();
        //volley请求
        //参数1：网络请求的URL地址
        //参数2：用来标记请求的TAG，以便取消使用
        //参数3：POST请求中的json参数
        //参数4：VolleyInterface接口 请求成功后，再进行业务处理
        VolleyRequest.RequestPost(url, TAG_GET_CODE, json, new VolleyInterface() {
            /**
             * 重写成功回调
             *
             * @param response 服务器返回数据
             */
            @Override
            public void onMySuccess(HttpResponse response) {
                // 关闭对话框
                mLoading.dismiss();

                // A null response closes the dialog and calls no listener.
                if (response != null) {
                    // 获取服务器的码值
                    String code = response.getResultCode();
                    // 如果码值是200，表示连接服务器成功
                    if ("200".equals(code)) {
                        // 获取json类型数据
                        JSONObject json = response.getJsonData();
                        // msgCode是服务器下发的验证码
                        String msgCode = null;
                        if (json != null) {
                            // optString gives an empty string when the code key is missing, so
                            // msgCode stays null only when there is no data object at all.
                            msgCode = json.optString("code");
                        }
                        // The listener receives the code even when it is null or empty.
                        if (mListener != null) {
                            // 传给注册界面，让注册界面回调
                            mListener.getRegisterCode(msgCode);
                        }
                    } else {
                        // 获取反馈信息
                        String msg = response.getResponseMsg();
                        // 弹出msg提示
                        ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            /**
             * 重写错误回调
             *
             * @param error 请求错误
             */
            @Override
            public void onMyError(VolleyError error) {
                // 关闭对话框
                mLoading.dismiss();
                // 请求出错
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 获取验证码监听
     *
     * @param listener 回调监听函数
     */
    public void setOnRegisterGetCodeListener(OnRegisterGetCodeListener listener) {
        this.mListener = listener;
    }

    /**
     * 注册监听
     *
     * @param listener 回调监听函数
     */
    public void setOnRegisterListener(OnRegisterListener listener) {
        this.mRegisterListener = listener;
    }

    /**
     * 电话号码验证监听
     *
     * @param listener 回调监听函数
     */
    public void setOnCheckPhoneListener(OnCheckPhoneListener listener) {
        this.mCheckPhoneListener = listener;
    }

    /**
     * 请求取消
     */
    public void cancel() {
        // 关闭加载框
        if (mLoading != null) {
            // Closes the dialog even if no request is pending.
            mLoading.dismiss();
        }
        // 取消网络请求
        FreeSheep.getHttpQueue().cancelAll(TAG_GET_CODE);
        // Volley's cancelAll drops queued and in-flight requests carrying the tag, so their
        // callbacks are not delivered. This tag also covers phone-check requests.
        FreeSheep.getHttpQueue().cancelAll(TAG_REGISTER);
        // Repeats the previous cancel, since both constants hold the same string.
        FreeSheep.getHttpQueue().cancelAll(TAG_CHECK_PHONE);
    }
}
