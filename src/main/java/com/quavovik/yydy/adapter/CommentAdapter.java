/*
 * Fills an adapter view with the comments of one entry. Each row reads "sender: text", or "sender
 * 回复 receiver: text" for a reply, with the nicknames coloured. When the entry's comment count is
 * 10 or more, one extra row after the comments shows the total. Tapping a comment opens a shared
 * HasInputDialog to reply to its author, unless that author is the current user. The dialog calls
 * back makeSureListener, which builds the request JSON and passes it to SheepCircle.commentCircle
 * along with the entry's position in the outer list.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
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

public class CommentAdapter extends BaseAdapter implements HasInputDialog.OnBtnListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private HasInputDialog mInputDialog;


    private List<CommentBean> mDataList;
    /**
     * Total comment count, parsed from the string given to the constructor; it may exceed the size
     * of mDataList.
     */
    private int mMomentCount;
    private SheepCircle mSheepCircle;

    /**
     * Position of the entry in the enclosing list, passed on unchanged to commentCircle.
     */
    private int mPosition;

    public CommentAdapter(Context context, List<CommentBean> dataList, String momentCount,int operatePosition,SheepCircle sheepCircle) {
        this.mInflater = LayoutInflater.from(context);
        mDataList = dataList == null ? new ArrayList<CommentBean>() : dataList;
        mMomentCount = Utils.parseInt(momentCount);
        mContext = context;
        this.mPosition = operatePosition;
        this.mSheepCircle = sheepCircle;
    }

    /**
     * With a count of 12 and 3 loaded comments, this yields 4 rows, and row 3 is the summary.
     */
    @Override
    public int getCount() {
        // 评论数达到 10 时多出一行汇总
        return mMomentCount >= 10 ? mDataList.size() + 1 : mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Dialog callback. position indexes mDataList and picks the comment being answered, and
     * commentPosition is forwarded to commentCircle. Empty content only shows a toast and leaves
     * the dialog open.
     */
    @Override
    public void makeSureListener(int position,String content,int commentPosition) {
        if(TextUtils.isEmpty(content)){
            ToastUtils.makeText(FreeSheep.getInstance(),"请输入评论内容",Toast.LENGTH_SHORT).show();
        }else {
            // A position beyond the loaded comments does nothing.
            if(position<mDataList.size()){
                mInputDialog.dismiss();
                CommentBean commentBean = mDataList.get(position);
                String uid = FreeSheep.getInstance().getUserId_2();
                String token = FreeSheep.getInstance().getToken();
                int mid = commentBean.getMid();
                // mid ties the reply to the entry, and to_user_id targets the author of the tapped
                // comment. A JSONException is only printed, so commentCircle still runs with
                // whatever fields were put.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("user_id",uid);
                    jsonObject.put("token",token);
                    jsonObject.put("mid",mid);
                    jsonObject.put("content",content);
                    jsonObject.put("to_user_id",commentBean.getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSheepCircle.commentCircle(jsonObject,mPosition,content,commentPosition);
            }
        }
    }

    @Override
    public void cancelOperate() {

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        // The holder is stored as the view's tag on first inflate and read back when a view is
        // recycled.
        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = this.mInflater.inflate(R.layout.adapter_comment_layout,parent,false);
            holder.mCommentTv = (TextView) convertView.findViewById(R.id.comment_item_tv);
            holder.mCommentLayout = (LinearLayout) convertView.findViewById(R.id.comment_item_layout);
            convertView.setTag(holder);
        }else{
            holder = (CommentViewHolder) convertView.getTag();
        }
        // On the summary row the click listener is cleared, so a recycled comment row does not
        // keep its reply handler.
        if(mMomentCount >= 10 && position == mDataList.size()){
            holder.mCommentTv.setText("... ... 共" + mMomentCount + "人发表了评论");
            holder.mCommentTv.setOnClickListener(null);
        }
        if (position < mDataList.size()) {
            CommentBean commentBean = mDataList.get(position);
            if(commentBean != null){
                int fid = commentBean.getFid();
                String toNickname = commentBean.getToUserNickname();
                String content = commentBean.getContent();
                String fromNickname = commentBean.getFromUserNickname();
                StringBuilder sb = new StringBuilder();
                sb.append(fromNickname);
                // An fid above zero marks a reply, giving "sender 回复 receiver：content"; otherwise
                // the row reads "sender：content".
                if(fid> 0 ){
                    sb.append(" ").append("回复").append(" ").append(toNickname);
                }
                sb.append("：").append(content);
                SpannableStringBuilder spanBuilder = new SpannableStringBuilder(sb);
                // Colours the sender's nickname, from 0 to its length, without an underline; the
                // span's click handler is empty.
                spanBuilder.setSpan(new ClickableSpan() {   //字体下滑线，字体颜色
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.rgb(253, 109, 71));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, 0, fromNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The receiver's name starts after the sender's name plus the four characters " 回复
                // " (space, two characters, space). For a sender "Ann" it spans from 7 to 7 plus
                // the receiver's length.
                if(fid> 0 ){
                    spanBuilder.setSpan(new ClickableSpan() {   //字体下滑线，字体颜色
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(Color.rgb(253, 109, 71));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {

                        }
                    }, fromNickname.length() + 4, fromNickname.length() + 4 + toNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.mCommentTv.setText(spanBuilder);
                // LinkMovementMethod lets the text view pass touches to the ClickableSpans, and
                // the transparent highlight keeps a tapped span from being shaded.
                holder.mCommentTv.setMovementMethod(LinkMovementMethod.getInstance());
                holder.mCommentTv.setHighlightColor(Color.TRANSPARENT);
            }
            holder.mCommentTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position<mDataList.size()){
                        CommentBean bean = mDataList.get(position);
                        int uid = bean.getUserId();
                        String uidStr = FreeSheep.getInstance().getUserId_2();
                        // Compares the comment's user id, as text, with the stored current user
                        // id; a match only shows a toast.
                        if(String.valueOf(uid).equals(uidStr)){
                            ToastUtils.makeText(FreeSheep.getInstance(),"不能回复自己",Toast.LENGTH_SHORT).show();
                        }else{
                            // One dialog is created lazily and reused for every row. Its hint is
                            // reset each time because the constructor's hint names the first row's
                            // author.
                            if(mInputDialog == null){
                                mInputDialog = new HasInputDialog(mContext,"回复","回复" + bean.getFromUserNickname());
                            }
                            mInputDialog.setHintText("回复" + bean.getFromUserNickname());
                            // Passes the same position as both position and commentPosition, and
                            // this adapter receives the confirm and cancel callbacks.
                            mInputDialog.show(CommentAdapter.this,position,position);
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
