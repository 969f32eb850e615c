/*
 * Order-confirmation screen for three flows: checking out the shopping cart, buying one item
 * passed as the "one" extra, or claiming a sheep when started with the claim page flag. A paid
 * claim is type 1; every other non-negative type takes the free-claim call. The goods Vector is
 * the shared state. getPrice sums it and adds mFreight for purchases, setExpress recomputes
 * mFreight from the goods-only total, and getPayPrice subtracts the chosen coupon for display.
 * Addresses and coupons come back through onNewIntent and the Address callback. Network helpers
 * report through the listener methods implemented here, which move on to ConfirmOrderActivity or a
 * success dialog.
 */
package com.quavovik.yydy.activity.shop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.BuySuccessActivity;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.Coupon.CouponActivity;
import com.quavovik.yydy.activity.Coupon.CouponResult;
import com.quavovik.yydy.activity.address.Address;
import com.quavovik.yydy.activity.address.AddressActivity;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.adapter.OrderAdapter;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.HintDialog;
import com.quavovik.yydy.shoopingcart.ShoppingCart;
import com.quavovik.yydy.shoopingcart.inter.AddShoppingCartListener;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品订单提交页
 *
 * @see com.quavovik.yydy.activity.shop.SubmitOrder
 */
public class ProductsOrderActivity extends BaseCompatNoTitleActivity implements
        View.OnClickListener, SubmitOrder.OnSubmitOrderListener, AddShoppingCartListener,
        Address.OnGetAddressInfoListener, ProductsDetail.OnOneListener, Claim.ClaimSheepOperateListener,
        HintDialog.HintDialogListener, Inventory.OnGetInventoryListener {

    /**
     * Coupon type codes compared with CouponInfo.getType(): product exchange, full reduction and
     * plain discount; onNewIntent and getPayPrice branch on them.
     */
    private static final String GET_PRODUCT = "1";//兑换商品券
    private static final String FULL_REDUCTION_C = "2";//满减券
    private static final String NOW_C = "3";//优惠券
    /**
     * Freight and the free-shipping threshold use the same unit as item prices, which setPrice
     * scales by 100 into cents; goods worth 199 or more ship free, anything less pays 20.
     */
    private static final int DEFAULT_EXPRESS = 20;// 默认快递费
    private static final int FREE_EXPRESS_PRICE = 199;//免邮门槛
    private static final int SHARE_MONEY_J = 200;
    private HintDialog mHintDialog;
    private View vAddAddress;
    private View vHaveAddress;
    private TextView vSubmit;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvLocation;
    private ShoppingCart mShoppingCart;
    private AddressInfoBean mAddressInfo;
    private SubmitOrder mSubmit;
    private DialogLoadingDialog mLoading;
    private TextView tvExpressWay;
    private TextView tvExpressPrice;
    private TextView tvPriceYUAN;
    private TextView tvPriceFEN;
    private TextView tvTotalYUAN;
    private TextView tvTotalFEN;
    private TextView tvCount;
    /**
     * Order lines read by every price method; in cart mode this is the list returned by the cart,
     * in buy-now and claim flows a one-element Vector.
     */
    private Vector<GoodsInfo> goods;
    private ListView lvTrolley;
    private OrderAdapter adapter;
    private Address mAddress;
    private View headerView;
    private View footerView;
    private EditText etMessage;
    /**
     * Coupon picked on CouponActivity; it is kept across intents that carry no new one and is
     * subtracted by getPayPrice.
     */
    private CouponResult.CouponInfo mCoupon;
    private TextView mCouponType;
    private LinearLayout mCouponLayout;
    private MaterialRippleLayout mBackImg;
    /**
     * True when goods holds a single item not taken from the cart, which selects the no-cart order
     * request and local quantity handling in the adapter callback.
     */
    private boolean isOne;
    /**
     * Set when the last address fetch returned no entries; the add-address click then passes a
     * flag so the refreshed list's first entry becomes the selection.
     */
    private boolean mIsAddAddress = false;
    private ProductsDetail mDetail;
    /**
     * -1 means a normal purchase; it is only replaced from the claim launch intent.
     */
    private int mClaimType = -1;
    private SheepInfoBean mSheepInfo;
    private String mPageFlag;
    private Claim mClaim;
    /**
     * Current shipping fee, recomputed by setExpress and added by getPrice only for normal
     * purchases.
     */
    private int mFreight = DEFAULT_EXPRESS;
    /**
     * Add-address marker from the last address intent; when it matches, getAddressInfoListener
     * selects the first address of the fresh list.
     */
    private String mAddFlag;
    private TextView mTitle;
    private boolean isDiscount = false;
    private TextView mExpressTipTv;
    private Inventory mInventory;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_products_order);
        final Window window = getWindow();
        final WindowManager.LayoutParams winParams = window.getAttributes();
        // The translucent-status flag is OR-ed into the current attributes, so other window flags
        // stay set.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        window.setAttributes(winParams);
        // One loading dialog is shared by every request helper, so onKeyDown and onDestroy can
        // close it for all of them.
        mLoading = new DialogLoadingDialog(this);
        mSubmit = new SubmitOrder(mLoading);
        mSubmit.setOnSubmitOrderListener(this);
        handler = new OrderHandler(this);
        //添加购物车
        mShoppingCart = ShoppingCart.getInstance(mLoading);
        mShoppingCart.setAddShoppingCartListener(this);
        //领取羊
        mClaim = new Claim(this, mLoading);
        mClaim.setOnClaimSheepOperateListener(this);
        //获取库存
        mInventory = new Inventory(mLoading);
        mInventory.setOnGetInventoryListener(this);
        // initData runs last because it may start the product and lock requests at once, which
        // need the helpers and listeners created above.
        initData();
    }

    /**
     * 接收传递过来的羊信息和免费领羊标记
     */
    private void initData() {
        final Intent intent = getIntent();
        if (intent != null) {
            isDiscount = intent.getBooleanExtra("discount", false);
            mPageFlag = intent.getStringExtra("bundleKeyActivityKey");
            // Only the claim entry point sets this flag; cart and buy-now launches skip the whole
            // block.
            if ("bundleKeyActivityKey".equals(mPageFlag)) {
                mClaimType = intent.getIntExtra("bundleKeyClaimTypeKey", -1);
                mSheepInfo = (SheepInfoBean) intent.getSerializableExtra("bundleKeySheepInfoKey");
                // A claim needs both a type and the sheep; without either the page closes before
                // any request is sent.
                if (mClaimType < 0 || mSheepInfo == null) {
                    finish();
                    return;
                }
                Logger.i(mClaimType == 2 ? "free claim, claim type = " + mClaimType : "pay claim, claim type = " + mClaimType);

                mDetail = new ProductsDetail(mLoading);
                mDetail.setOnShopInfoListener(this);
                JSONObject json = new JSONObject();
                try {
                    // The claim flow always loads product 9 as its single order line;
                    // getOneListener turns the reply into goods.
                    json.put("pid", "9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mDetail.getOne(json);
                // Type 1 locks the sheep on the paid-order endpoint, every other type on the
                // free-claim endpoint.
                if (mClaimType == 1) {
                    mClaim.lockSheep(getJson(), "https://203.0.113.10:8080/app/sheep_order/confirm_sheep");
                } else {
                    mClaim.lockSheep(getJson(), "https://203.0.113.10:8080/app/fic_sheep/confirm_sheep");
                }
            }
        }
        // setExpress returns at once while goods is still null, so here it only acts if goods was
        // already set.
        setExpress(tvExpressPrice, 0);

    }

    /**
     * Claim request body with credentials and the sheep id; returns null when the login has timed
     * out or a key cannot be written, and callers pass that null on unchanged.
     */
    private JSONObject getJson() {
        final String uid = FreeSheep.getInstance().getUserId_2();
        final String token = FreeSheep.getInstance().getToken();
        JSONObject json;
        if (Utils.loginTimeOut(uid, token, this)) {
            return null;
        } else {
            json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
                json.put("sheep_id", mSheepInfo.getId());
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
        }
        return json;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Without a coupon extra the previous choice is kept, so its label and the prices
            // below are redrawn again.
            mCoupon = intent.hasExtra("couponInfoKey") ? (CouponResult.CouponInfo) intent.getSerializableExtra("couponInfoKey") : mCoupon;
            if (mCoupon != null) {
                if (GET_PRODUCT.equals(mCoupon.getType())) {
                    mCouponType.setText("兑换" + mCoupon.getProducts());
                } else if (FULL_REDUCTION_C.equals(mCoupon.getType())) {
                    mCouponType.setText("满" + mCoupon.getFullPrice() + "减" + mCoupon.getPrice());
                } else if (NOW_C.equals(mCoupon.getType())) {
                    mCouponType.setText("优惠" + mCoupon.getPrice());
                }
                // Redrawing shows the discount at once: with getPrice at 150 and a type "2" coupon
                // worth 30, both price rows read 120.00.
                final float p = Utils.parseFloat(String.valueOf(getPrice()));
                setPrice(tvPriceYUAN, tvPriceFEN, (int) (p * 100));
                setPrice(tvTotalYUAN, tvTotalFEN, (int) (p * 100));
            }
            final Bundle bundle = intent.getExtras();
            // A coupon intent never touches the address; any other bundle is read as an address
            // result, and a missing ADDRESS extra leaves mAddressInfo null.
            if (bundle != null && !bundle.containsKey("couponInfoKey")) {
                mAddressInfo = (AddressInfoBean) bundle.getSerializable("ADDRESS");
                final String pageFlag = bundle.getString("bundleKeyAddressAddKey");
                mAddFlag = bundle.getString("bundleKeyAddAddressKey");
                // The list is refetched only after adding an address; a plain pick keeps the bean
                // that came with the intent.
                if ("addressAddBack".equals(pageFlag)
                        || "bundleKeyAddAddressKey".equals(mAddFlag)) {
                    initAddress();
                }
            }
        }
        // Freight, hint and totals are recomputed after either change.
        setExpress(tvExpressPrice, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Addresses are reloaded each time the page becomes visible, so edits made on the address
        // pages show up here.
        initAddress();
    }

    /**
     * The activity re-registers on the shared Address instance before each fetch so the result is
     * delivered to this page.
     */
    private void initAddress() {
        mAddress = Address.getInstance();
        mAddress.setOnGetAddressInfoListener(this);
        getAddressList(true);
    }

    /**
     * Sends uid and token to fetch the address list; when the login has timed out nothing is sent
     * and the address views stay as they are.
     */
    private void getAddressList(boolean isShowLoading) {
        final String uid = FreeSheep.getInstance().getUserId_2();
        final String token = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(uid, token, this)) {
            JSONObject json;
            json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAddress.getAddressInfo(mLoading, json, isShowLoading);
        }
    }


    @Override
    protected void initView() {
        mBackImg = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        lvTrolley = (ListView) findViewById(R.id.products_order_list_view);
        tvTotalYUAN = (TextView) findViewById(R.id.tv_total_yuan);
        tvTotalFEN = (TextView) findViewById(R.id.tv_total_fen);
        vSubmit = (TextView) findViewById(R.id.products_order_submit_tv);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        vSubmit.setOnClickListener(this);
        mTitle.setText("确认订单");
        // Any claim type above zero relabels the submit button; type 0 and normal purchases keep
        // the layout text.
        if (mClaimType > 0) {
            vSubmit.setText("立即认领");
        }
        initHeaderFooter();
    }

    private void initHeaderFooter() {
        //header setting
        final LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated against the ListView without attaching, so list layout params apply and the
        // view can be added later as a header.
        headerView = li.inflate(R.layout.header_order, lvTrolley, false);
        tvName = (TextView) headerView.findViewById(R.id.tv_name);
        tvPhone = (TextView) headerView.findViewById(R.id.tv_phone);
        tvLocation = (TextView) headerView.findViewById(R.id.tv_address);
        vAddAddress = headerView.findViewById(R.id.tv_add_address);
        vHaveAddress = headerView.findViewById(R.id.ly_location);

        //footer setting
        footerView = li.inflate(R.layout.footer_order, lvTrolley, false);
        tvExpressWay = (TextView) footerView.findViewById(R.id.tv_way);
        tvExpressPrice = (TextView) footerView.findViewById(R.id.tv_express);
        etMessage = (EditText) footerView.findViewById(R.id.et_message);
        tvCount = (TextView) footerView.findViewById(R.id.tv_total_count);
        tvPriceYUAN = (TextView) footerView.findViewById(R.id.tv_pay_yuan);
        tvPriceFEN = (TextView) footerView.findViewById(R.id.tv_pay_fen);
        mCouponType = (TextView) footerView.findViewById(R.id.tv_coupon_type);
        mCouponLayout = (LinearLayout) footerView.findViewById(R.id.product_order_coupon_layout);
        mExpressTipTv = (TextView) footerView.findViewById(R.id.tv_express_info);
        // Hidden until setExpress decides a free-shipping hint is needed.
        mExpressTipTv.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.setOnClickListener(this);
        vAddAddress.setOnClickListener(this);
        vHaveAddress.setOnClickListener(this);
        tvExpressWay.setText(getResources().getText(R.string.express_express));
        // No "one" extra means cart checkout, with goods and totals taken from the cart; otherwise
        // the single GoodsInfo from the intent forms the order.
        if (getIntent().getSerializableExtra("one") == null) {
            goods = ShoppingCart.getInstance(mLoading).getGoodsList();
            setPrice(tvPriceYUAN, tvPriceFEN, (int) (ShoppingCart.getInstance(mLoading).getTotalPrice() * 100));
            setPrice(tvTotalYUAN, tvTotalFEN, (int) (ShoppingCart.getInstance(mLoading).getTotalPrice() * 100));
            tvCount.setText("共" + ShoppingCart.getInstance(mLoading).getGoodsCount() + "件商品 小计：");
        } else {
            isOne = true;
            goods = new Vector<>();
            goods.add((GoodsInfo) getIntent().getSerializableExtra("one"));
            setPrice(tvPriceYUAN, tvPriceFEN, (int) (goods.get(0).getPrice() * goods.get(0).getBuyNum() * 100));
            setPrice(tvTotalYUAN, tvTotalFEN, (int) (goods.get(0).getPrice() * goods.get(0).getBuyNum() * 100));
            tvCount.setText("共1件商品 小计：");
        }
        // In the claim flow the list is built later, in getOneListener, once the product details
        // arrive.
        if (mSheepInfo == null) {
            setList();
        }
        mCouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coupons are refused for every claim except the paid one; normal purchases (-1)
                // may open the coupon page.
                if (mClaimType >= 0 && mClaimType != 1) {
                    ToastUtils.makeText(FreeSheep.getInstance(), "免费领羊时不可使用优惠券", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(ProductsOrderActivity.this, CouponActivity.class);
                    // The coupon page gets the goods subtotal without freight and the item ids
                    // joined by commas, for example items 4 and 7 give "4,7".
                    float p = 0;
                    for (int i = 0; i < goods.size(); i++) {
                        final int buyNum = goods.get(i).getBuyNum();
                        final float unitPrice = goods.get(i).getPrice();
                        p += unitPrice * buyNum;
                    }
                    StringBuilder goodId = new StringBuilder();
                    for (int i = 0; i < goods.size(); i++) {
                        if (i == 0) {
                            goodId.append(goods.get(i).getId());
                        } else {
                            goodId.append("," + goods.get(i).getId());
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("bundleKeyActivityKey", "productOrderPage");
                    bundle.putFloat("total_p", p);
                    bundle.putString("good_id", goodId.toString());
                    StartActivityUtils.startActivity(ProductsOrderActivity.this, CouponActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            }
        });
    }


    private void setList() {
        Logger.i(ShoppingCart.getInstance(mLoading).getGoodsCount() + "");
        // The adapter reports each quantity step through countChange(position, delta).
        adapter = new OrderAdapter(this, goods, isOne, mClaimType) {
            @Override
            public void countChange(int po, int how) {
                // Cart mode changes the quantity on the cart's own entry at that position and
                // reads total and count back from the cart; buy-now mode edits the single local
                // item, and the count shown is its quantity.
                if (!ProductsOrderActivity.this.isOne) {
                    ShoppingCart.getInstance(mLoading).getGoodsList().get(po).setBuyNum(ShoppingCart.getInstance(mLoading).getGoodsList().get(po).getBuyNum() + how);
                    setPrice(tvPriceYUAN, tvPriceFEN, (int) (ShoppingCart.getInstance(mLoading).getTotalPrice() * 100));
                    setPrice(tvTotalYUAN, tvTotalFEN, (int) (ShoppingCart.getInstance(mLoading).getTotalPrice() * 100));
                    tvCount.setText("共" + ShoppingCart.getInstance(mLoading).getGoodsCount() + "件商品 小计：");
                } else {
                    final Vector<GoodsInfo> goods = ProductsOrderActivity.this.goods;
                    goods.get(0).setBuyNum(goods.get(0).getBuyNum() + how);
                    setPrice(tvPriceYUAN, tvPriceFEN, (int) (goods.get(0).getPrice() * 100 * goods.get(0).getBuyNum()));
                    setPrice(tvTotalYUAN, tvTotalFEN, (int) (goods.get(0).getPrice() * 100 * goods.get(0).getBuyNum()));
                    tvCount.setText("共" + goods.get(0).getBuyNum() + "件商品 小计：");
                }
                // Each quantity change re-evaluates free shipping, which also refreshes the price
                // rows.
                setExpress(tvExpressPrice, 0);
            }
        };
        // Header and footer are added before setAdapter, which older ListView versions require;
        // the address and price views become visible only once this runs.
        lvTrolley.addHeaderView(headerView);
        lvTrolley.addFooterView(footerView);
        lvTrolley.setAdapter(adapter);
        setExpress(tvExpressPrice, 0);
    }

    // 显示的始终是扣除优惠后的实付金额
    private void setPrice(TextView tvYUAN, TextView tvFEN, int cents) {
        // The shown value comes from getPayPrice scaled to cents and truncated: 20.5 becomes 2050,
        // shown as "20." and "50"; a whole 12 becomes 1200 and the fen part is padded to "00".
        final float price = getPayPrice() * 100;
        final int m = (int) price % 100;
        tvYUAN.setText((int) price / 100 + ".");
        tvFEN.setText((m < 10 ? "0" : "") + m);
    }

    private void setExpress(TextView tvExpress, int express) {
        // Nothing can be priced until goods exists.
        if (null == goods) {
            return;
        }
        // For normal purchases getPrice already contains the current mFreight, so it is taken off
        // to judge the goods alone: goods 150 plus freight 20 gives 170, minus 20 is 150.
        final float price = getPrice() - (mClaimType < 0 ? mFreight : 0);// 只按商品金额判断包邮
        // Because getPrice reads mFreight, this assignment also changes the order total that later
        // price rows show.
        if (price >= FREE_EXPRESS_PRICE) {
            mFreight = 0;
        } else {
            mFreight = DEFAULT_EXPRESS;
        }

        // Any claim ships free and never shows the hint.
        if (mClaimType >= 0) {
            mExpressTipTv.setVisibility(View.GONE);
            mFreight = 0;
        }

        // The hint names the missing amount; goods of 150 show 49 more to reach free shipping.
        if ((FREE_EXPRESS_PRICE - price) > 0 && mClaimType < 0) {
            mExpressTipTv.setVisibility(View.VISIBLE);
            mExpressTipTv.setText("滿199包郵，在购买" + (FREE_EXPRESS_PRICE - price) + "元的东西就可以包邮。");
        } else {
            mExpressTipTv.setVisibility(View.GONE);
        }

        tvExpress.setText(price >= FREE_EXPRESS_PRICE ? "：" + this.getResources().getString(R.string.free_express) :
                " " + this.getResources().getString(R.string.sign_YUAN) + DEFAULT_EXPRESS);

        if (mClaimType >= 0) {
            tvExpress.setText("：" + this.getResources().getString(R.string.free_express));
        }
        if (mClaimType != 1) {// 非付费认领时刷新价格显示
            setPrice(tvPriceYUAN, tvPriceFEN, (int) getPrice());
            setPrice(tvTotalYUAN, tvTotalFEN, (int) (goods.get(0).getPrice() * 100 * goods.get(0).getBuyNum()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.no_bar_title_back_layout:
                finish();
                break;
            // Opens the address list, passing the current address when one is selected.
            case R.id.ly_location: {
                Bundle bundle = null;
                if (mAddressInfo != null) {
                    bundle = new Bundle();
                    bundle.putSerializable("bundleKeyAddressVerifyKey", mAddressInfo);
                }
                StartActivityUtils.startActivity(ProductsOrderActivity.this, AddressActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case R.id.tv_add_address: {
                Bundle addBundle = new Bundle();
                // Only when the account had no addresses does the request carry the flag that
                // later makes the first returned address the selection.
                if (mIsAddAddress) {
                    addBundle.putString("bundleKeyAddAddressKey", "bundleKeyAddAddressKey");
                }
                StartActivityUtils.startActivity(ProductsOrderActivity.this, AddressActivity.class, addBundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case R.id.products_order_submit_tv:
                // Submitting needs a selected address and at least one item; without an address
                // the user is asked to fill one in.
                if (mAddressInfo != null) {
                    if (null != goods && goods.size() > 0) {
                        // 认领羊时直接提交，购买商品时先查询库存
                        if (mClaimType >= 0) {
                            doSubmit();
                        } else {
                            // Purchases check stock of the first item only; getInventorySuccess
                            // calls doSubmit when the quantity fits.
                            getInventory(goods.get(0).getId());
                        }
                    }
                } else {
                    ToastUtils.makeText(FreeSheep.getInstance(), "请填写收货地址", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }


    // 获取库存
    private void getInventory(String pid) {
        // uid and token only feed the timeout check; the stock request carries just the product
        // id.
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(uid, token, this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("pid", pid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mInventory.sendRequest(json);
        }
    }

    private void doSubmit() {
        // Claims come first, then buy-now, then cart checkout; in the purchase branches a
        // timed-out login sends nothing.
        if (mSheepInfo != null) {
            if (mClaimType == 1) {
                JSONObject json = getPutOrderJson();
                mClaim.sheepPutOrder(json);
            } else {
                JSONObject json = getJson();
                mClaim.freeSheepClaim(json);
            }
        } else if (isOne) {// 立即购买
            final String uid = FreeSheep.getInstance().getUserId_2();
            final String token = FreeSheep.getInstance().getToken();
            if (!Utils.loginTimeOut(uid, token, this)) {
                JSONObject json = getNoCarJson(uid, token);
                mSubmit.submitNoCarOrder(json);
            }
        } else {
            final String uid = FreeSheep.getInstance().getUserId_2();
            final String token = FreeSheep.getInstance().getToken();
            if (!Utils.loginTimeOut(uid, token, this)) {
                JSONObject json = getCartOrderJson(getCIdArray(), uid, token);
                mSubmit.submitOrder(json);
            }
        }
    }

    private JSONObject getPutOrderJson() {
        // Extends the claim body with the first item's price and, when an address is selected,
        // recipient name, phone and address.
        JSONObject json = getJson();
        if (json == null) {
            return null;
        }
        try {
            if (goods != null && goods.size() > 0) {
                json.put("price", goods.get(0).getPrice());
            }
            if (mAddressInfo != null) {
                StringBuilder builder = new StringBuilder();
                // Address parts are joined without separators, the same string the header shows.
                builder.append(mAddressInfo.getProvince())
                        .append(mAddressInfo.getCity())
                        .append(mAddressInfo.getCounty())
                        .append(mAddressInfo.getDetail());
                json.put("address", builder.toString());
                json.put("name", mAddressInfo.getName());
                json.put("phone", mAddressInfo.getPhone());
                final String remark = etMessage.getText().toString();
                // The remark key is left out when the message box is empty.
                if (!TextUtils.isEmpty(remark)) {
                    json.put("remark", remark);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    private JSONObject getCartOrderJson(JSONArray cidArr, String uid, String token) {
        // Cart checkout body: the amount is getPrice, which includes freight but not the coupon
        // discount, and the remark is always sent, empty when blank; mAddressInfo must be non-null
        // here.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
            json.put("cid", cidArr);
            final String aid = mAddressInfo.getId();
            json.put("aid", aid);
            final String price = String.valueOf(getPrice());
            json.put("amount", price);
            String remark = etMessage.getText().toString();
            remark = TextUtils.isEmpty(remark) ? "" : remark;
            json.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 立即购买（不经过购物车）的下单参数
     */
    private JSONObject getNoCarJson(String uid, String token) {
        // Same fields as the cart body, but names the product and quantity directly instead of
        // cart ids.
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
            json.put("pid", goods.get(0).getId());
            json.put("buynum", goods.get(0).getBuyNum());
            final String aid = mAddressInfo.getId();
            json.put("aid", aid);
            final String price = String.valueOf(getPrice());
            json.put("amount", price);
            String remark = etMessage.getText().toString();
            remark = TextUtils.isEmpty(remark) ? "" : remark;
            json.put("remark", remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void putShoppingCart() {
        // Adds the single item to the cart; addCartInfoSuccess then submits a cart order for the
        // returned cid.
        mShoppingCart.addShoppingCart(this, goods.get(0));
    }

    private JSONArray getCIdArray() {
        // Each item's cart id in list order; an empty array when goods is null.
        JSONArray arr = new JSONArray();
        if (goods != null) {
            for (int i = 0; i < goods.size(); i++) {
                final GoodsInfo info = goods.get(i);
                arr.put(info.getCid());
            }
        }
        return arr;
    }

    private float getPrice() {
        if (goods == null) {
            return 0;
        }
        // Sums unit price times quantity, e.g. 50×2 + 30×1 = 130; a normal purchase adds mFreight
        // (130 + 20 = 150), a paid claim uses the first unit price alone, and other claim types
        // return the plain sum.
        float pr = 0f;

        for (int i = 0; i < goods.size(); i++) {
            float p = goods.get(i).getPrice();
            int c = goods.get(i).getBuyNum();
            pr += c * p;
        }

        if (mClaimType < 0 || mClaimType == 1) {
            if (mClaimType == 1) {
                pr = goods.get(0).getPrice();
            } else {
                pr += mFreight;
            }
        }
        return pr;
    }

    /**
     * 提交订单的结果，成功时跳转到确认订单页，失败时提示
     */
    @Override
    public void submitOrderListener(String order, String state) {
        // Success needs state "1" and a non-empty order number; the price passed on is
        // getPayPrice, so the coupon is already deducted, and the first item's title names the
        // whole order.
        if ("1".equals(state) && !TextUtils.isEmpty(order)) {
            final Bundle bundle = new Bundle();
            final String price = String.valueOf(getPayPrice());
            bundle.putString("bundle_submit_order_num", order);
            bundle.putString("bundle_submit_order_price", price);
            bundle.putString("bundle_submit_order_goods_name", goods.get(0).getGoodsTitle());
            bundle.putSerializable(ConfirmOrderActivity.USE_COUPON, mCoupon);
            StartActivityUtils.startActivity(this, ConfirmOrderActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), "获取订单失败，请重试", Toast.LENGTH_LONG).show();
        }
    }

    private float getPayPrice() {
        if (goods == null) {
            return 0;
        }
        final float price = getPrice();
        float discount = 0f;

        if (mCoupon != null) {
            // Full-reduction and discount coupons subtract their face value, which must be an
            // integer string because Long.parseLong throws NumberFormatException otherwise; an
            // exchange coupon subtracts the unit price of the matching item, the last match if
            // several. Example: 150 with a "3" coupon of "10" gives 140.
            switch (mCoupon.getType()) {
                case FULL_REDUCTION_C:
                    discount = Long.parseLong(mCoupon.getPrice());
                    break;
                case NOW_C:
                    discount = Long.parseLong(mCoupon.getPrice());
                    break;
                case GET_PRODUCT:
                    for (int i = 0; i < goods.size(); i++) {
                        if (mCoupon.getProductId().equals(goods.get(i).getId())) {
                            discount = goods.get(i).getPrice();
                        }
                    }
                    break;
            }
        }
        return price - discount;
    }

    @Override
    public void addCartInfoSuccess(String cid) {
        Logger.i(cid);

        final String uid = FreeSheep.getInstance().getUserId_2();
        final String token = FreeSheep.getInstance().getToken();
        // Submits a cart order holding only the newly added cart id; nothing is sent when the
        // login has timed out.
        if (!Utils.loginTimeOut(uid, token, this)) {
            JSONArray arr = new JSONArray();
            arr.put(cid);
            JSONObject json = getCartOrderJson(arr, uid, token);
            mSubmit.submitOrder(json);
        }
    }

    @Override
    public void addCartInfoFailed() {

    }

    @Override
    public void getAddressInfoListener(Vector<AddressInfoBean> dataList) {
        // The fetched list is stored on the shared Address instance before one is chosen.
        Address.getInstance().setAddressList(dataList);
        if (dataList != null && dataList.size() > 0) {
            mIsAddAddress = false;
        } else {
            mIsAddAddress = true;
        }
        // After adding an address, the first entry of the new list becomes the selection.
        if ("bundleKeyAddAddressKey".equals(mAddFlag)) {
            if (dataList != null && dataList.size() > 0) {
                mAddressInfo = dataList.get(0);
            }
        }
        // With nothing selected, the default address is tried; the add prompt is shown first and
        // swapped out below if a default exists.
        if (mAddressInfo == null) {
            mAddressInfo = Address.getInstance().getDefaultAddress();
            vHaveAddress.setVisibility(View.GONE);
            vAddAddress.setVisibility(View.VISIBLE);
        }
        if (mAddressInfo != null) {
            vAddAddress.setVisibility(View.GONE);
            vHaveAddress.setVisibility(View.VISIBLE);
            tvName.setText(mAddressInfo.getName());
            tvPhone.setText(mAddressInfo.getPhone());
            StringBuilder builder = new StringBuilder();
            builder.append(mAddressInfo.getProvince())
                    .append(mAddressInfo.getCity())
                    .append(mAddressInfo.getCounty())
                    .append(mAddressInfo.getDetail());
            tvLocation.setText(builder.toString());
            // The submit button colour shows whether an address is present; onClick checks
            // mAddressInfo itself.
            vSubmit.setBackgroundResource(R.color.colorMain);
            Logger.i("选中的IP地址: %s", mAddressInfo.toString());
        } else {
            ToastUtils.makeText(this, "当前没有默认地址", Toast.LENGTH_LONG);
            vSubmit.setBackgroundResource(R.drawable.background_submit_gray);
            vAddAddress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void closeRefresh() {

    }

    @Override
    public void getOneListener(Product product) {
        // Claim flow: goods is replaced by one item holding the product's image, title and price,
        // the price divided by 100 before storing.
        isOne = true;
        goods = new Vector<>();
        GoodsInfo goodsInfo = new GoodsInfo();
        goodsInfo.setGoodsImgUrl(product.getImage());
        goodsInfo.setPrice(product.getPrice() / 100);
        goodsInfo.setGoodsTitle(product.getTitle());
        goods.add(goodsInfo);
        if (mClaimType == 2) {
            setPrice(tvPriceYUAN, tvPriceFEN, 0);
            setPrice(tvTotalYUAN, tvTotalFEN, 0);
        } else {
            setPrice(tvPriceYUAN, tvPriceFEN, (int) (goods.get(0).getPrice() * 100));
            setPrice(tvTotalYUAN, tvTotalFEN, (int) (goods.get(0).getPrice() * 100));
        }
        // setExpress prices the new item first, then setList builds the list with header and
        // footer.
        setExpress(tvExpressPrice, 0);
        tvCount.setText("共1件商品 小计：");
        setList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean stop_back = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back while a request shows the loading dialog closes it and cancels the claim
            // request instead of leaving the page.
            if (mLoading.isShow()) {
                mLoading.dismiss();
                mClaim.cancelReq();
                stop_back = true;
            }
        }
        return stop_back ? stop_back : super.onKeyDown(keyCode, event);
    }

    @Override
    public void closePage() {
        finish();
    }

    @Override
    public void claimSuccess() {
        // The hint dialog is built once and reused; registering this activity is what routes its
        // confirmation to makeSure.
        if (mHintDialog == null) {
            mHintDialog = new HintDialog(this);
            mHintDialog.setHintDialogListener(this);
        }
        mHintDialog.show("认领成功", "恭喜您，拥有了自己的小羊，您可以在\"我的小羊\"中查看您的小羊信息");
    }

    @Override
    public void orderCreateSuccess(String orderId, String orderNum) {
        // Paid-claim order created: ConfirmOrderActivity gets the first item's undiscounted price,
        // the order id and number, the sheep id and the "putOrder" flag.
        Bundle bundle = new Bundle();
        String price = "" + goods.get(0).getPrice();
        Logger.i("price = " + price);
        bundle.putString("bundle_submit_order_num", orderNum);
        bundle.putString("bundle_submit_order_price", price);
        bundle.putString("bundle_submit_order_ID", orderId);
        bundle.putString("bundleKeySheepIdKey", "" + mSheepInfo.getId());
        bundle.putString("bundle_submit_order_goods_name", FreeSheep.getInstance().getUserId_2() + " 认领羊");
        bundle.putString("bundleKeyActivityKey", "putOrder");
        StartActivityUtils.startActivity(this, ConfirmOrderActivity.class, bundle,
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the shared loading dialog and cancels pending claim requests when the page is
        // destroyed.
        if (mLoading != null) {
            mLoading.cancel();
        }
        if (mClaim != null) {
            mClaim.cancelReq();
        }
    }

    @Override
    public void makeSure() {
        // NEW_TASK with CLEAR_TASK starts MainActivity as the only activity of a fresh task;
        // mHintDialog is set because this callback is only registered in claimSuccess.
        StartActivityUtils.startActivity(this, MainActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mHintDialog.dismiss();
        FreeSheep.setFirst(true);
        finish();
    }

    @Override
    public void getInventorySuccess(int inventory) {
        // Stock of zero or less means sold out; otherwise the first item's quantity must not
        // exceed stock, so 5 wanted with 3 left is refused while 3 with 3 is submitted.
        if (inventory <= 0) {
            ToastUtils.makeText(this, "该商品已售空", Toast.LENGTH_SHORT).show();
        } else if ((goods != null & goods.size() > 0) && goods.get(0).getBuyNum() > inventory) {
            ToastUtils.makeText(this, "购买数量大于库存量", Toast.LENGTH_SHORT).show();
        } else {
            doSubmit();
        }
    }

    /**
     * 付款成功后返回
     */
    private void submitBack(boolean success) {
        // Opens the purchase-success page only when success is true.
        if (success) {
            Intent intentSuccess = new Intent(ProductsOrderActivity.this, BuySuccessActivity.class);
            startActivity(intentSuccess);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a closed page in memory; once it
     * has been collected, get() returns null and the message is skipped.
     */
    static class OrderHandler extends Handler {

        WeakReference<ProductsOrderActivity> thisActivity;

        OrderHandler(ProductsOrderActivity that) {
            thisActivity = new WeakReference<>(that);
        }

        @Override
        public void handleMessage(Message msg) {
            ProductsOrderActivity activity = thisActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created in create() with the no-argument Handler constructor, so it is bound to the Looper
     * of the thread running create().
     */
    private OrderHandler handler;


}
