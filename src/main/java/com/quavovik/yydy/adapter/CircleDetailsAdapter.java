/*
 * Shows the comments of one circle post as a list and lets the user reply to a comment through a
 * shared input dialog. Each comment is rendered as the sender name, an optional "回复" plus target
 * name, and the text, with the names tinted by clickable spans. Tapping a comment rejects the
 * user's own comments; otherwise it shows the dialog with this adapter as its button listener.
 * makeSureListener then builds a JSON request from the stored user id, the token and the tapped
 * comment, and passes it to SheepCircle.commentCircle together with the post position given at
 * construction.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.sheepCircle.SheepCircle;
import com.quavovik.yydy.bean.CommentBean;
import com.quavovik.yydy.dialog.HasInputDialog;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetailsAdapter extends BaseAdapter implements
        HasInputDialog.OnBtnListener {
    private List<CommentBean> mDataList;
    private LayoutInflater mInflater;
    private int mMomentCount;
    /**
     * Created on the first reply tap and reused for every later one. makeSureListener calls
     * dismiss on it, so it relies on the dialog having been created by a tap first.
     */
    private HasInputDialog mInputDialog;
    private Context mContext;
    /**
     * Index of the post this comment list belongs to, fixed at construction and passed unchanged
     * to every commentCircle call.
     */
    private int mPosition;
    private SheepCircle mSheepCircle;

    public CircleDetailsAdapter(Context context, List<CommentBean> dataList,
                                String momentCount, int operatePosition, SheepCircle sheepCircle) {
        mInflater = LayoutInflater.from(context);
        mDataList = (dataList == null ? new ArrayList<CommentBean>() : dataList);
        mMomentCount = Utils.parseInt(momentCount);
        mContext = context;
        mPosition = operatePosition;
        mSheepCircle = sheepCircle;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void makeSureListener(int position,String etContent,int commentPosition) {
        // TextUtils.isEmpty treats null and "" alike. Either one shows a toast and leaves the
        // dialog open, so the typed text is kept.
        if (TextUtils.isEmpty(etContent)) {
            ToastUtils.makeText(FreeSheep.getInstance(), "请输入评论内容",
                    Toast.LENGTH_SHORT).show();
        }else{
            //提交评论
            if (position < mDataList.size()) {
                // A position at or past the list end does nothing; otherwise the dialog is closed
                // before the request is built and sent.
                mInputDialog.dismiss();
                // The reply targets the tapped comment: its mid is sent as "mid" and its user id
                // as "to_user_id", with the current user's id and token as sender.
                CommentBean bean = mDataList.get(position);
                //发送评论
                String userId = FreeSheep.getInstance().getUserId_2();
                String token = FreeSheep.getInstance().getToken();
                int mid = bean.getMid();
                JSONObject json = new JSONObject();
                try{
                    json.put("user_id",userId);
                    json.put("token",token);
                    json.put("mid",mid);
                    json.put("content",etContent);
                    json.put("to_user_id",bean.getUserId());
                }catch (JSONException e){
                    // A JSONException is only printed, and the request is still sent with whatever
                    // fields were set before it.
                    e.printStackTrace();
                }
                // mPosition is the post index from the constructor, while commentPosition is the
                // third argument the dialog passes back.
                mSheepCircle.commentCircle(json,mPosition,etContent,commentPosition);
            }
        }
    }

    @Override
    public void cancelOperate() {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // Standard view recycling: a new row inflates the layout and stores its holder as the view
        // tag, and a recycled row reads that holder back.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_comment_layout, parent, false);
            holder.mCommentTv = (TextView) convertView.findViewById(R.id.comment_item_tv);
            holder.mCommentLayout = (LinearLayout)convertView.findViewById(R.id.comment_item_layout);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        if (position < mDataList.size()) {
            CommentBean bean = mDataList.get(position);
            if (bean != null) {
                // A fid above zero marks a reply to another comment, which inserts " 回复 " and the
                // target's nickname after the sender name.
                int fid = bean.getFid();
                final String tName = bean.getToUserNickname();
                String content = bean.getContent();
                final String fName = bean.getFromUserNickname();
                StringBuilder commentContent = new StringBuilder();
                commentContent.append(fName);
                if(fid > 0){
                    commentContent.append(" ").append("回复").append(" ").append(tName);
                }
                commentContent.append("：").append(content);//设置评论文本
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(commentContent);
                // Tints the sender name, from character 0 up to fName.length(), without an
                // underline; onClick is empty, so this span only styles the text.
                spanBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.rgb(253, 109, 71));
                        ds.setUnderlineText(false);//去掉下划线
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, 0, fName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                if(fid > 0){
                    // The target name starts after the sender name plus four characters: space, 回,
                    // 复, space. For example, sender "Amy" (3 chars) and target "Bob" give a span
                    // from 7 to 10.
                    spanBuilder.setSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.rgb(253, 109, 71));
                            ds.setUnderlineText(false);//去掉下划线
                        }

                        @Override
                        public void onClick(View widget) {

                        }
                    }, fName.length()+4, fName.length()+4+tName.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.mCommentTv.setText(spanBuilder);
                // A ClickableSpan reacts to touches only with LinkMovementMethod; the transparent
                // highlight hides the press colour on the spans.
                holder.mCommentTv.setMovementMethod(LinkMovementMethod.getInstance());
                holder.mCommentTv.setHighlightColor(Color.TRANSPARENT);
            }
            // The comment is read again by position at tap time. Its numeric user id is compared
            // as text with the stored user id string, so replying to one's own comment shows a
            // toast instead of the dialog.
            holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position < mDataList.size()){
                        CommentBean bean = mDataList.get(position);
                        int adapterUId = bean.getUserId();
                        String userId = FreeSheep.getInstance().getUserId_2();
                        if(String.valueOf(adapterUId).equals(userId)){  //回复的是自己
                            ToastUtils.makeText(FreeSheep.getInstance(), "不能回复自己", Toast.LENGTH_SHORT).show();
                        }else{
                            if (mInputDialog == null) {
                                // The title and first hint are set only when the dialog is
                                // created; the hint is reset below on every tap so it names the
                                // current comment's author.
                                mInputDialog = new HasInputDialog(mContext, "回复", "回复"+bean.getFromUserNickname());
                            }
                            mInputDialog.setHintText("回复"+bean.getFromUserNickname());
                            // Passes this adapter as the button listener and the comment position
                            // for both position arguments.
                            mInputDialog.show(CircleDetailsAdapter.this, position, position);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    class CommentViewHolder {
        TextView mCommentTv;
        LinearLayout mCommentLayout;
    }
}
