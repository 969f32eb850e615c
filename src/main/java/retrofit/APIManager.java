/*
 * Provides one shared Retrofit service built with Gson conversion and RxJava call adapters. On
 * every call the base address passes through ServerUrl.rewrite. The cached service is rebuilt
 * whenever that rewritten address differs from the one it was built with, so a changed server
 * setting takes effect at the next call.
 */
package retrofit;

import com.bean.DelicacyBean;
import com.quavovik.yydy.network.ServerUrl;

import java.util.ArrayList;

import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Retrofit接口管理
 */
public class APIManager {
	private static final String BASE_URL = "https://203.0.113.10:8080/";

	private static ApiService sService;
	private static String sBaseUrl;

	/**
	 * 接口列表
	 */
	public interface ApiService {
		/** 美食列表，参数 {"page":页码} */
		@POST("app/food/list") Observable<HttpResult<ArrayList<DelicacyBean>>> foodList(@Body RequestBody body);
	}

	public static ApiService getRetrofit() {
		String baseUrl = ServerUrl.rewrite(BASE_URL);
		if (sService == null || !baseUrl.equals(sBaseUrl)) {
			sBaseUrl = baseUrl;
			sService = new Retrofit.Builder()
					.baseUrl(baseUrl)
					.addConverterFactory(GsonConverterFactory.create())
					.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
					.build()
					.create(ApiService.class);
		}
		return sService;
	}
}
