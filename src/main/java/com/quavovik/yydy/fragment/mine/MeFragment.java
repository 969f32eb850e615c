/*
 * Shows the signed-in user's profile page and serves as a hub that opens other screens. On
 * creation it builds a loading dialog and a Mine helper, registers itself as Mine's listener, then
 * looks up views and wires click handlers. Each time the page resumes or becomes visible it asks
 * Mine to fetch the user's details. Mine answers through getUserInfoListener, which fills the
 * nickname, the level text and two avatar views, and copies the avatar URL into the user bean
 * cached by FreeSheep. Most click handlers just start an activity; the sheep entry first works out
 * a claim status.
 */
package com.quavovik.yydy.fragment.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ClaimOrder.ClaimOrderActivity;
import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.Coupon.CouponActivity;
import com.quavovik.yydy.activity.FriendListActivity;
import com.quavovik.yydy.activity.SettingActivity;
import com.quavovik.yydy.activity.collection.CollectionActivity;
import com.quavovik.yydy.activity.orderCenter.OrderCenterActivity;
import com.quavovik.yydy.activity.shoppingcart.ShoppingCartActivity;
import com.quavovik.yydy.activity.userInfoSetting.UserInfoSettingActivity;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.fragment.BaseFragment;
import com.quavovik.yydy.utils.ScoreUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.CircleImageView;
import com.quavovik.yydy.views.RoundImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “我”的fragment
 */
public class MeFragment extends BaseFragment implements Mine.OnMineInfoListener {

