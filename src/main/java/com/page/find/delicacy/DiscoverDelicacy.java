/*
 * Shows food posts in a two-column grid that is loaded page by page, with pull-to-refresh and
 * load-more. initView wires up the adapter and the refresh listener, then requests page 1. Each
 * refresh callback sets mPage before it calls getData, which posts the page number as JSON on an
 * IO thread and delivers the reply on the main thread through a CallBack registered under TAG.
 * result then rebuilds the shared list or appends to it, keeps only visible posts and hands the
 * list to the adapter. Leaving the screen cancels the requests registered under TAG.
 */
package com.page.find.delicacy;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bean.DelicacyBean;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.listener.OnItemClickListener;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.APIManager;
import retrofit.CallBack;
import retrofit.HttpResult;
import retrofit.RequestManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import butterknife.BindView;
import butterknife.OnClick;

public class DiscoverDelicacy extends BaseCompatNoTitleActivity {
	private final String TAG = DiscoverDelicacy.class.getSimpleName();

	@BindView(R.id.recycler_view) RecyclerView mRecyclerView;
	@BindView(R.id.tv_no_data) TextView mNoData;
	@BindView(R.id.no_bar_activity_title) TextView title;
	@BindView(R.id.refresh_layout) MaterialRefreshLayout mRrefreshLayout;

	private DiscoverDelicacyAdapter adapter;
	/**
	 * Gathers the shown posts across pages; after setDatas the adapter holds this same list.
	 */
	private List<DelicacyBean> list = new ArrayList<DelicacyBean>();
	private DialogLoadingDialog dialog;
	private Activity context;
	/**
	 * The page last requested; result reads it to decide whether to clear the list and whether
	 * more pages remain.
	 */
	private int mPage = 1;

	@OnClick(R.id.no_bar_activity_btn_back) public void click() {
		finish();
	}

	@Override protected void create() {
		super.create();
		setContentView(R.layout.act_discover_delicacy);
		context = this;
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// ORs the translucent status bar flag into the existing window flags, so any flags already
		// set are kept.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		winParams.flags |= bits;
		win.setAttributes(winParams);

		dialog = new DialogLoadingDialog(context);
	}

	@Override protected void initView() {
		super.initView();
		title.setText(R.string.discover_delicacy);
		mRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
		mNoData.setVisibility(View.GONE);
		adapter = new DiscoverDelicacyAdapter(context, new OnItemClickListener() {
			@Override public void onItemClick(int position, Object object, int type) {
				// This adapter passes a DelicacyBean as the object, so the cast holds for its
				// clicks.
				DiscoverDelicacy.this.onItemClick(((DelicacyBean)object).id);
			}
		});
		mRecyclerView.setAdapter(adapter);

		mRrefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				mPage = 1;
				getData(mPage);
			}

			@Override
			public void onRefreshLoadMore(final MaterialRefreshLayout materialRefreshLayout) {
				// The page number is advanced before the request so that result sees the new
				// value; after page 2 has loaded, the next pull asks for page 3.
				mPage += 1;
				getData(mPage);
			}
		});

		getData(mPage);
	}

	private void onItemClick(String id) {
		Intent intent = new Intent(context, DiscoverDelicacyDetail.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void getData(final int page) {
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		APIManager.getRetrofit()
				.foodList(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),json.toString()))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(getCallBack());
	}


	private CallBack getCallBack() {
		// The dialog and the refresh layout are handed to the CallBack; only the success path is
		// overridden here.
		CallBack<ArrayList<DelicacyBean>> callBack = new CallBack<ArrayList<DelicacyBean>>(context,dialog,mRrefreshLayout) {
			@Override
			public void doSuccess(HttpResult<ArrayList<DelicacyBean>> result) {
				DiscoverDelicacy.this.result(result.data.list, result.data.totalPages);
			}
		};
		// Registering under TAG is what lets onBackPressed and onDestroy cancel this request.
		RequestManager.get().add(TAG,callBack);
		return callBack;
	}

	/**
	 * @param totalPages total number of pages reported by the server
	 */
	public void result(List<DelicacyBean> temp, int totalPages) {
		if (mPage == 1) {
			list.clear();
		}
		// Load-more stays on only while the current page is below the server's total; for example,
		// mPage 3 of 3 turns it off.
		mRrefreshLayout.setLoadMore(mPage < totalPages);
		for(DelicacyBean tempBean: temp){
			// A page can add fewer posts than the server returned, or none at all, because hidden
			// posts are skipped.
			if(tempBean.isShow.equals("1")){
				list.add(tempBean);
			}
		}

		// An empty list hides the grid and shows the no-data text.
		if (list != null && list.size() > 0) {
			mRecyclerView.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		} else {
			mRecyclerView.setVisibility(View.GONE);
			mNoData.setVisibility(View.VISIBLE);
		}

		adapter.setDatas(list);
	}

	@Override public void onBackPressed() {
		super.onBackPressed();
		RequestManager.get().cancel(TAG);
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		RequestManager.get().cancel(TAG);
	}
}
