/*
 * Shows a single product's detail screen. It fetches the product named by the "pid" intent extra
 * and fills in its title, prices, stock, two feedback previews, an image pager and a web
 * description. The user can change the buy quantity, add to cart, favourite, share, buy, or switch
 * to a comments tab. The ProductsDetail, Commen and ProductShare helpers make the requests, share
 * one loading dialog, and answer through the listener methods implemented here. Once the product
 * arrives it is drawn, then its share state is asked for, and that answer may lower product's
 * price by the share discount and redraw everything.
 */
package com.quavovik.yydy.activity.shop;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.shop.pageview.ViewpagerAdapter;
import com.quavovik.yydy.activity.shoppingcart.ShoppingCartActivity;
import com.quavovik.yydy.adapter.CommenAdapter;
import com.quavovik.yydy.bean.CommenResult;
import com.quavovik.yydy.bean.Feedback;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.bean.User;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.share.Share;
import com.quavovik.yydy.shoopingcart.ShoppingCart;
import com.quavovik.yydy.shoopingcart.inter.AddShoppingCartListener;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.TextUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.views.MyScrollView;
import com.quavovik.yydy.views.PullUpToLoadMore;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
product 详情页面
 */

public class ProductsDetailActivity extends BaseActivity implements View.OnClickListener, ProductsDetail.OnOneListener, AddShoppingCartListener, ProductsDetail.OnFavListener, Commen.CommentListener, ProductShare.OnProductShareListener, ProductShare.OnHasSharedListener, UMShareListener {

    /**
     * Null until getOneListener delivers the loaded product. Favourite, cart, share and comment
     * actions return early while it is null.
     */
    private Product product;

    private TextView mProductNameTv;

    private TextView mOriginPrice;

    private ViewpagerAdapter pagerAdapter;
    /**
     * The five indicator dots under the image pager, in page order. setVP makes visible only as
     * many as there are images, and the page listener indexes into this list by page position.
     */
    private ArrayList<View> vPoints;

    private TextView tvTitle;
    private TextView tvPriceYUAN;
    private TextView tvPriceFEN;
    private TextView tvUnit;
    private TextView tvOriginal;
    private TextView tvExpress;
    private TextView tvSales;
    private TextView tvLocation;


    private TextView tvTitle_feedback1;
    private TextView tvDetail_feedback1;
    private TextView tvText_feedback1;
    private ImageView ivImg1_feedback1;
    private ImageView ivImg2_feedback1;
    private ImageView ivImg3_feedback1;
    private TextView tvSaw_feedback1;
    private CircleImageView ivAvatar_feedback1;

    private TextView tvTitle_feedback2;
    private TextView tvDetail_feedback2;
    private TextView tvText_feedback2;
    private ImageView ivImg1_feedback2;
    private ImageView ivImg2_feedback2;
    private ImageView ivImg3_feedback2;
    private TextView tvSaw_feedback2;
    private CircleImageView ivAvatar_feedback2;

    private TextView tvAll;
    private TextView tvNewUp;
    private TextView tvPD;

    private TextView tvAdd;
    private TextView tvMinus;
    private TextView tvBuyNum;
    private TextView tvTotalPrice;

    private View vBack;
    private View vTrolleyTop;
    private View vMenu;
    private PullUpToLoadMore svDetail;
    private MyScrollView mContentScroll;
    private ImageView mShareIb;
    private View vUp;
    private View vFavourite;
    private ImageView ivFavourite;
    private View vGift;
    private View vTrolley;
    private TextView vBuy;
    private View vFeedback1;
    private View vFeedback2;
    private WebView webDetail;
    private LinearLayout lyPoint;
    private TextView tvFeedbackTitle;
    private View vPutFeedbacks;
    private View vServices;

    private DetailHandler handler;
    private ViewPager pager;
    /**
     * buyCount is the chosen quantity, kept at 1 or more by the minus button. maxBuy is the stock
     * count copied from the product in setDetail; it stays 0 until then.
     */
    private int buyCount = 1;
    private int maxBuy = 0;

