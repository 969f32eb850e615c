/*
 * Subscriber for HttpResult streams that ties a request to the screen's loading dialog and refresh
 * layout. onStart shows the dialog. onNext hands results whose result is "1" to doSuccess and
 * otherwise toasts the server's message. onCompleted or onError closes the dialog and ends both
 * refresh and load-more.
 */
package retrofit;

import android.app.Activity;
import android.widget.Toast;

import com.cjj.MaterialRefreshLayout;
import com.quavovik.yydy.R;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.ToastUtils;

import rx.Subscriber;

/**
 * 请求回调：开始时显示加载框，结束或出错时关闭加载框并结束刷新/加载更多
 *
 * @param <T> 列表类型
 */
public abstract class CallBack<T> extends Subscriber<HttpResult<T>> {
	private Activity mContext;
	private DialogLoadingDialog mLoading;
	private MaterialRefreshLayout mRefreshLayout;

	public CallBack(Activity context, DialogLoadingDialog loading, MaterialRefreshLayout refreshLayout) {
		this.mContext = context;
		this.mLoading = loading;
		this.mRefreshLayout = refreshLayout;
	}

	/**
	 * 接口返回成功（result为"1"）
	 */
	public abstract void doSuccess(HttpResult<T> result);

	@Override public void onStart() {
		mLoading.show();
	}

	@Override public void onNext(HttpResult<T> result) {
		// The literal comes first so that a null result field falls through to the toast branch
		// instead of throwing.
		if ("1".equals(result.result)) {
			doSuccess(result);
		} else {
			ToastUtils.makeText(mContext, result.message, Toast.LENGTH_SHORT).show();
		}
	}

	@Override public void onError(Throwable e) {
		e.printStackTrace();
		ToastUtils.makeText(mContext, R.string.network_request_error, Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override public void onCompleted() {
		finish();
	}

	/**
	 * The loading dialog and the refresh layout are used here and in onStart without null checks,
	 * so the constructor must receive both.
	 */
	private void finish() {
		mLoading.dismiss();
		mRefreshLayout.finishRefresh();
		mRefreshLayout.finishRefreshLoadMore();
	}
}
