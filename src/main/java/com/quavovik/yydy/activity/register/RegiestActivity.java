/*
 * Runs the sign-up screen. It checks the phone, SMS code, password, repeated password and terms
 * checkbox, asks Register for an SMS code and for a new account, then logs in through Login and
 * opens MainActivity. Register and Login report back through the listener interfaces this activity
 * implements, so each server result lands in one of its callback methods. A successful code
 * request stores the server's code in mMsgCode and starts a Timer. The Timer's ticks reach
 * handleMessage through mHandler and drive a 60-second countdown on the code button. The verify
 * methods also copy field text into mPhone, mCode and mPwd, which register and doLogin send later,
 * so they must run first.
 */
package com.quavovik.yydy.activity.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ProtocolActivity;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.login.Login;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.FaceUtils;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegiestActivity extends BaseActivity implements View.OnClickListener, Handler.Callback, Register.OnRegisterGetCodeListener, Register.OnRegisterListener, Register.OnCheckPhoneListener, Login.OnLoginListener {
    /**
     * The what value on countdown messages; handleMessage acts only on messages carrying it.
     */
    private static final int GET_CODE_WHAT = 1;
    /**
     * Sent as the type field of the SMS code request.
     */
    private static final String REGISTER_CODE_TYPE = "regis";
    private EditText mPhoneEt;
    private EditText mCodeEt;
    private TextView mGetCodeTv;
    private LinearLayout mBackLayout;
    private String mPhone;
    private Button mRegisterBtn;
    private String mCode;
    /**
     * The code the server returned on the last successful code request. verifyCode compares the
     * user's input with it, and it stays null until such a request succeeds.
     */
    private String mMsgCode;
    private Handler mHandler;
    private Timer mTimer;
    /**
     * Seconds left in the countdown. The timer task lowers it by one each tick, and handleMessage
     * puts it back to 60 when the countdown ends.
     */
    private int mNum = 60;
    private EditText mPwdEt;
    private String mPwd;
    private EditText mAgainPwdEt;
    private String mAgainPwd;
    private Register mRegister;
    private CheckBox mNalCheckBox;
    private TextView mNalTv;
    private DialogLoadingDialog mLoading;
    private Login mLogin;

    /**
     * 必须要覆写的方法，在当前类初始化时调用
     *
     * @param savedInstanceState 从后台或内存中恢复活动数据的存储器
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Handler below is created on the UI thread, so messages sent from the Timer's thread
        // are handled on the UI thread, where views may be changed. Register and Login both share
        // the one loading dialog.
        super.onCreate(savedInstanceState);
        // 加载要显示的xml，在这里确定了哪些控件会显示
        setContentView(R.layout.activity_regiest);
        // 初始化handler
        mHandler = new Handler(this);
        // 初始化加载对话框
        mLoading = new DialogLoadingDialog(this);
        //实现注册的对象
        mRegister = new Register(mLoading);
        //定时器
        mTimer = new Timer();
        //实现登录的对象
        mLogin = new Login(mLoading);
        // Login results come back to loginSuccess.
        mLogin.setOnLoginListener(this);

        // 代码整理实现两个方法
        initView(); //控件初始化
        // initEvent attaches listeners to the views that initView looks up, so initView has to run
        // first.
        initEvent(); //绑定事件
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Each widget is looked up by id in activity_regiest, and every later method assumes these
        // fields are set.
        mPhoneEt = (EditText) findViewById(R.id.register_phone_et); // 手机号码输入
        mCodeEt = (EditText) findViewById(R.id.register_code_et); // 验证码输入
        mGetCodeTv = (TextView) findViewById(R.id.register_get_code_tv); // 获取验证码
        mBackLayout = (LinearLayout) findViewById(R.id.register_back_layout);
        mRegisterBtn = (Button) findViewById(R.id.register_register_btn);//注册按钮
        mPwdEt = (EditText) findViewById(R.id.register_pwd_et);//用户输入密码
        mAgainPwdEt = (EditText) findViewById(R.id.register_again_pwd_et);//再次输入密码
        mNalCheckBox = (CheckBox) findViewById(R.id.cb_register_agree);//用户协议
        mNalTv = (TextView) findViewById(R.id.tv_register_nal);//用户协议下划线点击文字
    }

    /**
     * 事件处理
     */
    private void initEvent() {
        //获取验证码监听
        mRegister.setOnRegisterGetCodeListener(this);
        // A successful sign-up comes back to registerSuccess.
        mRegister.setOnRegisterListener(this);
        //获取验证码的点击事件
        mGetCodeTv.setOnClickListener(this);
        //电话号码验证监听
        mRegister.setOnCheckPhoneListener(this);
        //注册按钮
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The || stops at the first check that returns true, so only the first failing
                // field shows its error. register runs only when all six checks return false.
                // Because the checks run first, mPhone, mCode and mPwd are filled before register
                // reads them.
                if (!(verifyPhone() || verifyCode() || verifyPwd() || verifyPwdAgain() || pwdEquals() || verifyProtocol())) {
                    register();
                }
            }
        });
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //用户协议
        mNalTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // ProtocolActivity receives the string aboutuser under bundle_about_key.
                // REORDER_TO_FRONT brings an existing instance of it to the front instead of
                // creating a second one.
                Bundle bundle = new Bundle();
                //获取关于用户条款协议
                bundle.putString("bundle_about_key", "aboutuser");
                StartActivityUtils.startActivity(RegiestActivity.this, ProtocolActivity.class, bundle,
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // Uses the values that the verify calls in the button handler stored just before this
        // runs.
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mPhone);
            object.put("passwd", mPwd);
            object.put("code", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Type "1" makes Register store the returned user id and token before it reports success.
        mRegister.register(object, "https://203.0.113.10/freesheeps/?service=User.Regis", "1");
    }

    /**
     * 实现点击事件
     *
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        // view是当前按过的控件
        // view.getId()表示当前控件的资源id，“register_get_code_tv”是自己在控件里设置的
        switch (view.getId()) {
            // 获取验证码按钮
            case R.id.register_get_code_tv:
                // With no network, the toast is shown and the phone number is not checked at all.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 校验手机号码，如果有问题，就会有报错显示
                    if (!verifyPhone()) {
                        // 发送网络请求，获取验证码
                        getCode();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置验证码按钮样式
     */
    private void setGetCodeBtn() {
        // TextView 设置不可用
        mGetCodeTv.setEnabled(false);
        // 设置字体颜色为灰色
        mGetCodeTv.setTextColor(Color.rgb(100, 100, 100));
        // handleMessage sets mTimer to null when a countdown ends, because a cancelled Timer
        // cannot schedule new tasks, so a fresh one is made here.
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // The task runs on the Timer's own thread, so it posts the count to mHandler instead of
        // touching views. With mNum at 60, the first run sends 60 and leaves 59, and one run
        // follows each second. The button shows 60 down to 1, and the message carrying 0 arrives
        // about 60 seconds in and ends the countdown.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // 发消息给handler知道现在的获取数字是多少
                Message message = mHandler.obtainMessage();
                //arg1：用于存放参数的首选方法
                // 存入秒数（60-0）
                message.arg1 = mNum;
                // 更新秒数
                mNum--;
                // 消息类型为GET_CODE_WHAT：1
                message.what = GET_CODE_WHAT;
                // 发送消息，进入handleMessage（）
                mHandler.sendMessage(message);
            }
        };
        // 定时器开始计时，schedule 调度时间
        // 参数1表示计时任务
        // 参数2表示发生延时之前――以毫秒为单位
        // 参数3表示连续的计时之间延迟的时间――以毫秒为单位
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        // Builds the request body from the phone number that verifyPhone stored and the fixed type
        // value.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mPhone);//手机号码
            json.put("type", REGISTER_CODE_TYPE);//注册
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 如果json是空，就报错
        if (json == null) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
        } else {
            // 获取验证码！
            if (mRegister != null) {
                // The code comes back to getRegisterCode. A non-200 reply is shown as a toast
                // inside Register.
                mRegister.getCode(json);
            }
        }
    }

    /**
     * 验证手机号码是否已经注册
     */
    private void checkPhone() {
        // The result comes back through checkSuccess, which asks for a code only when the number
        // is not reported as registered.
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mRegister != null) {
            mRegister.checkPhone(json);
        }
    }

    /**
     * 两次密码是否一致
     *
     * @return 不一致时为true
     */
    private boolean pwdEquals() {
        boolean isInvalid = false;
        // Reads both fields again instead of reusing the earlier values. In the button handler
        // this runs only after verifyPwd and verifyPwdAgain have both passed.
        mPwd = mPwdEt.getText().toString();
        mAgainPwd = mAgainPwdEt.getText().toString();
        // 比较密码，只要不一样，就是true
        if (!mPwd.equals(mAgainPwd)) {
            isInvalid = true;
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_equals_toast, Toast.LENGTH_SHORT).show();
        }
        return isInvalid;
    }

    /**
     * 验证再次输入密码
     *
     * @return 输入有误时为true
     */
    private boolean verifyPwdAgain() {
        // 默认“再次输入密码”没有问题
        boolean isInvalid = false;
        // Stores the field text in mAgainPwd, which pwdEquals later reads again.
        mAgainPwd = mAgainPwdEt.getText().toString();
        // 提示文字
        String str = "";
        // The checks run in order: empty, then FaceUtils.verifyStr, then a length outside 6 to 12
        // inclusive. Only the first failing check sets str, so one message is shown. For example,
        // "abc12" (5 characters) fails the length check, while a 12-character entry passes it.
        if (TextUtils.isEmpty(mAgainPwd)) {
            isInvalid = true;
            // getString：获取字符
            str = getString(R.string.register_pwd_again_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), str, Toast.LENGTH_SHORT).show();
        } else if (FaceUtils.verifyStr(mAgainPwd)) {
            isInvalid = true;
            str = getString(R.string.register_pwd_again_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_right_toast,
                    Toast.LENGTH_SHORT).show();
        } else if (mAgainPwd.length() < 6 || mAgainPwd.length() > 12) {
            isInvalid = true;
            str = getString(R.string.register_pwd_again_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_length_toast,
                    Toast.LENGTH_SHORT).show();
        }
        // 显示提示信息
        if (isInvalid) {
            // Puts the red message on the field itself as well as in the toast.
            mAgainPwdEt.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
        }
        return isInvalid;
    }

    /**
     * 验证协议
     *
     * @return 未同意协议时为true
     */
    private boolean verifyProtocol() {
        boolean isInvalid = false;

        String str = "";
        // An unchecked box blocks sign-up, and the message is shown on the checkbox.
        if (!mNalCheckBox.isChecked()) {
            isInvalid = true;
            str = getString(R.string.register_nal_agree_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_nal_agree_toast,
                    Toast.LENGTH_SHORT).show();
        }
        if (isInvalid) {
            // CheckBox is a TextView, so it accepts setError like the text fields do.
            mNalCheckBox.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
        }
        return isInvalid;
    }

    /**
     * 密码校验
     *
     * @return 输入有误时为true
     */
    private boolean verifyPwd() {
        //是否非法判断
        boolean isInvalid = false;
        //mPwdEt:接收的密码输入框的编辑文字
        mPwd = mPwdEt.getText().toString();
        // Same order as verifyPwdAgain: empty, then FaceUtils.verifyStr, then length outside 6 to
        // 12. Only the first failing check is reported.
        String str = "";
        //判断输入是否为空
        if (TextUtils.isEmpty(mPwd)) {
            isInvalid = true;
            //getString :获取相应id的文字
            str = getString(R.string.register_pwd_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), str, Toast.LENGTH_SHORT).show();
        } else if (FaceUtils.verifyStr(mPwd)) {//是否含有表情
            isInvalid = true;
            str = getString(R.string.register_pwd_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), str, Toast.LENGTH_SHORT).show();
        } else if (mPwd.length() < 6 || mPwd.length() > 12) {//密码长度
            isInvalid = true;
            str = getString(R.string.register_pwd_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), str, Toast.LENGTH_SHORT).show();
        }
        if (isInvalid) {
            mPwdEt.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
        }
        return isInvalid;
    }

    /**
     * 验证码效验
     *
     * @return 输入有误时为true
     */
    private boolean verifyCode() {
        //是否非法判断
        boolean isInvalid = false;
        //mCodeEt：接收的验证码输入框的编辑文字
        //trim:去除字符串前面和后面的空格
        //mCode = 用户输入的验证码
        mCode = mCodeEt.getText().toString().trim();
        //判断输入验证码是否为空
        if (TextUtils.isEmpty(mCode)) {
            // An empty code is rejected before any comparison with the server's code.
            isInvalid = true;
            //空则获取该id的文字并弹出和显示
            String str = getString(R.string.register_msg_code_null);
            ToastUtils.makeText(FreeSheep.getInstance(), str, Toast.LENGTH_SHORT).show();
            mCodeEt.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
        } else if (!mCode.equals(mMsgCode)) {
            // This also fails when no code has been fetched yet, because mMsgCode is null and
            // equals then returns false.
            isInvalid = true;
            String str = getString(R.string.register_msg_code_error);
            ToastUtils.makeText(FreeSheep.getInstance(), str, Toast.LENGTH_SHORT).show();
            mCodeEt.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
        }
        return isInvalid;
    }

    /**
     * 验证手机号码
     *
     * @return 输入有误时为true
     */
    private boolean verifyPhone() {
        boolean isInvalid = false;
        //长度判断，输入是否为空判断
        //mPhone：保存的转换成字符串类型的电话号码
        mPhone = mPhoneEt.getText().toString().trim();
        // The text is trimmed so stray spaces do not count. Empty input is rejected before
        // Utils.verifyPhone checks the format.
        if (TextUtils.isEmpty(mPhone)) {
            //弹出提示
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_input_phone_toast, Toast.LENGTH_SHORT)
                    .show();
            //显示输入的文字和错误提示
            String str = getString(R.string.register_input_phone_toast);
            mPhoneEt.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
            isInvalid = true;
        } else if (!Utils.verifyPhone(mPhone)) {
            //弹出提示
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_input_right_phone_toast,
                    Toast.LENGTH_SHORT).show();
            //显示输入的文字和错误提示
            String str = getString(R.string.register_input_right_phone_toast);
            mPhoneEt.setError(Html.fromHtml("<font color='red'>" + str + "</font>"));
            isInvalid = true;
        }
        return isInvalid;
    }

    /**
     * 覆写Handler的Callback来处理消息
     *
     * @param msg 消息
     * @return 默认false
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Only countdown messages are handled. msg.arg1 holds the seconds value the timer task
        // captured before lowering mNum.
        switch (msg.what) {
            case GET_CODE_WHAT:
                // 如果秒数是0
                if (msg.arg1 == 0) {
                    // 取消定时器的计时
                    mTimer.cancel();
                    // A cancelled Timer cannot be reused, so the field is cleared and
                    // setGetCodeBtn creates a new one on the next code request.
                    mTimer = null;
                    // 设置能点击
                    mGetCodeTv.setEnabled(true);
                    // 字体颜色为白色
                    mGetCodeTv.setTextColor(Color.rgb(255, 255, 255));
                    // 显示获取验证码
                    mGetCodeTv.setText(R.string.register_get_code);
                    // 重新设置秒数为60
                    mNum = 60;
                } else {
                    // 如果现在还有秒数，那么就显示出正在倒数的时间
                    mGetCodeTv.setText(String.format(getResources().getString(R.string.register_get_code_again),
                            msg.arg1));
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    /**
     * 返回键时取消请求并关闭界面
     *
     * @param keyCode 按键码
     * @param event   按键事件
     * @return 父类的处理结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Android物理系统键，键盘按下操作事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Drops pending Register requests and closes the loading dialog before the screen
            // finishes.
            if (mRegister != null) {
                mRegister.cancel();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 本视图销毁时执行的方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 关闭请求并且清除所有标记的请求
        if (mRegister != null) {
            // Cancels requests still in flight so their callbacks do not arrive for a destroyed
            // screen.
            mRegister.cancel();
        }
        // mTimer is null here if the last countdown already finished. Cancelling stops further
        // ticks after the screen is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mLoading != null) {
            mLoading.cancel();
        }
    }

    /**
     * 获取验证码成功回调
     *
     * @param code 服务器返回的验证码
     */
    @Override
    public void getRegisterCode(String code) {
        // mGetCodeTv：获取验证码文字
        mGetCodeTv.setEnabled(false);
        // Starts the countdown and stores the code for verifyCode. If the server sent no data
        // object, code is null and verifyCode then rejects every entry.
        setGetCodeBtn();
        mMsgCode = code;
    }

    /**
     * 注册成功
     */
    @Override
    public void registerSuccess() {
        ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_success, Toast.LENGTH_SHORT).show();
        // Logs in with the phone number and password that were just validated and registered.
        doLogin();
    }

    /**
     * 验证手机回调
     *
     * @param status 手机号状态
     */
    @Override
    public void checkSuccess(String status) {
        // status为1，就表示手机号已注册
        if ("1".equals(status)) {
            // Any status other than "1", including the "0" that Register sends on a non-200 reply,
            // goes on to request a code.
            ToastUtils.makeText(FreeSheep.getInstance(), "手机号已注册", Toast.LENGTH_SHORT).show();
        } else {
            //没注册就获取验证码！
            getCode();
        }
    }

    /**
     * 登录~~~
     */
    private void doLogin() {
        // 如果没有网络就提示
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection,
                    Toast.LENGTH_SHORT).show();
        } else {
            // 发送登录接口
            JSONObject object = new JSONObject();
            // mPhone and mPwd still hold the values from the validation that came before register.
            try {
                //手机号码
                object.put("mobile", mPhone);
                //密码
                object.put("passwd", mPwd);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                // 传递值到登录
                mLogin.login(object, mPhone);
            }
        }
    }

    /**
     * 登录成功
     */
    @Override
    public void loginSuccess() {
        // Finishing here means pressing back from MainActivity does not return to the sign-up
        // screen.
        StartActivityUtils.startActivity(this, MainActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
    }
}
