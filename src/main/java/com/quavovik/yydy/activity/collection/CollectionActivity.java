/*
 * Shows the user's favourite goods in a two-column grid with pull-to-refresh, plus an edit mode in
 * which selected items can be deleted. It owns a Collection object that runs the requests.
 * Collection calls back here to toggle the spinner, hand over the loaded list and report a
 * finished delete, which triggers a fresh load. mIsModify is the shared mode flag: the right title
 * button enters edit mode or submits the deletion, back leaves edit mode, and item taps open
 * product details only outside it. Pending requests are cancelled on back outside edit mode and on
 * destroy.
 */
package com.quavovik.yydy.activity.collection;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.adapter.CollectionAdapter;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionActivity extends BaseCompatNoTitleActivity implements  SwipeRefreshLayout.OnRefreshListener ,
		CollectionAdapter.OnItemClickListener, OnOrderCenterRefreshListener, Collection.OnGetCollectionListener{
	private SwipeRefreshLayout mRefreshLayout;
	private RecyclerView mRecyclerView;
	private TextView mTitle;
	private TextView mNoDataTv;
	private MaterialRippleLayout mBack, mRightTextLayout;
	private TextView mRightTv;
	private CollectionAdapter mAdapter;
	private Collection mCollection;
	/**
	 * The last list delivered by Collection; its indexes match adapter positions and the adapter's
	 * selection list.
	 */
	private Vector<GoodsInfo> mDataList;
	/**
	 * True while in edit mode, when the right button reads "delete" and item taps do not open
	 * details.
	 */
	private boolean mIsModify = false;

	@Override
	protected void create() {
		super.create();
		setContentView(R.layout.activity_collection);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Adds the translucent-status flag to the existing window flags instead of replacing them.
		int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		params.flags |= flagTranslucentStatus;
		window.setAttributes(params);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
		mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
		mRightTextLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
		mRightTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);
		mRightTextLayout.setVisibility(View.VISIBLE);
		mRecyclerView = (RecyclerView) findViewById(R.id.collection_recycler_view);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.collection_refresh_layout);
		mNoDataTv = (TextView) findViewById(R.id.collection_no_data_tv);
		mNoDataTv.setVisibility(View.GONE);

		mTitle.setText(R.string.mine_goods_text);
		mRightTv.setText(R.string.collection_edit);

		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
		Utils.setRefreshViewColor(mRefreshLayout);
		mAdapter = new CollectionAdapter(this);
		mRecyclerView.setAdapter(mAdapter);

		mCollection = new Collection();
		mCollection.setOnRefreshListener(this);
		mCollection.setOnGetCollectionListener(this);
		getData();
	}

	/**
	 * Sends uid and token only when Utils.loginTimeOut reports the login as still valid. Otherwise
	 * no request is made and the spinner is not started.
	 */
	private void getData(){
		String userId = FreeSheep.getInstance().getUserId_2();
		String token = FreeSheep.getInstance().getToken();
		if(!Utils.loginTimeOut(userId, token, this)){
			JSONObject json = new JSONObject();
			try {
				json.put("uid", userId);
				json.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mCollection.getCollectionInfo(json);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mRefreshLayout.setOnRefreshListener(this);
		if(mAdapter != null)
			mAdapter.setOnItemClickListener(this);
		mRightTextLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no items loaded the button does nothing. In edit mode it submits the
				// deletion; otherwise it enters edit mode and relabels itself.
				if (mDataList != null && mDataList.size() != 0) {
					if (mIsModify)
						deleteSelect();
					else {
						mIsModify = !mIsModify;
						if (mIsModify)
							mRightTv.setText(R.string.collection_delete);
						if(mAdapter != null)
							mAdapter.setModify(mIsModify);
					}
				}
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	/**
	 * Collects the fid of each selected item, sends them all in one delete request, and leaves
	 * edit mode at once without waiting for the reply. The list is refreshed when Collection
	 * reports success. Example: selection [true, false, true] puts the fids of item 2 and then
	 * item 0 into the array.
	 */
	private void deleteSelect() {
		List<Boolean> selectList = mAdapter.getSelectList();
		if (!isSelectOne(selectList))
			ToastUtils.makeText(this, R.string.collection_select_one, Toast.LENGTH_SHORT).show();
		else {
			String userId = FreeSheep.getInstance().getUserId_2();
			String token = FreeSheep.getInstance().getToken();
			if(!Utils.loginTimeOut(userId, token, this)){
				JSONObject json = new JSONObject();
				JSONArray array = new JSONArray();
				// Indexes are checked against both lists, so a selection list longer than the data
				// is tolerated.
				for (int i = selectList.size() -1; i >= 0; i--){
					if(i < selectList.size()){
						boolean select = selectList.get(i);
						if (select) {
							if (i < mDataList.size()) {
								GoodsInfo goodsInfo = mDataList.get(i);
								String fid = goodsInfo.getFid();
								array.put(fid);
							}
						}
					}
				}
				try {
					json.put("uid", userId);
					json.put("token", token);
					json.put("fid", array);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mCollection.deleteCollectionInfo(json);
				mRightTv.setText(R.string.collection_edit);
				mIsModify = false;
				if(mAdapter != null)
					mAdapter.setModify(mIsModify);
				// mDataList still holds the list from before the delete, so this only catches a
				// list that was already empty.
				if (mDataList == null || mDataList.size() == 0){
					mNoDataTv.setVisibility(View.VISIBLE);
					mRecyclerView.setVisibility(View.GONE);
				}
			}
		}
	}

	// An empty or missing selection list counts as a valid selection
	private boolean isSelectOne(List<Boolean> selectList) {
		if (selectList == null || selectList.size() == 0)
			return true;
		boolean one = false;
		for (boolean select : selectList) {
			if (select) {
				one = true;
				break;
			}
		}
		return one;
	}

	@Override
	public void onRefresh() {
		getData();
	}

	private void closeSwipeRefresh() {
		if (mRefreshLayout != null && mRefreshLayout.isRefreshing())
			mRefreshLayout.setRefreshing(false);
	}

	/**
	 * A successful delete reloads the list from the server instead of changing mDataList locally.
	 */
	@Override
	public void deleteCollectionListener() {
		getData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode leaves edit mode, clears the selection and consumes the key. Otherwise
		// pending requests are cancelled and the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsModify && mAdapter != null) {
				mIsModify = false;
				mAdapter.setModify(mIsModify);
				mAdapter.resetSelect();
				mRightTv.setText(R.string.collection_edit);
				return true;
			} else
				cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void itemClickListener(int position) {
		// In edit mode taps do nothing here. Otherwise the item's id is sent to the detail screen
		// as "pid".
		if (!mIsModify) {
			Intent intent = new Intent(this, ProductsDetailActivity.class);
			intent.putExtra("pid", mDataList.get(position).getId());
			startActivity(intent);
		}
	}

	@Override
	public void openRefreshListener() {
		// Checking isRefreshing means a spinner already shown by a pull gesture is not set again.
		if (mRefreshLayout != null && !mRefreshLayout.isRefreshing())
			mRefreshLayout.setRefreshing(true);
	}

	@Override
	public void closeSwipeRefreshListener() {
		closeSwipeRefresh();
	}

	@Override
	public void getCollectionListener(Vector<GoodsInfo> data) {
		// A null list is treated as empty, so the no-data text appears instead of the grid.
		if (data == null)
			data = new Vector<>();
		if (data.size() == 0){
			mNoDataTv.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mNoDataTv.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
		// The list is stored before the adapter gets it, so later clicks and deletes index the
		// same data the grid shows.
		mDataList = data;
		mAdapter.setItems(data);
	}

	private void cancel() {
		if (mCollection != null)
			mCollection.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling on destroy stops Volley from delivering responses to this activity's views
		// after it is gone.
		cancel();
	}
}
