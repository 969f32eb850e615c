/*
 * Shows one food post's page in a WebView, using the id extra that the feed screen puts in the
 * launching Intent. create sets the layout and a translucent status bar. initView sets the title,
 * appends the id to a fixed page address and loads it. JavaScript and pinch zoom are enabled, but
 * the on-screen zoom buttons are hidden.
 */
package com.page.find.delicacy;

import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.views.ProgressWebView;

import butterknife.BindView;
import butterknife.OnClick;

public class DiscoverDelicacyDetail extends BaseCompatNoTitleActivity{

	@BindView(R.id.no_bar_activity_title) TextView mTitle;
	@BindView(R.id.web_detail) ProgressWebView mWebDetail;

	@OnClick(R.id.no_bar_activity_btn_back) protected void click() {
		finish();
	}

	@Override protected void create() {
		super.create();
		setContentView(R.layout.activity_discover_delicacy_detail);
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		winParams.flags |= bits;
		win.setAttributes(winParams);

	}

	@Override protected void initView() {
		super.initView();
		mTitle.setText(R.string.discover_delicacy_detail);
		String url = "http://203.0.113.10:8080/foodPage.jsp?id="+getIntent().getExtras().getString("id");
		Logger.e("url = ", url);
		mWebDetail.loadUrl(url);
		WebSettings wSet = mWebDetail.getSettings();
		wSet.setSupportZoom(true);
		wSet.setBuiltInZoomControls(true);
		wSet.setDisplayZoomControls(false);
		wSet.setJavaScriptEnabled(true);
		// Lets parent views keep intercepting touch events from the web view.
		mWebDetail.requestDisallowInterceptTouchEvent(false);
	}

}
