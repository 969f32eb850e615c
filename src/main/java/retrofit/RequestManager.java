/*
 * Groups subscriptions by a tag string in one process-wide instance, so that a screen can cancel
 * all of its pending requests at once.
 */
package retrofit;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 请求管理：按标签保存订阅，页面关闭时取消
 */
public class RequestManager {
	private static final RequestManager sInstance = new RequestManager();

	private final Map<String, CompositeSubscription> mRequests = new HashMap<String, CompositeSubscription>();

	public static RequestManager get() {
		return sInstance;
	}

	public void add(String tag, Subscription subscription) {
		CompositeSubscription subscriptions = mRequests.get(tag);
		if (subscriptions == null) {
			subscriptions = new CompositeSubscription();
			mRequests.put(tag, subscriptions);
		}
		subscriptions.add(subscription);
	}

	/**
	 * 取消该标签下的所有请求
	 */
	public void cancel(String tag) {
		// The group is removed before it is unsubscribed, so a later add under the same tag starts
		// a fresh composite. An unsubscribed CompositeSubscription would immediately unsubscribe
		// anything added to it.
		CompositeSubscription subscriptions = mRequests.remove(tag);
		if (subscriptions != null) {
			subscriptions.unsubscribe();
		}
	}
}
