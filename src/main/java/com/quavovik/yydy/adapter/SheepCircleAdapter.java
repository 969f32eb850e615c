/*
 * Feeds a RecyclerView with a header row followed by one row per circle message, and sends like,
 * share and comment actions from those rows through one SheepCircle instance whose callbacks
 * update the list. Adapter position 0 is the header, and position p of 1 or more shows mMsgs entry
 * p-1, so every call into SheepCircle and every callback works with the list index p-1. A share
 * tap stores the message id and index in fields, and the share SDK's success callback reads them
 * back to report the share. Comments go through one lazily created input dialog whose confirm
 * callback sends the request. Success callbacks edit the bean in place and call setItem to redraw.
 */
package com.quavovik.yydy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.hc.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.SheepCricleDetails.SheepCircleDetailsActivity;
import com.quavovik.yydy.activity.sheepCircle.PublishActivity;
import com.quavovik.yydy.activity.sheepCircle.SheepCircle;
import com.quavovik.yydy.activity.sheepCircle.UserCircleActivity;
import com.quavovik.yydy.bean.CommentBean;
import com.quavovik.yydy.bean.DigsInfoBean;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.HasInputDialog;
import com.quavovik.yydy.share.Share;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.MyListView;
import com.quavovik.yydy.views.NoScrollGridView;
import com.quavovik.yydy.views.RoundImageView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own like/share/comment result listener, share SDK listener and input-dialog
 * listener, so all three kinds of callback arrive on this one instance.
 */
public class SheepCircleAdapter extends RecyclerView.Adapter<SheepCircleAdapter.SheepCircleViewHolder> implements SheepCircle.OnSheepCircleLikeListener, UMShareListener,HasInputDialog.OnBtnListener{
    private Context mContext = null;
    private static final int HEAD_TYPE = 1;
    private static final int CONTEXT_TYPE = 2;
    /**
     * Never null, because setItems swaps in an empty list for null. The caller's list is kept as
     * given, so getCircles returns the same list the adapter shows and edits.
     */
    private List<SheepCircleMsgBean> mMsgs = new ArrayList<>();
    /**
     * Must be set through setUserInfo before a like is tapped or a comment succeeds, because
     * like() and commentSuccess call methods on it directly.
     */
    private UserInfoBean mUserInfo;
    private DialogLoadingDialog mLoading;
    private SheepCircle mSheepCircle;
    /**
     * Id and list index of the message whose share button was tapped last. onResult reads them
     * when the SDK reports success, so a later tap replaces the target of a share still in
     * progress.
     */
    private String mMid;
    private int mPosition;
    private OnShareListener mListener;
    /**
     * Created on the first comment tap and then reused for every row; makeSureListener dismisses
     * it.
     */
    private HasInputDialog mInputDialog;

    /**
     * Registering this adapter as mSheepCircle's listener is what routes likeSuccess, shareSuccess
     * and commentSuccess back here for requests sent through it.
     */
    public SheepCircleAdapter(Context context) {
        this.mContext = context;
        mLoading = new DialogLoadingDialog(mContext);
        mSheepCircle = new SheepCircle();
        mSheepCircle.setOnSheepCircleLikeListener(this);
    }

    /**
     * Replaces the whole list and redraws. A null argument becomes an empty list, so the header
     * still binds and shows its no-data text.
     */
    public void setItems(List<SheepCircleMsgBean> msgs){
        mMsgs = msgs==null? new ArrayList<SheepCircleMsgBean>():msgs;
        notifyDataSetChanged();
    }

    /**
     * position is a list index, not an adapter position, and an index at or past the end is
     * ignored. notifyDataSetChanged redraws every row, the header included.
     */
    public void setItem(SheepCircleMsgBean bean,int position){
        if(position < mMsgs.size()) {
            mMsgs.set(position, bean);
            Logger.i("修改信息position = " + position);
            notifyDataSetChanged();
        }
    }

    public List<SheepCircleMsgBean> getCircles(){
        return mMsgs;
    }