    /**
     * Request helpers built in onCreate around the shared loading dialog; each reports back
     * through a listener method of this activity.
     */
    private ProductsDetail mDetail;
    private ArrayList<Feedback> feedbacks;
    private DialogLoadingDialog mLoading;
    //  定价
    private LinearLayout mAddLayout; // += 号
    private LinearLayout mMinusLayout;// -= 号

    private TextView mProductDetailsTv;   //  详情
    private TextView mTalkDetailsTv;  //  评论

    private RecyclerView mRecyclerView; //  RecyclerView

    private CommenAdapter mCommenAdapter;
    private View mCommenLayout;
    // 当前页
    private int cPage = 1;
    private Commen mCommen;
    private TextView mNoDataTv;
    /**
     * isShared records that the server reports this user has shared the product. hasShared_J
     * records that the discount has already been taken off product's price, so checkShared never
     * subtracts it twice.
     */
    private boolean isShared = false;   //产品是否分享
    private boolean hasShared_J = false;  // 是否已使用分享优惠
    // 产品分享
    private ProductShare mProductShare;
    // 聚的产品ID
    private static final String SHARE_J_PRODUCT_ID = "10";

    /**
     * Cut-off date in yyyy-MM-dd form. checkShared grants the share discount only when the share
     * date, formatted the same way, comes before it.
     */
    private static final String DEFAIN_TIME = "2018-02-27";

    //  分享优惠合计
    private static final int SHARE_MONEY_J = 20000;

    //  当前系统时间
    private String mSysTime;


