/*
 * Lists each product of the order passed in the ORDER extra, each with its own text box, and
 * submits the filled-in reviews one at a time. submit gathers the enabled, non-empty boxes into
 * mReviews and mReviewEts in the same order, and PublisCommems sends the first review. Each
 * onPublishListener callback disables the box just sent and sends the next one; after the last,
 * the page shows a toast and closes. Disabled boxes are skipped on a later submit, so retrying
 * after a partial run sends only the unsent reviews.
 */
package com.quavovik.yydy.productsReviews;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.PublisCommems;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.bean.ProductOrderBean;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：评价已完成订单里的商品，每件商品一条评价
 */
public class ProductReviewActivity extends BaseCompatNoTitleActivity implements PublisCommems.OnPublishListener {

    private TextView mTitle;
    private MaterialRippleLayout mBack;
    private MaterialRippleLayout mRightTextLayout;
    private TextView mRightTv;
    private LinearLayout mListLayout;
    private ProductOrderBean mOrder;
    /**
     * Kept in the same order as mContentEts, so index i pairs a text box with its product id.
     */
    private List<ProductOrderBean.ProductList> mProducts = new ArrayList<>();
    private List<EditText> mContentEts = new ArrayList<>();//每件商品的评价输入框
    /**
     * Parallel to mReviewEts: the review at index k was read from the box at index k.
     */
    private List<JSONObject> mReviews = new ArrayList<>();//本次要提交的评价
    private List<EditText> mReviewEts = new ArrayList<>();//本次要提交的评价对应的输入框
    /**
     * Index into mReviews of the review in flight; it is reset in submit and advanced only in
     * onPublishListener.
     */
    private int mPosting;//正在提交第几条
    private PublisCommems mPublisCommems;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_product_review);

        //透明状态栏
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // ORs the translucent-status flag into the current attributes instead of replacing them.
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(params);

        // With no order there is nothing to review, so the page closes; a null product list leaves
        // mProducts empty and builds no rows.
        mOrder = (ProductOrderBean) getIntent().getSerializableExtra("ORDER");
        if (mOrder == null) {
            finish();
        } else if (mOrder.getProductList() != null) {
            mProducts.addAll(mOrder.getProductList());
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mRightTextLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
        mRightTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);
        mListLayout = (LinearLayout) findViewById(R.id.product_review_list_layout);

        mTitle.setText(R.string.product_review_title);
        mRightTextLayout.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.product_review_submit);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (ProductOrderBean.ProductList product : mProducts) {
            // One row per product; the text box is kept for submit, and the row is added to the
            // list layout.
            View item = inflater.inflate(R.layout.item_product_review, mListLayout, false);
            ImageView img = (ImageView) item.findViewById(R.id.product_review_item_img);
            TextView name = (TextView) item.findViewById(R.id.product_review_item_name_tv);
            EditText content = (EditText) item.findViewById(R.id.product_review_item_content_et);
            name.setText(product.getProducts());
            // A product with no image keeps whatever the row layout shows by default.
            if (!TextUtils.isEmpty(product.getImage())) {
                ImageLoader.getInstance().displayImage(product.getImage(), img);
            }
            mContentEts.add(content);
            mListLayout.addView(item);
        }

        // Created here so it exists before any submit click; this activity receives its completion
        // callback.
        mPublisCommems = new PublisCommems();
        mPublisCommems.setOnPublishListener(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 提交填写了内容的评价，一条成功后再提交下一条；已提交成功的输入框不再提交
     */
    private void submit() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // Cleared on every submit, so the queue is rebuilt from the boxes that are still enabled.
        mReviews.clear();
        mReviewEts.clear();
        for (int i = 0; i < mContentEts.size(); i++) {
            EditText et = mContentEts.get(i);
            String content = et.getText().toString().trim();
            // Example: three products with boxes "good", empty and "ok" give two reviews, for
            // products 0 and 2; a box disabled by an earlier run is skipped even if it has text.
            if (et.isEnabled() && !TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token", token);
                    json.put("oid", mOrder.getId());
                    json.put("pid", mProducts.get(i).getId());
                    json.put("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mReviews.add(json);
                mReviewEts.add(et);
            }
        }
        if (mReviews.isEmpty()) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.product_review_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Runs only after at least one review was found, so an empty form gets the empty-content
        // toast first; when Utils.loginTimeOut returns true, nothing is sent.
        if (Utils.loginTimeOut(uid, token, this)) return;
        mPosting = 0;
        // Only the first review is sent here; the rest are chained from onPublishListener.
        mPublisCommems.publishComment(mReviews.get(mPosting));
    }

    @Override
    public void onPublishListener() {
        // Disabling the box marks this review as sent, so a later submit leaves it out.
        mReviewEts.get(mPosting).setEnabled(false);
        mPosting++;
        if (mPosting < mReviews.size()) {
            mPublisCommems.publishComment(mReviews.get(mPosting));
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.product_review_success, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls cancel on the publisher when the page is destroyed; the null check covers a page
        // that closed before initView created it.
        if (mPublisCommems != null) {
            mPublisCommems.cancel();
        }
    }
}