    private TextView mSettingTv;
    private ImageView mUserInfoImg;
    private LinearLayout mShoppingCartLayout;
    private LinearLayout mFriendCenterLayout;
    private LinearLayout mCollectionLayout;
    private LinearLayout mOrderCenterLayout;
    private View mView;
    private LinearLayout mUserInfoLayout;
    private TextView mUserInfo;
    private LinearLayout mCouponLayout;
    private LinearLayout mRequestFriendLayout;
    private Mine mMine;
    private DialogLoadingDialog mLoading;
    private TextView mUserNameTv;
    /**
     * This avatar is set both from the cached bean on resume and from each fetch result.
     */
    private RoundImageView mHeadImg;
    private LinearLayout mGoodsOrderLayout;
    private LinearLayout mSheepLayout;
    //领羊订单
    private LinearLayout mClaimOrderLayout;
    /***
     * 顶部布局
     */
    private CircleImageView mUserImg;
    private TextView mUserName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in mView because initView finds every child view through it.
        mView = inflater.inflate(R.layout.fragment_me, container, false);
        mLoading = new DialogLoadingDialog(mActivity);
        // The dialog must exist before Mine is built, since Mine keeps it and shows and dismisses
        // it around each request.
        mMine = new Mine(mLoading);
        // Registered before any fetch, because Mine only parses and forwards a reply when a
        // listener is set.
        mMine.setOnMineInfoListener(this);
        // initView must run first, since initEvent attaches listeners to the views it found.
        initView();
        initEvent();
        return mView;
    }

    private void initView() {
        mSettingTv = (TextView) mView.findViewById(R.id.tv_mine_setting);
        mUserInfoImg = (ImageView) mView.findViewById(R.id.mine_user_info_img);

        mShoppingCartLayout = (LinearLayout) mView.findViewById(R.id.mine_shopping_cart_layout);
        mFriendCenterLayout = (LinearLayout) mView.findViewById(R.id.mine_friend_center_layout);
        mCollectionLayout = (LinearLayout) mView.findViewById(R.id.mine_goods_layout);
        mOrderCenterLayout = (LinearLayout) mView.findViewById(R.id.mine_order_center_layout);
        mUserInfoLayout = (LinearLayout) mView.findViewById(R.id.mine_user_info_layout);
        mCouponLayout = (LinearLayout) mView.findViewById(R.id.mine_my_coupon_layout);

        mUserInfo = (TextView) mView.findViewById(R.id.mine_user_info_tv);
        mUserNameTv = (TextView) mView.findViewById(R.id.mine_user_name_tv);
        mHeadImg = (RoundImageView) mView.findViewById(R.id.mine_head_img);

        mRequestFriendLayout = (LinearLayout) mView.findViewById(R.id.ll_request_friend);
        mGoodsOrderLayout = (LinearLayout) mView.findViewById(R.id.ll_me_goods_order);
        mClaimOrderLayout = (LinearLayout) mView.findViewById(R.id.ll_me_claim_order);
        mSheepLayout = (LinearLayout) mView.findViewById(R.id.ll_my_sheep);

        mUserImg = (CircleImageView)mView.findViewById(R.id.me_page_user_im);
        mUserName = (TextView)mView.findViewById(R.id.me_page_user_name);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refetches whenever a pager makes this page visible, in addition to the fetch in
        // onResume, so becoming visible and resuming can each send a request.
        if (isVisibleToUser){
            getUserInfo();
        }
    }

    /**
     * 每次回到该界面时重新获取用户数据
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserInfo();
        // Shows the cached nickname and avatar at once; the network reply later overwrites them
        // through getUserInfoListener.
        UserInfoBean bean = FreeSheep.getInstance().getUserBean();
        mUserNameTv.setText(""+bean.getNickname());
        ImageLoader.getInstance().displayImage(bean.getAvator(),mHeadImg);
    }

    private void getUserInfo() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // The request goes out only when Utils.loginTimeOut returns false for this uid and token;
        // otherwise nothing is fetched.
        if (!Utils.loginTimeOut(uid,token,mActivity)){
            JSONObject json = new JSONObject();
            try {
                json.put("uid",uid);
                json.put("token",token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mMine.getUserInfo(json);
        }
    }

    private void initEvent() {
        /**
         * 设置
         */
        mSettingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation handler passes no extras and the reorder-to-front flag, so an
                // existing instance of the target activity is brought forward instead of being
                // stacked again.
                StartActivityUtils.startActivity(mActivity, SettingActivity.class,null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 用户信息设置
         */
        mUserInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, UserInfoSettingActivity.class,null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 用户信息设置
         */
        mUserInfoImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, UserInfoSettingActivity.class,null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 跳转购物车界面
         */
        mShoppingCartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, ShoppingCartActivity.class,null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 跳转好友中心的界面
         */
        mFriendCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, FriendListActivity.class,null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /***
         * 跳转收藏界面
         */
        mCollectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, CollectionActivity.class,null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 跳转到订单中心
         */
        mOrderCenterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, OrderCenterActivity.class,null,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 代购订单
         */
        mGoodsOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same order-center screen as the order-center entry above.
                StartActivityUtils.startActivity(mActivity, OrderCenterActivity.class,null,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 领羊订单
         */
        mClaimOrderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, ClaimOrderActivity.class,null,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 好友请求事件
         */
        mRequestFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        /**
         * 我的优惠券
         */
        mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, CouponActivity.class,null,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 领羊信息
         */
        mSheepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isClaim = FreeSheep.getInstance().isClaim();
                boolean isFreeClaim = FreeSheep.getInstance().isFreeClaim();

                Bundle bundle = new Bundle();
                // Trace: isClaim true gives 2 even when isFreeClaim is also true; isClaim false
                // with isFreeClaim true gives 1; both false leaves 0.
                int claimStatus = 0;
                if (isClaim){
                    claimStatus = 2;
                }else if (isFreeClaim){
                    claimStatus = 1;
                }
                /**
                 * 未领取则提示，否则跳转界面；0：未领取，1：免费领取，2：已领取
                 */
                if (!(isClaim||isFreeClaim)||claimStatus == 0){
                    ToastUtils.makeText(FreeSheep.getInstance(),"还未领取小羊",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The status, always 1 or 2 once this line is reached, travels to the next screen
                // under this bundle key.
                bundle.putInt("bundleKeyClaimFlagKey",claimStatus);
                StartActivityUtils.startActivity(mActivity, ClaimSheepInfoActivity.class,bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
    }

    @Override
    public void getUserInfoListener(UserInfoBean infoBean) {
        // A null result leaves every view unchanged.
        if (infoBean != null) {
            mUserNameTv.setText(infoBean.getNickname()==null?"":infoBean.getNickname());
            String score = infoBean.getScore();
            if (score==null){
                // A missing score is treated as "0" so ScoreUtils.getLevel and the formatted text
                // always receive a value.
                score = "0";
            }
            String level = ScoreUtils.getLevel(score);
            // The format string receives the level first and the score second.
            mUserInfo.setText( String.format(mActivity.getString(R.string.mine_user_level_text),level,score));

            String headUrl = infoBean.getAvator();
            // mHeadImg gets the URL unconditionally, even an empty one, unlike mUserImg below.
            ImageLoader.getInstance().displayImage(headUrl,mHeadImg);
            // Keeps the cached bean's avatar in step with the fetched URL, and skips empty URLs so
            // an existing avatar is not cleared; when Mine filled the cached bean itself, infoBean
            // is this same object.
            UserInfoBean bean = FreeSheep.getInstance().getUserBean();
            if (bean != null) {
                if (!TextUtils.isEmpty(headUrl)) {
                    bean.setAvator(headUrl);
                }
            }
            // An avatar counts only when it is non-empty and not the literal text "null", the form
            // a JSON null can take once read through optString; otherwise the default head image
            // is shown.
            boolean hasAvatar = !TextUtils.isEmpty(infoBean.getAvator());
            if (hasAvatar&&infoBean.getAvator().equals("null")){
                hasAvatar = false;
            }
            if (hasAvatar){
                ImageLoader.getInstance().displayImage(infoBean.getAvator(),mUserImg);
            }else {
                mUserImg.setImageResource(R.drawable.default_head);
            }
            mUserName.setText(infoBean.getNickname());
        }
    }
}