    /**
     * Every helper gets its listener before the first request goes out, so the answer to getData
     * always has somewhere to land. Views are looked up before the request because the callbacks
     * write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_products_detail);
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // 透明状态栏
        int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing the flag keeps every window flag already set and adds the translucent status bar.
        winParams.flags |= bits;
        window.setAttributes(winParams);

        handler = new DetailHandler(this);
        mLoading = new DialogLoadingDialog(this);
        mDetail = new ProductsDetail(mLoading);
        mDetail.setOnShopInfoListener(this);
        mDetail.setFavListener(this);
        mCommen = new Commen(mLoading);
        mCommen.setOnCommentListener(this);

        mProductShare = new ProductShare(mLoading);
        mProductShare.setOnProductShareListener(this);
        mProductShare.setOnHasShareListener(this);
        Intent intent = getIntent();
        initView();
        initEvent();

        // The product id comes only from the "pid" extra of the launching intent.
        getData(intent.getStringExtra("pid"));

    }

    /**
     * Builds the request body from pid plus the app's token and user id. When the network is down
     * it shows a toast and sends nothing. The product arrives later in getOneListener.
     */
    private void getData(String pid) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_not_connection,Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pid", pid);
            object.put("token", FreeSheep.getInstance().getToken());
            object.put("uid", FreeSheep.getInstance().getUserId_2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_error,Toast.LENGTH_SHORT).show();
            return;
        }
        mDetail.getOne(object);
    }

    /**
     * Looks up every view once. The comments area starts hidden, and the quantity label shows the
     * initial count.
     */
    private void initView() {


        mContentScroll = (MyScrollView) findViewById(R.id.sv_content_scroll);
        vBack = findViewById(R.id.back);
        vTrolleyTop = findViewById(R.id.trolley);
        vMenu = findViewById(R.id.more);
        vUp = findViewById(R.id.up);

        mProductNameTv = (TextView) findViewById(R.id.tv_product_name);

        mOriginPrice = (TextView) findViewById(R.id.tv_price_orig);

        pager = (ViewPager) findViewById(R.id.vp_detail);
        lyPoint = (LinearLayout) findViewById(R.id.ly_point);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvPriceYUAN = (TextView) findViewById(R.id.tv_price_yuan);
        tvPriceFEN = (TextView) findViewById(R.id.tv_price_fen);
        tvUnit = (TextView) findViewById(R.id.tv_price_unit);
        tvOriginal = (TextView) findViewById(R.id.tv_original);
        tvExpress = (TextView) findViewById(R.id.tv_express);
        tvSales = (TextView) findViewById(R.id.tv_sales);
        tvLocation = (TextView) findViewById(R.id.tv_location);

        tvFeedbackTitle = (TextView) findViewById(R.id.tv_title_feedback);

        webDetail = (WebView) findViewById(R.id.web_detail);

        vPutFeedbacks = findViewById(R.id.v_put_all);

        vServices = findViewById(R.id.ly_service);

        vFavourite = findViewById(R.id.ly_favourite);
        ivFavourite = (ImageView) findViewById(R.id.iv_favourite);
        vGift = findViewById(R.id.ly_gift);
        vTrolley = findViewById(R.id.tv_trolley);
        vBuy = (TextView) findViewById(R.id.tv_buy);
        svDetail = (PullUpToLoadMore) findViewById(R.id.sv_detail);
        mShareIb = (ImageView) findViewById(R.id.iv_product_share);
        mProductDetailsTv = (TextView) findViewById(R.id.tv_product_details);
        mTalkDetailsTv = (TextView) findViewById(R.id.tv_product_talk);

        //  评论
        // RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);
        mNoDataTv = (TextView) findViewById(R.id.commen_no_data_tv);
        // Comments are listed vertically. The adapter is attached empty and filled by
        // onGetCommentSuccess.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mCommenAdapter = new CommenAdapter(this);
        mRecyclerView.setAdapter(mCommenAdapter);
        mCommenLayout = findViewById(R.id.ll_commens);
        mCommenLayout.setVisibility(View.GONE);


        // Both feedback blocks are includes of the same layout with the same child ids. Each
        // lookup is therefore scoped to its own include view, so the second block does not resolve
        // to the first block's children.
        vFeedback1 = findViewById(R.id.include_feedback_1);
        ivAvatar_feedback1 = (CircleImageView) vFeedback1.findViewById(R.id.iv_avatar);
        tvTitle_feedback1 = (TextView) vFeedback1.findViewById(R.id.tv_title);
        tvDetail_feedback1 = (TextView) vFeedback1.findViewById(R.id.tv_detail);
        tvText_feedback1 = (TextView) vFeedback1.findViewById(R.id.tv_text);
        ivImg1_feedback1 = (ImageView) vFeedback1.findViewById(R.id.img1);
        ivImg2_feedback1 = (ImageView) vFeedback1.findViewById(R.id.img2);
        ivImg3_feedback1 = (ImageView) vFeedback1.findViewById(R.id.img3);
        tvSaw_feedback1 = (TextView) vFeedback1.findViewById(R.id.tv_been_saw);

        vFeedback2 = findViewById(R.id.include_feedback_2);
        ivAvatar_feedback2 = (CircleImageView) vFeedback2.findViewById(R.id.iv_avatar);
        tvTitle_feedback2 = (TextView) vFeedback2.findViewById(R.id.tv_title);
        tvDetail_feedback2 = (TextView) vFeedback2.findViewById(R.id.tv_detail);
        tvText_feedback2 = (TextView) vFeedback2.findViewById(R.id.tv_text);
        ivImg1_feedback2 = (ImageView) vFeedback2.findViewById(R.id.img1);
        ivImg2_feedback2 = (ImageView) vFeedback2.findViewById(R.id.img2);
        ivImg3_feedback2 = (ImageView) vFeedback2.findViewById(R.id.img3);
        tvSaw_feedback2 = (TextView) vFeedback2.findViewById(R.id.tv_been_saw);

        // The index in this list equals the pager page index, so the order of these adds must
        // match the pages.
        vPoints = new ArrayList<>();
        vPoints.add(findViewById(R.id.point_1));
        vPoints.add(findViewById(R.id.point_2));
        vPoints.add(findViewById(R.id.point_3));
        vPoints.add(findViewById(R.id.point_4));
        vPoints.add(findViewById(R.id.point_5));
        tvAll = (TextView) findViewById(R.id.tv_total);
        tvNewUp = (TextView) findViewById(R.id.tv_new);
        tvPD = (TextView) findViewById(R.id.tv_pd);
        tvAdd = (TextView) findViewById(R.id.tv_product_add);
        tvMinus = (TextView) findViewById(R.id.tv_product_minus);
        tvBuyNum = (TextView) findViewById(R.id.tv_buy_num);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        mMinusLayout = (LinearLayout) findViewById(R.id.tv_order_product_minus_layout);
        mAddLayout = (LinearLayout) findViewById(R.id.tv_order_product_add_layout);
        // Shows the starting quantity of 1 before any product data arrives.
        tvBuyNum.setText(String.valueOf(buyCount));

    }

    /**
     * Routes every tappable control to onClick, which switches on the view id. The favourite
     * container, not the star image, carries the listener.
     */
    private void initEvent() {
        vBack.setOnClickListener(this);
        vTrolleyTop.setOnClickListener(this);
        vMenu.setOnClickListener(this);
        vUp.setOnClickListener(this);
        vServices.setOnClickListener(this);
        vFavourite.setOnClickListener(this);
        vGift.setOnClickListener(this);
        vTrolley.setOnClickListener(this);
        vBuy.setOnClickListener(this);
        mAddLayout.setOnClickListener(this);
        mMinusLayout.setOnClickListener(this);
        mProductDetailsTv.setOnClickListener(this);
        mTalkDetailsTv.setOnClickListener(this);
        mShareIb.setOnClickListener(this);
    }

    /**
     * One dispatcher for all controls. Most branches depend on product having loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.up:
                svDetail.scrollToTop();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.ly_favourite:
                doFavourite();
                break;
            case R.id.iv_product_share:
                // Nothing to share until the product has loaded.
                if (product == null) {
                    break;
                }
                // This activity is the share listener, so a successful share reaches onResult,
                // which reports it to the server and may then unlock the discount.
                Share share = new Share(this);
                share.setUMShareListener(this);
                share.shareProduct(product.getImage(), product.getId());

                break;
            case R.id.trolley:
                Intent intentCart = new Intent(this, ShoppingCartActivity.class);
                startActivity(intentCart);
                break;
            case R.id.tv_buy:

                // maxBuy stays 0 until setDetail runs, so a buy before the product loads is always
                // rejected (1 > 0). The add button has no upper bound, so stock is checked only
                // here.
                if (maxBuy < buyCount) {
                    ToastUtils.makeText(context, "购买数量大于库存量", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Packs the product for the order screen. The price is converted from cents to
                // yuan, so 1999 becomes 19.99f. The product must have at least one image, because
                // the first one is read.
                GoodsInfo goodsInfo = new GoodsInfo();
                goodsInfo.setId(product.getId());
                goodsInfo.setGoodsTitle(product.getTitle());
                goodsInfo.setGoodsImgUrl(product.getImages().get(0));
                goodsInfo.setPrice((float) product.getPrice() * 0.01f);
                if (hasShared_J) {
                    // Once the discount is applied, product's price is already reduced. Adding
                    // SHARE_MONEY_J back gives the order screen the pre-discount price; for
                    // example, 10000 + 20000 cents becomes 300.0f.
                    goodsInfo.setOriginPrice((float) (product.getPrice() + SHARE_MONEY_J) * 0.01f);
                }
                goodsInfo.setBuyNum(buyCount);
                goodsInfo.setGoodsSheng(product.getCountMax());
                // The loading dialog is closed before leaving for the order screen.
                mLoading.dismiss();
                Intent intentOrder = new Intent(this, ProductsOrderActivity.class);

                intentOrder.putExtra("one", goodsInfo);
                // The discount flag travels with the goods so the order screen can tell that the
                // lower price came from sharing.
                intentOrder.putExtra("discount", hasShared_J);
                startActivity(intentOrder);
                break;


            case R.id.tv_trolley:
                doAdd();
                break;
            case R.id.tv_product_details:          //  详情
                // The details tab shows the description sections and hides the comments list; the
                // colours mark it as the selected tab.
                findViewById(R.id.detail_scroll).setVisibility(View.VISIBLE);
                findViewById(R.id.detail_linear).setVisibility(View.VISIBLE);
                mCommenLayout.setVisibility(View.GONE);
                mProductDetailsTv.setTextColor(Color.WHITE);
                mProductDetailsTv.setBackgroundColor(getResources().getColor(R.color.common_back_color));
                mTalkDetailsTv.setTextColor(Color.BLACK);
                mTalkDetailsTv.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case R.id.tv_product_talk:          //  商品评论
                // The comments tab hides the description. The comments list stays hidden until a
                // non-empty result arrives in onGetCommentSuccess.
                findViewById(R.id.detail_scroll).setVisibility(View.GONE);
                findViewById(R.id.detail_linear).setVisibility(View.GONE);
                mCommenLayout.setVisibility(View.GONE);
                mTalkDetailsTv.setTextColor(Color.WHITE);
                mTalkDetailsTv.setBackgroundColor(getResources().getColor(R.color.common_back_color));
                mProductDetailsTv.setTextColor(Color.BLACK);
                mProductDetailsTv.setBackgroundColor(getResources().getColor(R.color.white));
                getComments();
                break;
            case R.id.tv_order_product_minus_layout:
                // The quantity never drops below 1; tapping minus at 1 only shows a toast.
                if (buyCount == 1) {
                    ToastUtils.makeText(context, "不能再减少了", Toast.LENGTH_SHORT).show();
                    return;
                }
                buyCount--;
                tvBuyNum.setText(String.valueOf(buyCount));
                // The total is recomputed from the current unit price, so it already includes any
                // applied share discount. Before the product loads, setDetail draws it later.
                if (product != null) {
                    setTotalPrice(product.getPrice() * buyCount);
                }
                break;
            case R.id.tv_order_product_add_layout:
                // There is no upper limit here; the stock limit is applied only when buying.
                buyCount++;
                tvBuyNum.setText(String.valueOf(buyCount));
                if (product != null) {
                    setTotalPrice(product.getPrice() * buyCount);
                }
                break;
            default:
                break;
        }

    }

    // 使用分享优惠
    private void checkShared() {
        // Applies the share discount at most once. It requires a reported share, no earlier
        // discount, and a product id equal to SHARE_J_PRODUCT_ID. mSysTime must hold epoch
        // milliseconds as digits. It is turned into a yyyy-MM-dd date in the default time zone and
        // compared with DEFAIN_TIME. The price, in cents, then drops by SHARE_MONEY_J; for
        // example, 30000 becomes 10000. Callers redraw with setDetail afterwards.
        if (isShared && !hasShared_J && product.getId().equals(SHARE_J_PRODUCT_ID)) {
            Date d = new Date(Long.parseLong(mSysTime));
            if (DateUtils.isDateBefore(new SimpleDateFormat("yyyy-MM-dd").format(d), DEFAIN_TIME)) {
                product.setPrice(product.getPrice() - SHARE_MONEY_J);
                hasShared_J = true;
            }
        }
    }

    /**
     * Adds only the product id and quantity to the cart. The listener is set on the ShoppingCart
     * instance before each add, so the result comes back to addCartInfoSuccess or
     * addCartInfoFailed here.
     */
    private void doAdd() {
        if (product == null) {
            return;
        }
        ShoppingCart.getInstance(mLoading).setAddShoppingCartListener(this);
        ShoppingCart.getInstance(mLoading).addShoppingCart(this, products2Goodsinfo());
    }

    /**
     * Sends token, user_id and pr_id to mark the product as a favourite. The outcome arrives in
     * getFavListener.
     */
    private void doFavourite() {
        if (product == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_not_connection,Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("token", FreeSheep.getInstance().getToken());
            object.put("user_id", FreeSheep.getInstance().getUserId_2());
            object.put("pr_id", product.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (object == null) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_error,Toast.LENGTH_SHORT).show();
            return;
        }
        mDetail.doFavourite(object);
    }

    @Override
    public void addCartInfoSuccess(String cid) {
        mLoading.dismiss();
        ToastUtils.makeText(this, "添加成功", Toast.LENGTH_LONG).show();
    }

    @Override
    public void addCartInfoFailed() {
        mLoading.dismiss();
        ToastUtils.makeText(this, "添加失败，请稍后重试", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGetCommentSuccess(CommenResult result) {
        if (result.getCommentList() == null || result.getCommentList().size() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mNoDataTv.setVisibility(View.VISIBLE);
            return;
        }
        mCommenLayout.setVisibility(View.VISIBLE);
        mNoDataTv.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mCommenAdapter.setItems(result.getCommentList());
        mCommenAdapter.notifyDataSetChanged();


        mCommenLayout.setVisibility(View.GONE);
        mCommenLayout.setVisibility(View.VISIBLE);
        mCommenAdapter.setItems(result.getCommentList());
        mCommenAdapter.notifyDataSetChanged();
        mRecyclerView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (mProductShare != null) {
            mProductShare.cancel();
        }
        mDetail.cancel();
        mLoading.cancel();
    }

    private void setVP() {
        // The pager holds at most five images because only five dots exist. For example, 7 images
        // give 5 pages, while 3 images give 3 pages and show dots 1 to 3.
        int picMax = 5;
        ArrayList<ImageView> ivImgs = new ArrayList<>();
        if (product.getImages().size() <= 5) {
            picMax = product.getImages().size();
        }
        for (int i = 0; i < picMax; i++) {
            ImageView view = new ImageView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(product.getImages().get(i), view);
            ivImgs.add(view);
            vPoints.get(i).setVisibility(View.VISIBLE);
        }
        // A new adapter is created with the freshly built image views each time setDetail runs.
        pagerAdapter = new ViewpagerAdapter(ivImgs);
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While the user drags, position is the page at the left edge. Resetting every dot
                // to gray first leaves exactly one green dot.
                for (int i = 0; i < vPoints.size(); i++) {
                    vPoints.get(i).setBackgroundResource(R.drawable.point_gray);
                }
                vPoints.get(position).setBackgroundResource(R.drawable.point_green);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void setDetail() {
        // Draws every product field from product. It runs on the first load and again after each
        // share callback, so a discounted price replaces the earlier one.
        setDetailTitle(product.getTitle());
        // The total uses the current quantity, so a count changed before loading is kept; for
        // example, 3 × 1999 gives 59.97.
        setTotalPrice(product.getPrice() * buyCount);
        setPrice(product.getPrice());
        tvUnit.setText(" /" + product.getUnit());
        tvOriginal.setText("原价 ¥" + TextUtils.decimalCent(product.getPriceOriginal()));
        tvOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间线
        mProductNameTv.setText(product.getTitle());
        setExpress(product.getPriceExpress());
        tvSales.setText("月销量：" + product.getSales() + " 笔");
        tvLocation.setText(product.getFrom());
        tvAll.setText(String.valueOf(product.getCountMax()));
        tvNewUp.setText("1");
        ivFavourite.setImageDrawable(getResources().getDrawable(product.isFavourite() ? R.drawable.ic_star : R.drawable.ic_star_border));
        // With no stock, the buy button is relabeled and made unclickable. maxBuy then also
        // rejects any purchase.
        if (product.getNumber() <= 0) {
            vBuy.setText("已售尽");
            vBuy.setClickable(false);
        }
        maxBuy = product.getNumber();

        setFeedback();
        setWebview();
        setVP();
    }

    private void setDetailTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Splits the amount in cents into yuan and a two-digit fen part; for example, 12305 shows as
     * "123." and "05". When the discount is applied, it also shows a struck-through price of cents
     * + SHARE_MONEY_J, so 10000 gives "300.00".
     */
    private void setPrice(int cents) {
        if (hasShared_J) {
            int fenInt = (cents + SHARE_MONEY_J) % 100;
            String price = "" + (cents + SHARE_MONEY_J) / 100 + "." + (fenInt < 10 ? "0" : "") + fenInt;
            mOriginPrice.setText(price);
            mOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间线
            mOriginPrice.setVisibility(View.VISIBLE);
        }
        tvPriceYUAN.setText(cents / 100 + ".");
        int fenInt = (cents % 100);
        tvPriceFEN.setText((fenInt < 10 ? "0" : "") + fenInt);
    }

    /**
     * Formats cents as yuan with two decimals, padding a single-digit fen with a zero: 5997 gives
     * "59.97" and 5 gives "0.05".
     */
    private void setTotalPrice(int cents) {
        int fenInt = (cents % 100);
        String price = "" + cents / 100 + "." + (fenInt < 10 ? "0" : "") + fenInt;
        tvTotalPrice.setText(price);
    }

    private void setExpress(int express) {
    }

    /**
     * Asks for one page of comments for the loaded product, with the page number sent as a string.
     * The result arrives in onGetCommentSuccess.
     */
    private void getComments() {
        //此处获取评论
        if (product == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_not_connection,Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("pid", product.getId());
            object.put("page", cPage + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCommen.sendRequest(object);
    }

    private void setFeedback() {
        // The header prefixes an icon to the feedback count. Only the first two feedback entries
        // are previewed, filling the two blocks in order.
        tvFeedbackTitle.setText(TextUtils.imgAddText(this, R.mipmap.ic_launcher, "评价（" + product.getFeedbackCount() + "）"));
        if (product.getFeedbacks().size() > 0) {
            vFeedback1.setVisibility(View.VISIBLE);
            Feedback f1 = product.getFeedbacks().get(0);
            // Each shown feedback entry needs a non-null user, because its avatar and name are
            // read directly.
            User u1 = f1.getUser();
            ImageLoader.getInstance().displayImage(u1.getAvatar(), ivAvatar_feedback1);
            tvTitle_feedback1.setText(u1.getUsername());
            tvText_feedback1.setText(f1.getMessage());
            // Up to three image URLs are shown; a missing one leaves its view empty.
            ImageLoader.getInstance().displayImage(feedbackImg(f1, 0), ivImg1_feedback1);

            ImageLoader.getInstance().displayImage(feedbackImg(f1, 1), ivImg2_feedback1);
            ImageLoader.getInstance().displayImage(feedbackImg(f1, 2), ivImg3_feedback1);
            tvSaw_feedback1.setText("浏览" + f1.getSaw() + "次");
        }
        if (product.getFeedbacks().size() > 1) {
            // The second block is made visible only when a second entry exists.
            vFeedback2.setVisibility(View.VISIBLE);
            Feedback f2 = product.getFeedbacks().get(1);
            User u2 = f2.getUser();
            ImageLoader.getInstance().displayImage(u2.getAvatar(), ivAvatar_feedback2);
            tvTitle_feedback2.setText(u2.getUsername());
            tvText_feedback2.setText(f2.getMessage());
            ImageLoader.getInstance().displayImage(feedbackImg(f2, 0), ivImg1_feedback2);
            ImageLoader.getInstance().displayImage(feedbackImg(f2, 1), ivImg2_feedback2);
            ImageLoader.getInstance().displayImage(feedbackImg(f2, 2), ivImg3_feedback2);
            tvSaw_feedback2.setText("浏览" + f2.getSaw() + "次");
        }
    }

    /**
     * The feedback's image URL at index, or null when it has fewer images.
     */
    private static String feedbackImg(Feedback feedback, int index) {
        // Guards against entries with fewer than three images; passing null to the loader leaves
        // that image view without a picture.
        return feedback.getImgs().size() > index ? feedback.getImgs().get(index) : null;
    }

    private void setWebview() {

        // A non-empty description URL is loaded into the embedded page. Otherwise both description
        // sections are hidden, the same views the details tab shows.
        if (product.getUrlInto() != null && !product.getUrlInto().isEmpty()) {
            webDetail.loadUrl(product.getUrlInto());
            //设置WebView属性，能够执行Javascript脚本
            webDetail.getSettings().setJavaScriptEnabled(true);

            //设置WebView调用
            webDetail.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                    view.loadUrl(url);
                    return true;
                }
            });
            // Lets the parent views keep intercepting touches, so the surrounding scroll
            // containers can still scroll over the page.
            webDetail.requestDisallowInterceptTouchEvent(false);
        } else {
            findViewById(R.id.detail_scroll).setVisibility(View.GONE);
            findViewById(R.id.detail_linear).setVisibility(View.GONE);
        }

    }

    @Override
    public void getOneListener(Product item) {

        product = item;
        setDetail();
        //  获取产品是否分享
        checkProductShare();

    }

    /**
     * The cart needs only the product id and the chosen quantity, unlike the order screen, which
     * receives full GoodsInfo.
     */
    private GoodsInfo products2Goodsinfo() {
        GoodsInfo re = new GoodsInfo();
        re.setId(product.getId());
        re.setBuyNum(buyCount);
        return re;
    }



    @Override
    public void getFavListener(boolean success, String message) {
        if (success) {
            ToastUtils.makeText(this, "收藏成功！", Toast.LENGTH_LONG).show();
            ivFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_star));
            ivFavourite.setOnClickListener(null);
        } else {
            ToastUtils.makeText(this, "收藏失败，" + message, Toast.LENGTH_LONG).show();
            ivFavourite.setImageDrawable(getResources().getDrawable(R.drawable.ic_star_border));
        }

    }

    /**
     * Holds the activity only through a WeakReference, so queued messages do not keep a closed
     * screen in memory. handleMessage acts only while the activity can still be reached.
     */
    static class DetailHandler extends Handler {

        WeakReference<ProductsDetailActivity> thisActivity;

        DetailHandler(ProductsDetailActivity activity) {
            thisActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (thisActivity.get() != null) {
                switch (msg.what) {

                }
            }
        }
    }

    //  分享
    private void shareProduct() {
        // Reports a completed share to the server with user_id, pid and token. It is reached from
        // onResult, and the server's answer arrives in productShareSuccess.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_not_connection,Toast.LENGTH_SHORT).show();
            return;
        }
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
    }

    @Override
    public void productShareSuccess(String shareTime) {
        ToastUtils.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
        isShared = true;
        mSysTime = shareTime;
        checkShared();
        setDetail();
    }

    //  检测产品是否已分享
    private void checkProductShare() {
        // Asks the server whether this user has already shared the product. It runs from
        // getOneListener, so product is already set, and the answer comes to onHasSharedListener.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_not_connection,Toast.LENGTH_SHORT).show();
            return;
        }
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
    }

    @Override
    public void onHasSharedListener(String shareState, String time) {
        // Only "1" counts as shared; shareState must not be null. checkShared and setDetail run
        // either way, so without a share the page is simply redrawn unchanged.
        if (shareState.equals("1")) {
            isShared = true;
            mSysTime = time;
        }
        checkShared();
        setDetail();
    }

    //  分享
    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        // A finished share is forwarded to the server through shareProduct, which can unlock the
        // share discount.
        shareProduct();
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        ToastUtils.makeText(FreeSheep.getInstance(),"分享失败",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtils.makeText(FreeSheep.getInstance(),"分享取消",Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to UMShareAPI so shares started from this screen can
        // finish and report back through onResult, onError or onCancel.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
