/*
 * Shows the layout for one sheep-circle post and binds its views to fields. create() sets the
 * content view and initView() then looks up the header text views, the image grid and the item
 * section's avatar, like/share/comment layouts, count views, comment list and location row by id.
 * The lookups only find views once create() has set the layout. None of its own method bodies set
 * any text or attach any listeners, and initEvent() only defers to the base class.
 */
package com.quavovik.yydy.activity.SheepCircleDetail;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hc.imageview.CircleImageView;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatActivity;
import com.quavovik.yydy.views.MyListView;
import com.quavovik.yydy.views.NoScrollGridView;
import com.quavovik.yydy.views.RoundImageView;

/**
 * Has no imports of Intent or network helpers, so this class itself reads no extras and loads
 * nothing.
 */
public class SheepCircleDetailsActivity extends BaseCompatActivity {
    /**
     * 羊圈详情ID
     */
    public static final String CIRCLE_DETAILS_ID_KEY = "circle_id";

    private TextView name;
    private TextView time;
    private TextView comment;
    private TextView share;
    private TextView fabulous;
    private TextView content;
    private TextView device;
    private RoundImageView avatar;
    private NoScrollGridView gridView;

    private ImageView mSexImg;
    private TextView mNickName;
    private LinearLayout mLocationLayout;
    private TextView mLocationTv;
    private TextView mUserTv;
    private TextView mShareCountTv;
    private TextView mCommentCountTv;
    private MyListView mCommentListView;
    private CircleImageView mItemHead;
    private LinearLayout mLikeLayout, mShareLayout, mCommentLayout;

    private TextView mNoDataTv;

    @Override
    protected void create() {
        super.create();
        // Must run before any findViewById in initView(), or every lookup there returns null.
        setContentView(R.layout.activity_sheep_circle_details);

    }

    @Override
    protected void initView() {
        super.initView();
        // Each cast must match the widget type declared in activity_sheep_circle_details, or it
        // throws ClassCastException at startup.
        gridView = (NoScrollGridView) findViewById(R.id.gridview);
        name = (TextView) findViewById(R.id.iv_name);
        time = (TextView) findViewById(R.id.iv_time);
        comment = (TextView) findViewById(R.id.comments);
        share = (TextView) findViewById(R.id.shares);
        fabulous = (TextView) findViewById(R.id.fabulous);
        content = (TextView) findViewById(R.id.iv_content);

        //item部分坚决不删除
        mItemHead = (CircleImageView) findViewById(R.id.sheep_circle_item_head_img);
        // The item section repeats the ids used for a list row, so the same binding pattern works
        // on this screen.
        mLikeLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_like_layout);
        mUserTv = (TextView) findViewById(R.id.sheep_circle_item_user_tv);
        mShareLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_share_layout);
        mCommentLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_comment_layout);
        mShareCountTv = (TextView) findViewById(R.id.sheep_circle_item_share_tv);
        mCommentCountTv = (TextView) findViewById(R.id.sheep_circle_comment_tv);
        mCommentListView = (MyListView) findViewById(R.id.sheep_circle_item_comment_list);
        mLocationLayout = (LinearLayout) findViewById(R.id.sheep_circle_item_location_layout);
        mLocationTv = (TextView) findViewById(R.id.sheep_circle_item_location_tv);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
    }
}
