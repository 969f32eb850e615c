/*
 * Shows a single sheep-circle post and lets the user like, share and comment on it. create() reads
 * the post id from the "mid" extra, wires the SheepCircle and SheepCirlceDetail helpers to call
 * back into this activity, and sends a list request through getData(1). getUserInfoListener is the
 * only caller of getDetails, so the post is requested only after user info comes back.
 * onCircleDetailsSuccess then stores the post and initData renders it. The like, share and comment
 * success callbacks update that cached bean's counts and lists in place and re-render through
 * initData instead of fetching again.
 */
package com.quavovik.yydy.activity.SheepCricleDetails;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.hc.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.sheepCircle.SheepCircle;
import com.quavovik.yydy.activity.sheepCircle.inter.OnSheepCircleListener;
import com.quavovik.yydy.adapter.CircleDetailsAdapter;
import com.quavovik.yydy.adapter.ImageAdapter;
import com.quavovik.yydy.bean.CommentBean;
import com.quavovik.yydy.bean.DigsInfoBean;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.HasInputDialog;
import com.quavovik.yydy.share.Share;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.MyListView;
import com.quavovik.yydy.views.NoScrollGridView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several of the implemented listener methods are left empty, because only the single-post
 * callbacks matter on this screen.
 */
public class SheepCircleDetailsActivity extends BaseCompatNoTitleActivity implements
        SheepCircle.OnSheepCircleLikeListener, OnSheepCircleListener, UMShareListener,
        HasInputDialog.OnBtnListener, SheepCirlceDetail.OnCircleDetailsListener {
    /**
     * 羊圈详情ID
     */
    public static final String SHEEP_CIRCLE_TAG = "mid";

    private TextView name;
    private TextView time;
    private TextView comment;
    private TextView share;
    private TextView fabulous;
    private TextView content;
    private NoScrollGridView gridView;

    private CircleImageView mItemHead;
    private LinearLayout mLikeLayout, mShareLayout, mCommentLayout;

    private TextView mUserTv;
    private LinearLayout mLocationLayout;
    private TextView mLocationTv;
    private TextView mShareCountTv;
    private TextView mCommentCountTv;
    private MyListView mCommentListView;

    //标题
    private TextView mTitle;
    //返回键
    private MaterialRippleLayout mBack;
    //点赞、分享、评论对象
    private SheepCircle mSheepCircle;
    //羊圈详情
    private SheepCirlceDetail mSheepDetail;
    //分享的ID号
    private String mMid;
    //评论弹窗
    private HasInputDialog mInputDialog;

    /**
     * One loading dialog is shared by the detail request and the like request.
     */
    private DialogLoadingDialog mLoading;

    /**
     * If the intent has no such extra this is null, and JSONObject.put with a null value leaves
     * "mid" out of the details request.
     */
    private String mId;

    /**
     * Null until onCircleDetailsSuccess runs. The share and comment clicks return early while it
     * is null, and the success callbacks change it in place before calling initData.
     */
    private SheepCircleMsgBean mSheepCricleDetails;

    /**
     * Set only when getUserInfoListener receives a non-null bean, and like() does nothing while
     * this is null.
     */
    private UserInfoBean mUserInfo;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_sheep_circle_details);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // OR-ing in the translucent-status flag keeps the window flags already set, and
        // setAttributes below is what applies the change.
        params.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setAttributes(params);

        Intent intent = getIntent();
        mId = intent.getStringExtra(SHEEP_CIRCLE_TAG);


        // Both listeners are registered before getData(1) is sent, so the responses reach this
        // activity.
        mSheepCircle = new SheepCircle();
        mSheepCircle.setOnSheepCircleListener(this);
        mSheepCircle.setOnSheepCircleLikeListener(this);

        mLoading = new DialogLoadingDialog(this);

        // Shares mLoading with the like request, so both show the same dialog.
        mSheepDetail = new SheepCirlceDetail(mLoading);
        mSheepDetail.setOnCircleDetailListener(this);

        //请求网络数据
        getData(1);
    }

    @Override
    protected void initView() {
        super.initView();
        gridView = (NoScrollGridView) findViewById(R.id.gridview);

        name = (TextView) findViewById(R.id.iv_name);
        time = (TextView) findViewById(R.id.iv_time);
        comment = (TextView) findViewById(R.id.comments);
        share = (TextView) findViewById(R.id.shares);
        fabulous = (TextView) findViewById(R.id.fabulous);
        content = (TextView) findViewById(R.id.iv_content);

        //item部分坚决不删除
        mItemHead = (CircleImageView) findViewById(R.id.sheep_circle_item_head_img);
        mLikeLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_like_layout);
        mUserTv = (TextView) findViewById(R.id.sheep_circle_item_user_tv);
        mShareLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_share_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_comment_layout);
        mShareCountTv = (TextView) findViewById(R.id.sheep_circle_item_share_tv);
        mCommentCountTv = (TextView) findViewById(R.id.sheep_circle_comment_tv);
        mCommentListView = (MyListView) findViewById(R.id.sheep_circle_item_comment_list);
        mLocationLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_location_layout);
        mLocationTv = (TextView) findViewById(R.id.sheep_circle_item_location_tv);

        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        // The title comes from a string resource rather than the post data.
        mTitle.setText(R.string.sheep_circle_details);

    }

    /**
     * 获取数据
     *
     * @param page 第几页
     */
    private void getData(int page) {
        // The same uid and token pair is read again in each request method and not cached in
        // fields.
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // Stops without sending the request when Utils.loginTimeOut reports true for this uid and
        // token.
        if (Utils.loginTimeOut(uid, token, SheepCircleDetailsActivity.this))
            return;
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", uid);
            json.put("token", token);
            // The page number is sent as a string, so page 1 becomes "1".
            json.put("page", "" + page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Responses arrive through the OnSheepCircleListener methods of this activity, which was
        // registered in create().
        mSheepCircle.getListInfo(json, page, "https://203.0.113.10:8080/app/sheep_circle/list");
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        //返回键设置监听
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SheepCircleDetailsActivity.this.finish();
            }
        });

        //点赞
        mLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always uses position 0, which like() passes to likeCircle as 0 - 1 = -1.
                like(0, mSheepCricleDetails);
            }
        });

        //分享
        mShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A local copy lets the anonymous listener read the post, and the null check below
                // covers a click that comes before details have loaded.
                final SheepCircleMsgBean sheepCircleMsgBean = mSheepCricleDetails;
                if (sheepCircleMsgBean == null)
                    return;
                // Kept in a field because onResult needs this id later to report the share to the
                // server.
                mMid = sheepCircleMsgBean.getId();
                final Share share = new Share(SheepCircleDetailsActivity.this);
                share.setUMShareListener(SheepCircleDetailsActivity.this);
                String content = sheepCircleMsgBean.getContent();
                List<String> stringList = sheepCircleMsgBean.getMediaList();
                // The share image is the first media URL, or an empty string when the post has no
                // media.
                String url = "";
                if (stringList != null && stringList.size() > 0) {
                    url = stringList.get(0);
                }
                share.shareWeb(content, url, mMid);

            }
        });

        //评论
        mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSheepCricleDetails == null)
                    return;
                // The dialog is created once and reused. Showing it with position 0 and comment
                // index -1 makes a top-level comment, which becomes to_user_id "0" in
                // makeSureListener.
                if (mInputDialog == null)
                    mInputDialog = new HasInputDialog(SheepCircleDetailsActivity.this, "评论", "请输入评论内容");
                mInputDialog.show(SheepCircleDetailsActivity.this, 0, -1);
            }
        });
    }


    /**
     * Re-renders the whole post from mSheepCricleDetails and needs it to be non-null. Every
     * success callback calls it, so a new comment adapter and image adapter are built on each
     * update.
     */
    private void initData() {
        //点赞人
        List<DigsInfoBean> digsList = mSheepCricleDetails.getDigsList();
        // The liker line is hidden when the list is null or empty.
        if (digsList != null && digsList.size() != 0) {//显示
            mUserTv.setVisibility(View.VISIBLE);
            mUserTv.setText(getUserStr(digsList));
        } else {//隐藏
            mUserTv.setVisibility(View.GONE);
        }
        //评论列表
        List<CommentBean> commentList = mSheepCricleDetails.getMomentList();
        mCommentListView.setVisibility(commentList != null && commentList.size() != 0 ?
                View.VISIBLE : View.GONE);
        // Reads back the visibility just set, so the list is only set up and given an adapter when
        // it has comments.
        if (mCommentListView.getVisibility() == View.VISIBLE) {
            mCommentListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            mCommentListView.setVerticalScrollBarEnabled(false);
            mCommentListView.setDivider(null);
            // The adapter receives the comment count string and position 0, along with
            // mSheepCircle for its own actions.
            mCommentListView.setAdapter(new CircleDetailsAdapter(this, commentList,
                    mSheepCricleDetails.getDis(), 0, mSheepCircle));
        }

        List<String> mediaList = mSheepCricleDetails.getMediaList();
        gridView.setAdapter(new ImageAdapter(this, mediaList));
        //昵称
        name.setText(mSheepCricleDetails.getName() + "");
        String digCount = mSheepCricleDetails.getDig();
        content.setText(mSheepCricleDetails.getContent() + "");
        fabulous.setText(digCount + "");
        mShareCountTv.setText(mSheepCricleDetails.getShareCount());
        mCommentCountTv.setText(mSheepCricleDetails.getDis());

        //定位
        String location = mSheepCricleDetails.getLocation();
        // A literal "null" string counts as no location, the same as an empty value.
        if (TextUtils.isEmpty(location) || "null".equals(location)) {
            mLocationLayout.setVisibility(View.GONE);
        } else {
            mLocationLayout.setVisibility(View.VISIBLE);
            mLocationTv.setText(location);
        }
        //头像
        String url = mSheepCricleDetails.getAvatar();
        //时间
        time.setText(DateUtils.formatTime("yyyy-MM-dd HH:mm:ss", mSheepCricleDetails
                .getCreateDate()) + "");
        // Falls back to the bundled default image when there is no avatar URL.
        if (TextUtils.isEmpty(url)) {
            mItemHead.setImageResource(R.drawable.default_img);
        } else {
            ImageLoader.getInstance().displayImage(url, mItemHead);
        }
    }

    /**
     * 根据提供的集合返回点赞人的列表
     *
     * @param list DigsInfoBean的集合
     * @return 返回特定格式的数据
     */
    private String getUserStr(List<DigsInfoBean> list) {
        // Joins at most ten nicknames with 、. For A, B and C the result is "A、B、C". With exactly
        // 10 names the last has no separator and there is no suffix. With 12 names the first ten
        // are joined, the tenth has no trailing separator, and 等12人 is added at index 10. A null
        // or empty list gives "".
        StringBuilder sb = new StringBuilder();
        if (list != null && list.size() > 0) {
            DigsInfoBean bean;
            String nickName;
            for (int i = 0; i < list.size(); i++) {
                // Reached only when there are more than ten likers, and the break keeps the rest
                // of the names out of the text.
                if (i == 10) {
                    sb.append("等").append(list.size()).append("人");
                    break;
                } else {
                    bean = list.get(i);
                    nickName = bean.getNickname();
                    //数据长度大于等于11
                    if (list.size() > 10) {
                        if (i == 9) {
                            sb.append(nickName);
                        } else {
                            sb.append(nickName).append("、");
                        }
                    } else {
                        if (i == list.size() - 1) {
                            sb.append(nickName);
                        } else {
                            sb.append(nickName).append("、");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void likeSuccess(DigsInfoBean digsInfoBean, int position) {
        // The position argument is ignored. The new liker is appended and the like count increased
        // locally.
        List<DigsInfoBean> list = mSheepCricleDetails.getDigsList();
        if (list == null)
            list = new ArrayList<>();
        list.add(digsInfoBean);
        //点赞加1
        String digStr = mSheepCricleDetails.getDig();
        int dig = Utils.parseInt(digStr);
        ++dig;
        // Setting the list back is what attaches a newly created list when getDigsList returned
        // null.
        mSheepCricleDetails.setDigsList(list);
        mSheepCricleDetails.setDig(String.valueOf(dig));
        initData();
    }

    @Override
    public void shareSuccess(int position) {
        // Raises the share count by one locally instead of reloading the post.
        String countStr = mSheepCricleDetails.getShareCount();
        int count = Utils.parseInt(countStr);
        ++count;
        Logger.i("分享的人数 ：" + count);
        mSheepCricleDetails.setShareCount(String.valueOf(count));
        initData();

    }

    /**
     * 评论
     *
     * @param position     当前条目的位置
     * @param content      输入的数据
     * @param commentIndex 被回复评论在列表中的位置
     */
    @Override
    public void commentSuccess(int position, String content, int commentIndex) {
        // Raises the comment count by one, then appends a CommentBean built from the typed text.
        // The author comes from mUserInfo, so this needs user info to have been loaded.
        String disCount = mSheepCricleDetails.getDis();
        int count = Utils.parseInt(disCount);
        ++count;
        mSheepCricleDetails.setDis(String.valueOf(count));
        List<CommentBean> momentList = mSheepCricleDetails.getMomentList();
        if (momentList == null)
            momentList = new ArrayList<>();
        Logger.i(content);
        Logger.i(momentList.toString());
        CommentBean commentBean = new CommentBean();
        commentBean.setContent(content);
        // A non-negative commentIndex marks a reply. Its fid and target nickname are copied from
        // the comment being replied to, and a top-level comment gets fid 0.
        if (commentIndex >= 0) {
            commentBean.setFid(momentList.get(commentIndex).getUserId());
            commentBean.setToUserNickname(momentList.get(commentIndex).getFromUserNickname());
        } else {
            commentBean.setFid(0);
        }

        commentBean.setUserId(Utils.parseInt(mUserInfo.getId()));
        commentBean.setFromUserNickname(mUserInfo.getNickname());
        momentList.add(commentBean);
        // Needed so a list created above, when getMomentList returned null, is stored on the post.
        mSheepCricleDetails.setMomentList(momentList);
        initData();
    }

    /**
     * 点赞
     *
     * @param position 条目位置
     * @param bean     点赞的羊圈数据
     */
    private void like(int position, SheepCircleMsgBean bean) {
        // Does nothing until both user info and the post are available.
        if (mUserInfo != null && bean != null) {
            UserInfoBean otherUser = mUserInfo.getOtherUserInfo();
            String nickName = mUserInfo.getNickname();
            // The other user's nickname, if present, replaces the account's own nickname on the
            // liker entry.
            if (otherUser != null) {
                nickName = otherUser.getNickname();
            }

            String uid = FreeSheep.getInstance().getUserId_2();
            DigsInfoBean digsInfoBean = new DigsInfoBean();
            digsInfoBean.setUserId(uid);
            digsInfoBean.setNickname(nickName);

            List<DigsInfoBean> digsList = bean.getDigsList();
            // The duplicate check uses List.contains, so it depends on how DigsInfoBean defines
            // equals. A match only shows a toast and sends no request.
            if (digsList != null && digsList.contains(digsInfoBean)) {
                ToastUtils.makeText(SheepCircleDetailsActivity.this, "已经点赞", Toast.LENGTH_SHORT).show();
            } else {
                String token = FreeSheep.getInstance().getToken();
                if (!Utils.loginTimeOut(uid, token, SheepCircleDetailsActivity.this)) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("uid", uid);
                        json.put("token", token);
                        json.put("mid", bean.getId());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // likeCircle gets position - 1 here, so the click handler's 0 arrives as -1.
                    mSheepCircle.likeCircle(json, mLoading, digsInfoBean, position - 1);
                }
            }
        }
    }

    /**
     * 网络获取数据
     */
    private void getDetails() {
        // Only the post id goes in the request body. The uid and token are used just for the login
        // check.
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(uid, token, SheepCircleDetailsActivity.this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("mid", mId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mSheepDetail.getDetails(json);
        }
    }

    @Override
    public void refreshListener() {

    }

    @Override
    public void closeRefreshListener() {

    }

    @Override
    public void getAllInfoSuccessListener(List<SheepCircleMsgBean> listData, int page) {

    }

    /**
     * Keeps the previous user info when null arrives but still requests the details.
     */
    @Override
    public void getUserInfoListener(UserInfoBean userInfoBean) {
        //初始化
        if (userInfoBean != null) {
            mUserInfo = userInfoBean;
        }
        getDetails();
    }

    @Override
    public void getAllInfoFailedListener() {
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    /**
     * Shows a toast and then reports the share to the server using mMid, which the share click
     * stored.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
        ToastUtils.makeText(FreeSheep.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
            json.put("mid", mMid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSheepCircle.shareCircle(json, 0);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.makeText(FreeSheep.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    /**
     * An empty entry keeps the dialog open and only shows a toast.
     */
    @Override
    public void makeSureListener(int position, String content, int commentPosition) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.makeText(FreeSheep.getInstance(), "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            // Otherwise the dialog is dismissed before the request is sent.
            mInputDialog.dismiss();
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            String mid = mSheepCricleDetails.getId();
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
                json.put("mid", mid);
                json.put("content", content);
                // A commentPosition of -1 sends "0". A value of 0 or more sends the user id of
                // that comment in the post's comment list.
                json.put("to_user_id", commentPosition >= 0 ? String.valueOf(mSheepCricleDetails.getMomentList().get(commentPosition).getUserId()) : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            //content数据在这里面传下去
            mSheepCircle.commentCircle(json, position, content, commentPosition);
        }
    }

    @Override
    public void cancelOperate() {

    }


    /**
     * Cancels pending work only on the SheepCircle helper, and skips it if that helper was never
     * created.
     */
    private void cancel() {
        if (mSheepCircle != null) {
            mSheepCircle.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy(), so SheepCircle requests are cancelled when the activity
        // goes away.
        cancel();
    }

    @Override
    public void onCircleDetailsSuccess(SheepCircleMsgBean circleMsg) {
        //接收到的当前羊圈数据
        mSheepCricleDetails = circleMsg;
        // Renders immediately, and later local updates change this same bean in place.
        initData();
    }

}
