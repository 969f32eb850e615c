/*
 * Shows the goods list in a RecyclerView and lets the user switch between a two-column grid and a
 * single list, re-sort, filter by keyword and pull to refresh. Each of these ends in getData.
 * getData posts the paging, filter and sort fields through Shop, and for a logged-in user also
 * asks Home for claim status. Shop calls back into getShopListListener, which refills the products
 * list in place; the adapter holds that same list and is told to redraw. The sort label and the
 * layout toggle exist twice, once in the list header and once in the fragment layout, and both
 * copies are wired to the same handlers.
 */
package com.quavovik.yydy.fragment.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.claim.ClaimActivity;
import com.quavovik.yydy.activity.shop.OB;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.activity.shoppingcart.ShoppingCartActivity;
import com.quavovik.yydy.adapter.CustemSpinerAdapter;
import com.quavovik.yydy.adapter.ShopAdapter;
import com.quavovik.yydy.adapter.SortPopupAdapter;
import com.quavovik.yydy.bean.CustemObject;
import com.quavovik.yydy.bean.HomeActivityBean;
import com.quavovik.yydy.bean.HomeInfoBean;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.fragment.BaseFragment;
import com.quavovik.yydy.fragment.homePage.Home;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.ShopSelectPopup;
import com.quavovik.yydy.views.ShopSortPopup;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends BaseFragment implements View.OnClickListener, SortPopupAdapter.IOnItemSelectListener,
        Shop.OnShopListListener, Home.HomeInfoListener, OnLoadingListener {

    private View view;
    private SwipeRefreshLayout srlProducts;
    private RecyclerView recProducts;
    private ShopAdapter adapter;
    /**
     * Shared with ShopAdapter, which is built on this instance, so every change is made in place
     * and followed by notifyDataSetChanged.
     */
    private ArrayList<Product> products = new ArrayList<>();
    /**
     * Blocks a second pull-to-refresh while one is loading. getShopListListener clears it.
     */
    private boolean isRefresh = false;
    /**
     * True means grid mode (glm with TYPE_SQRT). False means list mode (llm with TYPE_LIST).
     */
    private boolean isShowSqrt = true;
    private int tempPos;
    GridLayoutManager glm;
    LinearLayoutManager llm;

    private TextView tvSpanner;//价格排序-布局中
    String[] spingarr;
    private SortPopupAdapter mAdapter;
    private List<CustemObject> nameList = new ArrayList<>();
    private ShopSortPopup mPop;

    private ImageView ivSqrt;//平铺、单列图标-头部
    private ImageView ivSqrt2;//平铺、单列图标-悬浮

    private View tvSelect;//悬浮搜索
    private ShopSelectPopup sPop;

    /**
     * Page index sent as "curr". The pull-to-refresh handler resets it to 0.
     */
    private int curr = 0;
    /**
     * Index of the sort option last applied. onItemClick compares against it so that choosing the
     * current option triggers no reload.
     */
    private int orderBy = 0;
    private DialogLoadingDialog mLoading;
    private Shop mShop;
    private Home mHome;
    /**
     * Passed to ClaimActivity. It stays 0 until onHomeInfoListener sets it to 1 or
     * onIsClaimSheepListener sets it to 2, each on an "1" answer.
     */
    private int mClaimStatus = 0;


    private boolean isFirst = true;//第一次初始化数据

    private ImageView mCartImg;
    private EditText etSelect;
    private Banner mBanner;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_shop, container, false);
        mLoading = new DialogLoadingDialog(mActivity);
        mShop = new Shop(mLoading);
        mShop.setOnShopInfoListener(this);
        mHome=new Home();
        mHome.setOnLoadingListener(this);
        mHome.setOnHomeInfoListener(this);

        initView();
        // Loads the first page, with no filter and no sort, as soon as the views exist.
        getData(curr, null, null, null);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment becomes visible it reloads the current page, unless
        // FreeSheep.isFirst() reports true. This call can come before onCreateView, which is why
        // getData creates Shop and Home itself when they are missing.
        if (isVisibleToUser && !FreeSheep.isFirst()) {
            this.getData(curr, null, null, null);
        }
    }

    private void initView() {

        srlProducts = (SwipeRefreshLayout) view.findViewById(R.id.sv_shop);

        mCartImg=(ImageView)view.findViewById(R.id.id_title_left_btn);
        mCartImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, ShoppingCartActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        SwipeRefreshLayout.OnRefreshListener listener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {//这个化是下拉刷新
                if (!isRefresh) {
                    isRefresh = true;
                    curr = 0;
                    getData(curr, null, null, null);
                }
            }
        };
        srlProducts.setOnRefreshListener(listener);
        Utils.setRefreshViewColor(srlProducts);
        // Order matters here. initList creates the adapter and, through setHeaderView, the header
        // views, including tvSpannerH, which onItemClick later sets. initSpanner then builds the
        // sort popup that both labels open.
        initList();
        initSpanner();
        initSelect();
    }

    private TextView tvSpannerH;//价格排序-头部
    private ImageView ivTestHeader;
    private View vSelect;
    private LinearLayout mClaimLayout;
    private View tvSelectH;
    private View toBeAGoatherd;

    /**
     * Inflates the header with recProducts as parent, but without attaching it, so it gets the
     * list's layout params. It wires the header's claim, product, layout-toggle, sort and filter
     * controls, then hands the header to the adapter. The adapter must already exist when this
     * runs.
     */
    private void setHeaderView() {
        View header = LayoutInflater.from(mActivity).inflate(R.layout.header_shop2,
                recProducts, false);
        ivTestHeader = (ImageView) header.findViewById(R.id.iv_header);
        //成为牧羊人
        mClaimLayout = (LinearLayout)header.findViewById(R.id.shop_page_claim_layout);
        mClaimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle=new Bundle();
                // Tells ClaimActivity the claim status collected from the Home callbacks, 0, 1 or
                // 2, along with type 1.
                bundle.putInt("bundleKeyClaimFlagKey",mClaimStatus);
                bundle.putInt("bundleKeyClaimTypeKey",1);
                StartActivityUtils.startActivity(mActivity,ClaimActivity.class,bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        ImageLoader.getInstance().displayImage("http://cdn.example/product/9-1.JPG", ivTestHeader);

        toBeAGoatherd = header.findViewById(R.id.v_to_be_a_goatherd);

        // Goes to the same onClick as the layout toggles, where its id opens the fixed product
        // "9".
        toBeAGoatherd.setOnClickListener(ShopFragment.this);
        ivSqrt = (ImageView) header.findViewById(R.id.switch_sqrt);
        ivSqrt.setOnClickListener(this);//平铺、单列切换

        tvSpannerH = (TextView) header.findViewById(R.id.tv_spinner);
        tvSpannerH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinWindow(tvSpannerH);
            }
        });
        tvSelectH = header.findViewById(R.id.ly_select);
        tvSelectH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectWindow(tvSelectH);
            }
        });

        adapter.setHeaderView(header);

    }

    private void initList() {
        recProducts = (RecyclerView) view.findViewById(R.id.rec_shop);
        final int spanCount = 2;
        glm = new GridLayoutManager(mActivity, spanCount);
        llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);

        // Starts in grid mode to match isShowSqrt being true and the adapter type set below.
        recProducts.setLayoutManager(glm);//分割为两份
        recProducts.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShopAdapter(mActivity, products);
        adapter.setType(ShopAdapter.TYPE_SQRT);
        setHeaderView();
        recProducts.setAdapter(adapter);
        adapter.setOnItemClickListener(new ShopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Product product) {
                Intent intent = new Intent(mActivity, ProductsDetailActivity.class);
                // Looks up the id by position in the shared products list, not from the Product
                // the adapter passes in.
                intent.putExtra("pid", products.get(position).getId());
                startActivity(intent);
            }
        });
        // the header (view type 0) spans the full row
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == ShopAdapter.TYPE_HEADER ? glm.getSpanCount() : 1;
            }
        });
    }

    private void initSpanner() {
        tvSpanner = (TextView) view.findViewById(R.id.tv_spinner);
        tvSpanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinWindow(tvSpanner);
            }
        });
        tvSelect = view.findViewById(R.id.ly_select);
        tvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectWindow(tvSelect);
            }
        });
        // Each string in the spingarr resource becomes one sort option. Its index is the pos that
        // onItemClick receives, so the array order must match the cases there.
        spingarr = getResources().getStringArray(R.array.spingarr);
        for (int i = 0; i < spingarr.length; i++) {
            CustemObject object = new CustemObject();
            object.data = spingarr[i];
            nameList.add(object);
        }

        mAdapter = new CustemSpinerAdapter(mActivity);
        mAdapter.refreshData(nameList, 0);
        //创建排序弹窗
        mPop = new ShopSortPopup(mActivity);
        mPop.setAdatper(mAdapter);
        mPop.setItemListener(this);

        // The floating copy of the layout toggle. It has the same id as the header's ivSqrt, so
        // onClick handles both the same way.
        ivSqrt2 = (ImageView) view.findViewById(R.id.switch_sqrt);
        ivSqrt2.setOnClickListener(this);
    }

    private void initSelect() {
        sPop = new ShopSelectPopup(mActivity);
        sPop.setOnOKListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectLike = sPop.getLike();
                Logger.i("like==>" + selectLike);
                // The request is sent before the list is cleared. Its result comes back later
                // through getShopListListener, so the old items still disappear before the new
                // ones arrive.
                getData(curr, selectLike, null, null);
                products.clear();
                adapter.notifyDataSetChanged();
                sPop.dismiss();
            }
        });
    }

    private String selectLike;

    /**
     * With no network, only a toast is shown and nothing is requested. Otherwise "curr" is always
     * sent; "like" and "o" are added only when non-empty, and "ob" only when not null. For
     * example, sort option 3 sends curr, o="count" and ob="ASC".
     */
    private void getData(int curr, String like, String o, OB ob) {
        if (mShop == null) {
            mLoading = new DialogLoadingDialog(mActivity);
            mShop = new Shop(mLoading);
            mShop.setOnShopInfoListener(this);
            mHome=new Home();
            mHome.setOnLoadingListener(this);
            mHome.setOnHomeInfoListener(this);
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT).show();
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("curr", curr);
                if (like != null && !like.isEmpty()) {
                    object.put("like", like);
                }
                if (o != null && !o.isEmpty()) {
                    object.put("o", o);
                }
                if (ob != null) {
                    object.put("ob", ob.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object == null) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            } else {
                mShop.getShopList(object);
            }

            //获取是否成为牧羊人
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            // Claim status is fetched only when loginTimeOut returns false for the stored user id
            // and token. Its result comes back through onHomeInfoListener and
            // onIsClaimSheepListener.
            if (!Utils.loginTimeOut(uid,token,mActivity)) {//已经登录
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put("user_id", uid);
                    jObj.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //网络获取是否成为牧羊人
                mHome.getHomeInfo(jObj, mActivity);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_to_be_a_goatherd:
                Intent intent = new Intent(mActivity, ProductsDetailActivity.class);
                intent.putExtra("pid", "9");
                startActivity(intent);
                break;
            case R.id.switch_sqrt:
                isShowSqrt = !isShowSqrt;
                // The cast works in both modes because GridLayoutManager extends
                // LinearLayoutManager. The first visible position is saved before the managers are
                // swapped, so the same item stays in view.
                tempPos = ((LinearLayoutManager) recProducts.getLayoutManager())
                        .findFirstVisibleItemPosition();

                if (isShowSqrt) {
                    adapter.setType(ShopAdapter.TYPE_SQRT);
                    recProducts.setLayoutManager(glm);
                } else {
                    adapter.setType(ShopAdapter.TYPE_LIST);
                    recProducts.setLayoutManager(llm);
                }
                recProducts.scrollToPosition(tempPos);
                // Needed because changing the adapter type changes how every row is drawn, not
                // just its position.
                adapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Both sort labels are updated, and the popup is closed, even when the same option is
        // chosen again.
        tvSpanner.setText(spingarr[pos]);
        tvSpannerH.setText(spingarr[pos]);
        mPop.dismiss();
        if (pos != orderBy) {
            // Old results are cleared before the new sorted page is requested, so stale rows never
            // show under the new label.
            products.clear();
            adapter.notifyDataSetChanged();
            switch (pos) {
                // Option 0 sends no sort fields. Options 1 and 2 send only an "ob" direction.
                // Options 3 and 4 sort by "count" ascending or descending.
                case 0:
                    getData(curr, null, null, null);
                    break;
                case 1:
                    getData(curr, null, null, OB.ASC);
                    break;
                case 2:
                    getData(curr, null, null, OB.DESC);
                    break;
                case 3:
                    getData(curr, null, "count", OB.ASC);
                    break;
                case 4:
                    getData(curr, null, "count", OB.DESC);
                    break;

            }
            orderBy = pos;
        }

    }

    private void showSpinWindow(View view) {
        // Makes the popup as wide as whichever label opened it, the header one or the floating
        // one.
        mPop.setWidth(view.getWidth());
        mPop.showAsDropDown(view);
    }

    private void showSelectWindow(View view) {
        sPop.showAsDropDown(view);
    }

    @Override
    public void getShopListListener(ArrayList<Product> productsA) {

        products.clear();
        isRefresh = false;
        srlProducts.setRefreshing(false);

        for (int i = 0; i < productsA.size(); i++) {
            if(productsA.get(i).getIs_show().equals("1")){
                products.add(productsA.get(i));
            }
        }

        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }



    @Override
    public void onHomeInfoListener(HomeInfoBean homeInfoBean) {
        //是否成为牧羊人
        String isClaim=homeInfoBean.getIsClaim();
        if("1".equals(isClaim)){
            mClaimStatus=1;
        }
        // The activity list is kept from the same response that gives the claim flag.
        mActivityList = homeInfoBean.getActivityList();
    }

    private List<HomeActivityBean> mActivityList;

    @Override
    public void onIsClaimSheepListener(String isClaim) {
        if("1".equals(isClaim)){
            mClaimStatus=2;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void show(String message) {
        super.show(message);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
