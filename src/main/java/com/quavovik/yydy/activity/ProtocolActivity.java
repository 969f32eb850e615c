/*
 * Shows an agreement or info page in a WebView, chosen by the "bundle_about_key" extra. Each known
 * key may set a title from resources and a URL to load. Any other key closes the screen. The title
 * is later replaced by the loaded page's own title. The loading layout hides when progress reaches
 * 100. While the device is offline, load errors are replaced with a small local page that links
 * back to the failed address.
 */
package com.quavovik.yydy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.utils.NetworkUtils;

public class ProtocolActivity extends BaseCompatNoTitleActivity {
    //title
    private TextView mTitle;
    private MaterialRippleLayout mBack;
    private TextView mLoadingShowTv;
    //view
    private WebView mWebView;
    private LinearLayout mLoadingLayout;

    private String mPageFlag;    // 标记页面
    private String mUrl;         // 跳转页网址
    /**
     * Link text of the offline error page.
     */
    private static final String sNetWorkErrorContent = "Refresh";//点击页面刷新功能

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_protocol);
        //状态栏透明
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Adds the translucent status bar flag to the existing window flags with OR, keeping any
        // flags already set.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mLoadingShowTv = (TextView) findViewById(R.id.loading_show_tv);
        mWebView = (WebView) findViewById(R.id.protocol_web_view);
        mLoadingLayout = (LinearLayout) findViewById(R.id.protocol_loading_view);
        mLoadingShowTv.setVisibility(View.GONE);
        mWebView.getSettings().setJavaScriptEnabled(true);  // 开启JS
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPageFlag = intent.getStringExtra("bundle_about_key");
            // "aboutLaw" and "aboutBuy" set only a title, so no page is loaded. "aboutScore" sets
            // only a URL, so its title comes from the page. "aboutuser" and "aboutsheep" set both.
            if("aboutLaw".equals(mPageFlag)){
                mTitle.setText(R.string.about_law_protocol);
            }else if("aboutBuy".equals(mPageFlag)){
                mTitle.setText(R.string.about_buy_protocol);
            }else if("aboutScore".equals(mPageFlag)){
                mUrl = "http://203.0.113.10/detail/scorintro.html";
            }else if("aboutuser".equals(mPageFlag)){
                mTitle.setText(R.string.about_user_protocol);
                mUrl = "http://www.app-site.example/detail/registeragree.html";
            }else if("aboutsheep".equals(mPageFlag)){
                mTitle.setText(R.string.about_sheep_protocol);
                mUrl = "http://www.app-site.example/detail/adoptagree.html";
            }else{
                // finish() does not stop the rest of setup, but mUrl is still null, so initEvent
                // loads nothing.
                finish();
            }
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Nothing is loaded when no key set a URL.
        if(!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
        //页面跳转事件
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                //判断是否有网络连接
                if (!(NetworkUtils.isNetworkAvailable())) {
                    view.loadData(getErrorHtml(failingUrl), "text/html;charset=UTF-8", null);
                } else {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading layout is hidden once, when the page reports full progress.
                if(newProgress == 100){
                    mLoadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Overwrites any title set from resources in initData with the page's own title.
                mTitle.setText(title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                // 接受网页图标
            }
        });
    }

    /**
     * 创建一个出错时显示的信息网页
     */
    private String getErrorHtml(String failUrl) {
        // The failing URL is HTML-escaped before it goes into the href attribute, so quotes or
        // angle brackets in it cannot break the markup; a null URL becomes an empty link. The link
        // points back at the failed address, so tapping it tries that page again.
        String safeUrl = TextUtils.htmlEncode(failUrl == null ? "" : failUrl);
        return  "<html><body><br/><center><h3>Please check your network connection!</h3>" +
                "<a href=\"" + safeUrl + "\"><u>" + sNetWorkErrorContent + "</u></a></center></body></html>";
    }
}