    public void setUserInfo(UserInfoBean bean){
        this.mUserInfo = bean;
        notifyDataSetChanged();
    }
    @Override
    public SheepCircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated on every call, but only the one matching viewType is used.
        View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_sheep_circle, parent,false);
        View contextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sheep_circle_msg, parent,false);

        SheepCircleViewHolder holder = null;

        // A head holder binds only header views, and a content holder binds only item views, so
        // the other group's fields stay null.
        if(viewType == HEAD_TYPE){
            holder = new SheepCircleViewHolder(headView,HEAD_TYPE);
        }else{
            holder = new SheepCircleViewHolder(contextView,CONTEXT_TYPE);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only adapter position 0 is the header. For example, with three messages the positions
        // are 0 to 3, and positions 1 to 3 are content rows.
        int type = CONTEXT_TYPE;
        if(position == 0){
            type = HEAD_TYPE;
        }else{
            type = CONTEXT_TYPE;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(SheepCircleViewHolder holder, final int position) {
        // The no-data text is shown exactly when the message list is empty.
        if(position == 0){//头布局
            if(mMsgs != null && mMsgs.size() > 0){
                holder.mNoDataTv.setVisibility(View.GONE);
            }else{
                holder.mNoDataTv.setVisibility(View.VISIBLE);
            }
            if(null != mUserInfo){
                // The literal text "null" counts as a missing avatar, the same as an empty string,
                // and gets the default image.
                if(TextUtils.isEmpty(mUserInfo.getAvator())|| mUserInfo.getAvator().equals("null")) {
                    holder.avatar.setImageResource(R.drawable.default_head);
                }else{
                    ImageLoader.getInstance().displayImage(mUserInfo.getAvator(),holder.avatar);
                }
                holder.mNickName.setText(mUserInfo.getNickname());
            }
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the circle for the user id held by FreeSheep, not for any id in
                    // mUserInfo.
                    startCircle(FreeSheep.getInstance().getUserId_2());
                }
            });
            holder.mRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StartActivityUtils.startActivity(mContext, PublishActivity.class,null,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            });
            // Back finishes the hosting screen, so mContext must be an Activity for this cast to
            // work.
            holder.mBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Activity)mContext).finish();
                }
            });
        }else{//内容布局
            // Adapter position p maps to list index p-1. For example, with two messages, p = 2
            // shows mMsgs.get(1). A p past the end leaves the holder unchanged.
            if(position-1 < mMsgs.size()){
                final SheepCircleMsgBean bean = mMsgs.get(position-1);
                List<DigsInfoBean> digsList;
                List<CommentBean> commentList;
                String url;
                if(bean != null){
                    digsList = bean.getDigsList();
                    // The liker line is hidden when nobody has liked the message. Otherwise
                    // getUserStr builds it.
                    if(digsList != null && digsList.size()!= 0){
                        holder.mUserTv.setVisibility(View.VISIBLE);
                        holder.mUserTv.setText(getUserStr(digsList));
                    }else{
                        holder.mUserTv.setVisibility(View.GONE);
                    }
                    commentList = bean.getMomentList();

                    // The comment list is shown only when there are comments. It gets a new
                    // CommentAdapter on every bind, which also receives the comment count, the
                    // list index and mSheepCircle.
                    holder.mCommentListView.setVisibility(commentList != null && commentList.size()!=0? View.VISIBLE:View.GONE);
                    if(holder.mCommentListView.getVisibility() == View.VISIBLE) {
                        holder.mCommentListView.setOverScrollMode(MyListView.OVER_SCROLL_NEVER);
                        holder.mCommentListView.setVerticalScrollBarEnabled(false);
                        holder.mCommentListView.setDivider(null);
                        holder.mCommentListView.setAdapter(new CommentAdapter(mContext, commentList, bean.getDis(),position-1, mSheepCircle));
                    }

                    List<String> mediaList = bean.getMediaList();
                    // The image grid gets a new ImageAdapter for this message's media list on
                    // every bind.
                    holder.gridView.setAdapter(new ImageAdapter(mContext,mediaList));

                    holder.name.setText(""+bean.getName());//名称
                    holder.content.setText(""+bean.getContent());//内容
                    holder.fabulous.setText(""+bean.getDig());//点赞人数
                    // Share and comment counts are set as they are, while the fields above are
                    // prefixed with "" so that any value, null included, turns into text.
                    holder.mShareCountTv.setText(bean.getShareCount());//分享人数
                    holder.mCommentCountTv.setText(bean.getDis());//评论人数
                    String location = bean.getLocation();
                    // A location that is empty or the literal "null" hides the whole location row.
                    if(!TextUtils.isEmpty(location) && !"null".equals(location)) {
                        holder.mLocationLayout.setVisibility(View.VISIBLE);
                        holder.mLocationTv.setText(location);
                    }else{
                        holder.mLocationLayout.setVisibility(View.GONE);
                    }


                    url = bean.getAvatar();
                    holder.time.setText(""+ DateUtils.formatTime("yyyy-MM-dd HH:mm:ss",bean.getCreateDate()));//时间
                    if(TextUtils.isEmpty(url) || url.equals("null")){
                        holder.mItemHead.setImageResource(R.drawable.default_head);
                    }else{
                        ImageLoader.getInstance().displayImage(url,holder.mItemHead);
                    }

                }
                // These listeners are attached even when bean is null. Each one captures this
                // row's bean and adapter position at bind time.
                holder.mItemHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startCircle(bean.getUserID());
                    }
                });
                holder.mLikeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // like() receives the adapter position and converts it to a list index
                        // itself.
                        like(position, bean);
                    }
                });
                holder.mShareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The target is stored in fields because the share SDK calls back through
                        // onResult without the message. The first image, or an empty string when
                        // there is none, becomes the share picture.
                        mMid = bean.getId();
                        mPosition = position-1;
                        Share share = new Share(mContext);
                        share.setUMShareListener(SheepCircleAdapter.this);
                        String content = bean.getContent();
                        List<String> mediaList = bean.getMediaList();
                        String url = "";
                        if(mediaList != null && mediaList.size() > 0){
                            url = mediaList.get(0);
                        }
                        share.shareWeb(content,url,mMid);
                    }
                });
                holder.mCommentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(mInputDialog == null){
                            mInputDialog = new HasInputDialog(mContext,"评论","请输入评论内容");
                        }
                        // A comment position of -1 marks a top-level comment. The dialog hands the
                        // list index and this value back to makeSureListener.
                        mInputDialog.show(SheepCircleAdapter.this,position-1,-1);
                    }
                });

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        // The detail screen receives only the message id, under the key "mid".
                        bundle.putString("mid", bean.getId());
                        StartActivityUtils.startActivity(mContext, SheepCircleDetailsActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                });

            }
        }
    }

    /**
     * Used by both the header avatar and each row's avatar, with the user id under the key
     * bundleKeyCircleIdKey.
     */
    private void startCircle(String userId){
        Bundle bundle = new Bundle();
        bundle.putString("bundleKeyCircleIdKey",userId);
        StartActivityUtils.startActivity(mContext, UserCircleActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Override
    public int getItemCount() {
        // Adds one for the header row, so an empty list still yields one row.
        return mMsgs.size()+1;
    }

    /**
     * Takes an adapter position. Builds the viewer's like entry, using the nickname from
     * getOtherUserInfo when present and otherwise from mUserInfo. Stops with a toast if the list
     * already contains an equal entry, as judged by DigsInfoBean.equals. Then stops if
     * Utils.loginTimeOut returns true. Otherwise it sends uid, token and mid through likeCircle
     * with the list index position-1.
     */
    private void like(int position,SheepCircleMsgBean bean){
        UserInfoBean otherUser = mUserInfo.getOtherUserInfo();
        String nickName = mUserInfo.getNickname();
        if(otherUser != null){
            nickName = otherUser.getNickname();
        }
        String uid = FreeSheep.getInstance().getUserId_2();

        DigsInfoBean digsInfoBean = new DigsInfoBean();
        digsInfoBean.setUserId(uid);
        digsInfoBean.setNickname(nickName);
        List<DigsInfoBean> digsList = bean.getDigsList();
        if(digsList != null && digsList.contains(digsInfoBean)){
            ToastUtils.makeText(mContext,"已经点赞",Toast.LENGTH_SHORT).show();
            return ;
        }

        String token = FreeSheep.getInstance().getToken();


        if(Utils.loginTimeOut(uid, token, (Activity) mContext)){
            return ;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token",token);
            json.put("mid",bean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSheepCircle.likeCircle(json,mLoading,digsInfoBean,position-1);
    }

    /**
     * Joins up to ten nicknames with "、". Past ten, it appends "等", the total and "人". With 12
     * likers a to l: i = 0 to 8 add a name and a separator, i = 9 adds j alone, and i = 10 appends
     * 等12人 and breaks, giving a、…、j等12人. With 3 likers, only the last name has no separator.
     */
    private String getUserStr(List<DigsInfoBean> list){
        StringBuilder builder = new StringBuilder();
        if(list != null && list.size() > 0){
            for(int i = 0 ; i < list.size();i++){
                if(i == 10){
                    builder.append("等").append(list.size()).append("人");
                    break;
                }
                DigsInfoBean bean = list.get(i);
                String nickName = bean.getNickname();
                if(list.size() > 10){
                    if(i == 9) {
                        builder.append(nickName);
                    }else {
                        builder.append(nickName).append("、");
                    }
                }else {
                    if(i == list.size()-1) {
                        builder.append(nickName);
                    }else {
                        builder.append(nickName).append("、");
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * position is a list index. Appends the entry, creating a list when there was none, and parses
     * the count with Utils.parseInt before adding one, so "4" becomes "5". setItem then redraws.
     */
    @Override
    public void likeSuccess(DigsInfoBean digsInfoBean,int position) {
        if(position < mMsgs.size()) {
            SheepCircleMsgBean bean = mMsgs.get(position);
            List<DigsInfoBean> list = bean.getDigsList();
            if(list == null){
                list = new ArrayList<>();
            }
            list.add(digsInfoBean);
            String digStr = bean.getDig();
            int dig = Utils.parseInt(digStr);
            dig++;
            bean.setDigsList(list);
            bean.setDig(String.valueOf(dig));
            setItem(bean,position);
        }
    }

    @Override
    public void shareSuccess(int position) {
        if(position < mMsgs.size()) {
            SheepCircleMsgBean bean = mMsgs.get(position);
            String countStr = bean.getShareCount();
            int count = Utils.parseInt(countStr);
            count++;
            Logger.i("分享的人数 ："+count);
            bean.setShareCount(String.valueOf(count));
            setItem(bean,position);

            if(mListener != null){
                mListener.shareSuccess();
            }
        }

    }

    /**
     * position is a list index. commentPosition indexes the existing comment list. Values of 0
     * and above copy a reply target's user id and nickname; -1 produces a top-level comment with
     * fid 0. The viewer (getOtherUserInfo, else mUserInfo) becomes the author, as in like().
     */
    @Override
    public void commentSuccess(int position,String content,int commentPosition) {
        if(position < mMsgs.size()) {
            SheepCircleMsgBean bean = mMsgs.get(position);

            String disCount = bean.getDis();
            int count = Utils.parseInt(disCount);
            // The comment count is raised before the comment list is touched, for example "2"
            // becomes "3".
            bean.setDis(String.valueOf(count+1));
            List<CommentBean> momentList = bean.getMomentList();
            if(momentList == null){
                momentList = new ArrayList<>();
            }
            Logger.i(content);
            Logger.i(momentList.toString());
            CommentBean commentBean = new CommentBean();
            commentBean.setContent(content);
            if(commentPosition >= 0){
                commentBean.setFid(momentList.get(commentPosition).getUserId());
                commentBean.setToUserNickname(momentList.get(commentPosition).getFromUserNickname());
            }else{
                commentBean.setFid(0);
            }
            UserInfoBean author = mUserInfo.getOtherUserInfo() != null ? mUserInfo.getOtherUserInfo() : mUserInfo;
            commentBean.setUserId(Utils.parseInt(author.getId()));
            commentBean.setFromUserNickname(author.getNickname());
            momentList.add(commentBean);
            // Storing the list back matters when it was newly created because the bean had none.
            bean.setMomentList(momentList);
            setItem(bean, position);
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // On SDK success, reports the share to the server using mMid and mPosition from the last
        // share tap. The count shown only changes when shareSuccess comes back.
        ToastUtils.makeText(FreeSheep.getInstance(),"分享成功",Toast.LENGTH_SHORT).show();
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();

        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token",token);
            json.put("mid",mMid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mSheepCircle.shareCircle(json,mPosition);

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.makeText(FreeSheep.getInstance(),"分享失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.makeText(FreeSheep.getInstance(),"分享取消",Toast.LENGTH_SHORT).show();
    }

    /**
     * onBindViewHolder picks the field group by adapter position, which matches the type
     * getItemViewType gave the holder.
     */
    class SheepCircleViewHolder extends RecyclerView.ViewHolder{
        private TextView share;
        private TextView comment;
        private TextView fabulous;
        private TextView time;
        private TextView name;
        private NoScrollGridView gridView;
        private TextView content;
        private RoundImageView avatar;
        private LinearLayout llContent;
        private CircleImageView mItemHead;
        private LinearLayout mLikeLayout;
        private TextView mUserTv;
        private TextView mNoDataTv;
        private MyListView mCommentListView;

        //Head
        private TextView mNickName;
        private TextView mTitle;
        private ImageView mRightImg;
        private MaterialRippleLayout mRightLayout;
        private MaterialRippleLayout mBack;
        private LinearLayout mShareLayout;
        private LinearLayout mCommentLayout;
        private TextView mShareCountTv;
        private TextView mCommentCountTv;
        private View mItemView;
        private LinearLayout mLocationLayout;
        private TextView mLocationTv;

        public SheepCircleViewHolder(View itemView,int type) {
            super(itemView);
            if(type == HEAD_TYPE){
                initHeadView(itemView);
            }else{
                // mItemView is kept only for content rows.
                this.mItemView = itemView;
                initContextView(itemView);
            }
        }

        private void initHeadView(View itemView) {
            mNoDataTv = (TextView) itemView.findViewById(R.id.sheep_circle_head_no_data_tv);
            avatar = (RoundImageView) itemView.findViewById(R.id.sheep_circle_head_img);
            mNickName = (TextView) itemView.findViewById(R.id.sheep_circle_head_name);
            mTitle = (TextView) itemView.findViewById(R.id.no_bar_activity_title);
            mBack = (MaterialRippleLayout) itemView.findViewById(R.id.no_bar_title_back_layout);
            mRightLayout = (MaterialRippleLayout) itemView.findViewById(R.id.no_bar_title_right_ripple);
            mRightImg = (ImageView) itemView.findViewById(R.id.no_bar_title_right_img);
            // The right title button is made visible in the header layout, and binding attaches
            // its publish action.
            mRightLayout.setVisibility(View.VISIBLE);
            mTitle.setText(R.string.discover_friend_circle);

        }

        private void initContextView(View itemView) {

            gridView = (NoScrollGridView) itemView.findViewById(R.id.gridview);
            name = (TextView) itemView.findViewById(R.id.iv_name);
            time = (TextView) itemView.findViewById(R.id.iv_time);
            comment = (TextView) itemView.findViewById(R.id.comments);
            share = (TextView) itemView.findViewById(R.id.shares);
            fabulous = (TextView) itemView.findViewById(R.id.fabulous);
            content = (TextView) itemView.findViewById(R.id.iv_content);
            mItemHead = (CircleImageView) itemView.findViewById(R.id.sheep_circle_item_head_img);
            mLikeLayout = (LinearLayout) itemView.findViewById(R.id.sheep_circle_item_like_layout);
            mUserTv = (TextView) itemView.findViewById(R.id.sheep_circle_item_user_tv);

            mShareLayout = (LinearLayout) itemView.findViewById(R.id.sheep_circle_item_share_layout);
            mCommentLayout = (LinearLayout) itemView.findViewById(R.id.sheep_circle_item_comment_layout);
            mShareCountTv = (TextView) itemView.findViewById(R.id.sheep_circle_item_share_tv);
            mCommentCountTv = (TextView) itemView.findViewById(R.id.sheep_circle_comment_tv);
            mCommentListView = (MyListView) itemView.findViewById(R.id.sheep_circle_item_comment_list);
            mLocationLayout = (LinearLayout) itemView.findViewById(R.id.sheep_circle_item_location_layout);
            mLocationTv = (TextView) itemView.findViewById(R.id.sheep_circle_item_location_tv);
            llContent=(LinearLayout) itemView.findViewById(R.id.ll_cheep_cricle_content);
        }
    }

    /**
     * The listener is called after a confirmed share has raised the count in the list.
     */
    public void setOnShareListener(OnShareListener listener){
        this.mListener = listener;
    }

    @Override
    public void cancelOperate() {

    }

    /**
     * Empty input shows a toast and leaves the dialog open. Otherwise, for an in-range list index,
     * the dialog closes before the request is sent. commentCircle carries the content and
     * commentPosition along so that commentSuccess can add the comment locally. This request uses
     * the key user_id, while like and share send uid.
     */
    @Override
    public void makeSureListener(int position, String content,int commentPosition) {
        if(TextUtils.isEmpty(content)){
            ToastUtils.makeText(FreeSheep.getInstance(),"请输入评论内容",Toast.LENGTH_SHORT).show();
        }else{

            if(position < mMsgs.size()){
                mInputDialog.dismiss();
                SheepCircleMsgBean bean = mMsgs.get(position);
                String uid = FreeSheep.getInstance().getUserId_2();
                String token = FreeSheep.getInstance().getToken();
                String mid = bean.getId();
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token",token);
                    json.put("mid",mid);
                    json.put("content",content);
                    // A commentPosition of 0 or above names the replied comment, whose author is
                    // the target user, as in commentSuccess; -1 sends "0".
                    json.put("to_user_id",commentPosition >= 0 ? String.valueOf(bean.getMomentList().get(commentPosition).getUserId()) : "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSheepCircle.commentCircle(json,position,content,commentPosition);
            }
        }

    }

    /**
     * Lets the host react to a share that has been counted in the list; the callback carries no
     * arguments.
     */
    public interface OnShareListener{
        void shareSuccess();
    }
}
