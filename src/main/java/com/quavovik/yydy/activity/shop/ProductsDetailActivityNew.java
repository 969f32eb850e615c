/*
 * Shows one product chosen by the "pid" intent extra: an image pager, prices, a quantity stepper,
 * a web detail tab and a comment tab, plus buy, add-to-cart, favourite and share actions. Loading
 * runs through callbacks: getData asks ProductsDetail, then getOneListener fills the web view,
 * requests comments from Commen, draws the detail and asks ProductShare whether the user already
 * shared. Each share report (onHasSharedListener, or productShareSuccess after the share SDK's
 * onResult) calls checkShared, which may lower the stored price once, and then setDetail redraws.
 * All three helpers share one DialogLoadingDialog, and the buy, cart, favourite and share actions
 * do nothing until product is set.
 */
package com.quavovik.yydy.activity.shop;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.listener.OnMyPageChangeListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.shop.pageview.ViewpagerAdapter;
import com.quavovik.yydy.adapter.CommenAdapter;
import com.quavovik.yydy.bean.CommenResult;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.share.Share;
import com.quavovik.yydy.shoopingcart.ShoppingCart;
import com.quavovik.yydy.shoopingcart.inter.AddShoppingCartListener;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductsDetailActivityNew extends BaseActivity implements ProductsDetail.OnOneListener,
        AddShoppingCartListener, ProductsDetail.OnFavListener, Commen.CommentListener, ProductShare.OnProductShareListener,
        ProductShare.OnHasSharedListener, UMShareListener {
    private ImageView ivBack, ivFavourite, ivShare;
    private TextView tvName;
    private ViewPager viewpager;
    private TextView tvTitle;
    private TextView tvSales;
    private TextView tvPriceOrig;
    private TextView tvPrice;
    private TextView tvProductMinus;
    private TextView tvBuyNum;
    private TextView tvProductAdd;
    private Button tvTrolley;
    private TextView tvProductDetails;
    private TextView tvProductTalk;
    private WebView web_detail;
    private RecyclerView recycler_view;
    private TextView tvTotalPrice;
    private TextView tvBuy;
    private TextView tvPosition;
    /**
     * True when the last comment reply held at least one comment; changeTab reads it to hide or
     * show the empty-comment label.
     */
    private boolean haveReview = false;
    /**
     * isShared records that the server reported a share of this product; hasShared_J records that
     * the share discount was already subtracted from product's price, so checkShared never
     * subtracts it twice.
     */
    private boolean isShared = false, hasShared_J = false;
    /**
     * Comment page sent by getComments; nothing in this class changes it from 1.
     */
    private int cPage = 1;
    /**
     * Quantity for buying and for the cart, starting at 1 and kept at 1 or more by minusOrAdd.
     */
    private int buyCount = 1;
    private DialogLoadingDialog mLoading;
    private ProductsDetail mDetail;
    private Commen mCommen;
    private Product product;
    private CommenAdapter adapter;
    private TextView tvNoData;
    private ProductShare mProductShare;
    /**
     * Server time from the share replies, a millisecond count as text that checkShared parses with
     * Long.parseLong.
     */
    private String mSysTime;
    /**
     * Discount in the same hundredths units as prices, so 20000 shows as 200.00; it is subtracted
     * from the price once the conditions in checkShared hold.
     */
    private static final int SHARE_MONEY_J = 20000;
    /**
     * Only the product whose id equals this string can get the share discount.
     */
    private final static String SHARE_J_PRODUCT_ID = "10";
    /**
     * Cutoff in yyyy-MM-dd form, compared by DateUtils.isDateBefore against the server day
     * formatted the same way.
     */
    private static final String DEFAIN_TIME = "2018-02-27";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products_detail_new);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Lets the layout draw under a translucent status bar.
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(params);
        // The one loading dialog is handed to the detail, comment and share helpers, and this
        // class also dismisses or cancels it itself in several callbacks.
        mLoading = new DialogLoadingDialog(this);
        mDetail = new ProductsDetail(mLoading);
        // The activity registers itself as listener on every helper, so all replies come back
        // through the overridden callbacks below.
        mDetail.setOnShopInfoListener(this);
        mDetail.setFavListener(this);
        mCommen = new Commen(mLoading);
        mCommen.setOnCommentListener(this);
        mProductShare = new ProductShare(mLoading);
        mProductShare.setOnProductShareListener(this);
        mProductShare.setOnHasShareListener(this);
        // Views must be bound before clickEvent attaches listeners and before any reply can draw
        // into them.
        findView();
        clickEvent();
        // getData starts the whole chain; everything else on the screen loads from its reply.
        getData(getIntent().getStringExtra("pid"));
    }

    private void findView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvName = (TextView) findViewById(R.id.tv_name);
        ivFavourite = (ImageView) findViewById(R.id.iv_favourite);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSales = (TextView) findViewById(R.id.tv_sales);
        tvPriceOrig = (TextView) findViewById(R.id.tv_price_orig);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvProductMinus = (TextView) findViewById(R.id.tv_product_minus);
        tvBuyNum = (TextView) findViewById(R.id.tv_buy_num);
        tvProductAdd = (TextView) findViewById(R.id.tv_product_add);
        tvTrolley = (Button) findViewById(R.id.tv_trolley);
        tvProductDetails = (TextView) findViewById(R.id.tv_product_details);
        tvProductTalk = (TextView) findViewById(R.id.tv_product_talk);
        web_detail = (WebView) findViewById(R.id.web_detail);
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvBuy = (TextView) findViewById(R.id.tv_buy);
        tvPosition = (TextView) findViewById(R.id.tv_position);
        tvNoData = (TextView) findViewById(R.id.tv_no_data);
        // Initial focus goes to the back button; changeTab later moves focus between the two tab
        // labels.
        ivBack.setFocusable(true);
        ivBack.setFocusableInTouchMode(true);
        ivBack.requestFocus();
        // Starts on the details tab, with the web view shown and the comment list and empty label
        // hidden, the same state changeTab(true) produces.
        tvProductTalk.setSelected(false);
        tvProductDetails.setSelected(true);
        web_detail.setVisibility(View.VISIBLE);
        recycler_view.setVisibility(View.GONE);
        tvNoData.setVisibility(View.GONE);
        recycler_view.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty and is filled later by onGetCommentSuccess.
        adapter = new CommenAdapter(this);
        recycler_view.setAdapter(adapter);
    }

    private void clickEvent() {
        // The two tab labels share changeTab and the two stepper buttons share minusOrAdd,
        // differing only in the boolean passed.
        ivBack.setOnClickListener(view -> finish());
        ivFavourite.setOnClickListener(view -> doFavourite());
        ivShare.setOnClickListener(view -> doShare());
        tvProductMinus.setOnClickListener(view -> minusOrAdd(false));
        tvProductAdd.setOnClickListener(view -> minusOrAdd(true));
        tvTrolley.setOnClickListener(view -> doAdd());
        tvProductDetails.setOnClickListener(view -> changeTab(true));
        tvProductTalk.setOnClickListener(view -> changeTab(false));
        tvBuy.setOnClickListener(view -> doSubmit());
    }

    private void changeTab(boolean isWeb) {
        // True shows the details tab, false the comment tab; selected and focusable states of both
        // labels flip together so exactly one label looks active.
        recycler_view.setVisibility(isWeb ? View.GONE : View.VISIBLE);
        web_detail.setVisibility(isWeb ? View.VISIBLE : View.GONE);
        tvProductDetails.setFocusable(isWeb);
        tvProductDetails.setFocusableInTouchMode(isWeb);
        tvProductTalk.setFocusable(!isWeb);
        tvProductTalk.setFocusableInTouchMode(!isWeb);
        tvProductTalk.setSelected(!isWeb);
        tvProductDetails.setSelected(isWeb);
        // On the details tab the empty label is always hidden; on the comment tab it shows only
        // when haveReview is false. onGetCommentSuccess does not touch this label, so it reflects
        // haveReview as of the last tab switch.
        tvNoData.setVisibility(isWeb ? View.GONE : haveReview ? View.GONE : View.VISIBLE);
        if (isWeb) {
            tvProductDetails.requestFocus();
        } else {
            tvProductTalk.requestFocus();
        }
    }

    /**
     * Buy-now path. Stock is checked only here, because the plus button has no upper limit.
     * Nothing happens until the product has loaded.
     */
    private void doSubmit() {
        if (product == null) {
            return;
        }
        // Example: stock 3 with buyCount 4 shows the stock warning and starts nothing.
        if (product.getNumber() < buyCount) {
            ToastUtils.makeText(context, "购买数量大于库存量", Toast.LENGTH_SHORT).show();
        } else {
            GoodsInfo goodsInfo = new GoodsInfo();
            goodsInfo.setId(product.getId());
            goodsInfo.setGoodsTitle(product.getTitle());
            // Takes the first image, so the product needs at least one image on this path.
            goodsInfo.setGoodsImgUrl(product.getImages().get(0));
            // Prices are int hundredths, so 12345 becomes the float 123.45.
            goodsInfo.setPrice((float) product.getPrice() * 0.01F);
            // With the discount active, product's price was already reduced, so the origin price
            // adds SHARE_MONEY_J back: 5000 gives (5000 + 20000) * 0.01 = 250.0.
            if (hasShared_J) {
                goodsInfo.setOriginPrice(((float) product.getPrice() + SHARE_MONEY_J) * 0.01F);
            }
            goodsInfo.setBuyNum(buyCount);
            goodsInfo.setGoodsSheng(product.getCountMax());
            // The shared loading dialog is dismissed before the order screen starts.
            mLoading.dismiss();
            // The order screen receives the goods under "one" and the discount flag under
            // "discount".
            Intent intentOrder = new Intent(this, ProductsOrderActivity.class);
            intentOrder.putExtra("one", goodsInfo);
            intentOrder.putExtra("discount", hasShared_J);
            startActivity(intentOrder);
        }
    }

    /**
     * The count never goes below 1. The total is recomputed from the price, which may already be
     * discounted; before the product loads, setDetail draws it later.
     */
    private void minusOrAdd(boolean add) {
        // At 1 a minus press only shows a toast. Example: buyCount 2 and minus gives 1, and a
        // price of 1500 redraws the total as 15.00.
        if (!add && buyCount == 1) {
            ToastUtils.makeText(context, "不能再减少了", Toast.LENGTH_SHORT).show();
        } else {
            if (add) {
                buyCount++;
            } else {
                buyCount--;
            }
            tvBuyNum.setText(String.valueOf(buyCount));
            if (product != null) {
                setTotalPrice(product.getPrice() * buyCount);
            }
        }
    }

    private void getData(String pid) {
        if (NetworkUtils.isNetworkAvailable()) {
            // The request body carries the product id plus the signed-in user's token and id from
            // FreeSheep.
            JSONObject object = new JSONObject();
            try {
                object.put("pid", pid);
                object.put("token", FreeSheep.getInstance().getToken());
                object.put("uid", FreeSheep.getInstance().getUserId_2());
            } catch (JSONException e) {
                // A put failure is only printed; the request still goes out with whatever keys
                // were set.
                e.printStackTrace();
            }
            if (object == null) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                // The reply arrives in getOneListener.
                mDetail.getOne(object);
            }
        } else {
            // Without a network nothing is requested and the screen keeps its empty views.
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getOneListener(Product newProduct) {
        // product must be set first because every following step reads it; the share check goes
        // last, and its reply calls setDetail again.
        product = newProduct;
        setWebview();
        getComments();
        setDetail();
        checkProductShare();
    }

    private void setWebview() {
        // The web view stays visible only for a non-empty URL; otherwise it is hidden, even on the
        // details tab, until changeTab runs again.
        if (product.getUrlInto() != null && !product.getUrlInto().isEmpty()) {
            web_detail.setVisibility(View.VISIBLE);
            web_detail.loadUrl(product.getUrlInto());
            web_detail.getSettings().setJavaScriptEnabled(true);
        } else {
            web_detail.setVisibility(View.GONE);
        }
    }

    /**
     * Requests only the page in cPage, which this class keeps at 1. The reply goes to
     * onGetCommentSuccess as a comment list.
     */
    private void getComments() {
        if (NetworkUtils.isNetworkAvailable()) {
            JSONObject object = new JSONObject();
            try {
                // Uses product's id, so this runs only after getOneListener has set product.
                object.put("pid", product.getId());
                object.put("page", "" + cPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCommen.sendRequest(object);
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    private void setDetail() {
        // Runs on load and again after each share reply, redrawing everything from product's
        // current price and buyCount.
        if (product != null) {
            tvName.setText(product.getTitle());
            tvTitle.setText(product.getTitle());
            tvSales.setText("月销量：" + product.getSales() + " 笔");
            setPrice(product.getPrice());
            tvBuyNum.setText("" + buyCount);
            setTotalPrice(product.getPrice() * buyCount);
            // Stock of zero or less turns the buy label into a sold-out, non-clickable state; the
            // else branch restores label, clickability and colour, which matters because setDetail
            // runs more than once.
            if (product.getNumber() <= 0) {
                tvBuy.setText("已售尽");
                tvBuy.setClickable(false);
                tvBuy.setBackgroundColor(ContextCompat.getColor(this, R.color.itemTimeTextColor));
            } else {
                tvBuy.setText(getResources().getString(R.string.product_to_buy));
                tvBuy.setClickable(true);
                tvBuy.setBackgroundColor(ContextCompat.getColor(this, R.color.common_back_color));
            }
            setVP();
        }
    }

    private void setVP() {
        ArrayList<ImageView> ivImgs = new ArrayList<>();
        // At most five images become pages: eight images give five pages and the label "1 / 5".
        int picMax = product.getImages().size() <= 5 ? product.getImages().size() : 5;
        for (int i = 0; i < picMax; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(product.getImages().get(i), imageView);
            ivImgs.add(imageView);
        }
        ViewpagerAdapter pagerAdapter = new ViewpagerAdapter(ivImgs);
        viewpager.setAdapter(pagerAdapter);
        tvPosition.setText("1 / " + picMax);
        viewpager.addOnPageChangeListener(new OnMyPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 0 shows "1 / n".
                tvPosition.setText((position + 1) + " / " + ivImgs.size());
            }
        });
    }

    private void setPrice(int finalPrice) {
        String specialString, originalString, nowString, nowPoint, lastString;
        // With the discount, the struck-through original is finalPrice + SHARE_MONEY_J, so 5000
        // shows as 250.00.
        if (hasShared_J) {
            int pointOrig = (finalPrice + SHARE_MONEY_J) % 100;
            originalString = (finalPrice + SHARE_MONEY_J) / 100 + "." + (pointOrig < 10 ? "0" : "") + pointOrig;
            tvPriceOrig.setText(originalString);
            tvPriceOrig.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            tvPriceOrig.setVisibility(View.VISIBLE);
        } else {
            tvPriceOrig.setVisibility(View.GONE);
        }
        // Formats hundredths by hand: 1205 gives 12 and remainder 5, padded to "12.05", followed
        // by " /" and product's unit.
        int pointNow = finalPrice % 100;
        nowPoint = pointNow < 10 ? "0" : "";
        nowString = finalPrice / 100 + "." + nowPoint + pointNow;
        specialString = "";
        lastString = " /" + product.getUnit();
        tvPrice.setText(nowString + specialString + lastString);
    }

    @Override
    public void onGetCommentSuccess(CommenResult result) {
        // A null or empty list only clears haveReview and leaves the adapter's items as they were.
        if (result.getCommentList() == null || result.getCommentList().size() == 0) {
            haveReview = false;
        } else {
            haveReview = true;
            adapter.setItems(result.getCommentList());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the share and detail helpers and the loading dialog as the screen closes.
        if (mProductShare != null) {
            mProductShare.cancel();
        }
        mDetail.cancel();
        mLoading.cancel();
    }

    private void doAdd() {
        if (product == null) {
            return;
        }
        // This activity is set as cart listener before adding, so the result arrives in
        // addCartInfoSuccess or addCartInfoFailed.
        ShoppingCart.getInstance(mLoading).setAddShoppingCartListener(this);
        ShoppingCart.getInstance(mLoading).addShoppingCart(this, products2Goodsinfo());
    }

    @Override
    public void addCartInfoSuccess(String cid) {
        // Both cart callbacks dismiss the shared dialog before the toast.
        mLoading.dismiss();
        ToastUtils.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void addCartInfoFailed() {
        mLoading.dismiss();
        ToastUtils.makeText(this, "添加失败，请稍后重试", Toast.LENGTH_LONG).show();
    }

    private void doFavourite() {
        if (product == null) {
            return;
        }
        if (NetworkUtils.isNetworkAvailable()) {
            // Uses the keys user_id and pr_id, unlike getData; the reply arrives in
            // getFavListener.
            JSONObject object = new JSONObject();
            try {
                object.put("token", FreeSheep.getInstance().getToken());
                object.put("user_id", FreeSheep.getInstance().getUserId_2());
                object.put("pr_id", product.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                mDetail.doFavourite(object);
            }
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void getFavListener(boolean isSuccess, String msg) {
        // On failure the server's message is shown as is.
        if (isSuccess) {
            ToastUtils.makeText(this, "收藏成功！", Toast.LENGTH_LONG).show();
        } else {
            ToastUtils.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    private void setTotalPrice(int priceTotal) {
        // Same hundredths formatting as setPrice: 4500 * 3 = 13500 shows as 135.00.
        int pointTotal = priceTotal % 100;
        String totalString = priceTotal / 100 + "." + (pointTotal < 10 ? "0" : "") + pointTotal;
        tvTotalPrice.setText(totalString);
    }

    private GoodsInfo products2Goodsinfo() {
        // The cart gets only the id and buyCount, unlike the order path, which also sends title,
        // image and prices.
        GoodsInfo cartInfo = new GoodsInfo();
        cartInfo.setId(product.getId());
        cartInfo.setBuyNum(buyCount);
        return cartInfo;
    }

    /**
     * Asks the server whether this user already shared this product. The reply arrives in
     * onHasSharedListener.
     */
    private void checkProductShare() {
        if (NetworkUtils.isNetworkAvailable()) {
            // Builds the same user_id, pid and token body as shareProduct; only the helper method
            // called differs.
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", uid);
                object.put("pid", product.getId());
                object.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mProductShare.hasShared(object);
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onHasSharedListener(String hasShared, String sysTime) {
        // Only "1" sets isShared and keeps the server time; any other value leaves the flags as
        // they were, but the price is still redrawn.
        if (hasShared.equals("1")) {
            isShared = true;
            mSysTime = sysTime;
        }
        checkShared();
        setDetail();
    }

    private void checkShared() {
        // All three must hold: a reported share, no discount applied yet, and this product's id.
        // The hasShared_J guard matters because both share callbacks call this method.
        if (isShared && !hasShared_J && product.getId().equals(SHARE_J_PRODUCT_ID)) {
            // mSysTime is set whenever isShared becomes true, so it is present here; the day is
            // formatted in the device's default time zone.
            Date date = new Date(Long.parseLong(mSysTime));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String strDate = dateFormat.format(date);
            // check the time should be before 2018-02-27
            if (DateUtils.isDateBefore(strDate, DEFAIN_TIME)) {
                // Lowers the stored price, so every later setPrice, setTotalPrice and doSubmit
                // uses the discounted value; 25000 becomes 5000.
                product.setPrice(product.getPrice() - SHARE_MONEY_J);
                hasShared_J = true;
            }
        }
    }

    private void shareProduct() {
        // Records the share on the server after the share SDK reports success; the reply arrives
        // in productShareSuccess.
        if (NetworkUtils.isNetworkAvailable()) {
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            JSONObject object = new JSONObject();
            try {
                object.put("user_id", uid);
                object.put("pid", product.getId());
                object.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mProductShare.sendRequest(object);
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void productShareSuccess(String sysTime) {
        // Sets the same state as a "1" reply to onHasSharedListener, then applies the discount
        // check and redraws.
        ToastUtils.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
        isShared = true;
        mSysTime = sysTime;
        checkShared();
        setDetail();
    }

    private void doShare() {
        if (product == null) {
            return;
        }
        // Share gets this activity as UMShareListener, so onResult, onError and onCancel below
        // report the outcome.
        Share share = new Share(this);
        share.setUMShareListener(this);
        share.shareProduct(product.getImage(), product.getId());
    }

    /**
     * Nothing is done when sharing starts.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // Only a completed share is reported to the server.
        shareProduct();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.makeText(FreeSheep.getInstance(), "分享失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.makeText(FreeSheep.getInstance(), "分享取消", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to UMShareAPI so the share SDK can finish and call the listener
        // methods above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
