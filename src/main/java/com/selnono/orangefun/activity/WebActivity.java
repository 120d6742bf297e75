/*
 * Hosts a web page in a WebViewWrapper, with a JavaScript bridge registered under the name
 * OrangeFun. onCreate reads the URL, title and no-title flag from the Intent, builds the view with
 * its top progress bar, and loads the page. The WebViewClient sends special URL schemes to other
 * apps and keeps ordinary links inside the view. Login and share events from the event bus go to
 * page JavaScript handlers. The bridge can hide the title bar or make Back close the screen, and
 * onDestroy unregisters from the bus and tears down the view.
 */
package com.selnono.orangefun.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnono.jsbridge.DefaultJsBridge;
import com.selnono.orangefun.R;
import com.selnono.orangefun.model.event.LoginEvent;
import com.selnono.orangefun.model.event.ShareCallbackEvent;
import com.selnono.orangefun.util.AppLog;
import com.selnono.orangefun.util.DensityUtils;
import com.selnono.orangefun.util.EventBusHelper;
import com.selnono.orangefun.view.WebViewWrapper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.alibaba.fastjson.JSON;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebViewClient;
import com.uubee.socialshare.ShareManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import wendu.dsbridge.DWebView;

public class WebActivity extends BaseActivity {
    public static final String EXTRA_URL = "socialize_poster_url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NO_TITLE = "notitle";

    protected String url;
    protected String title;
    private ProgressBar progressBar;

    private WebViewWrapper webView;
    private ViewGroup rootLayout, titleLayout;
    /**
     * The bridge's backToClose call sets this flag, and every link navigation clears it, so it
     * only affects the page that set it.
     */
    private boolean backToClose = false;

    private DefaultJsBridge jsBridge;

    public static Intent createIntent(Context context, String url, String title) {
        // The short form passes "false", so the title bar stays visible; only the exact string
        // "true" hides it.
        return createIntent(context, url, title, "false");
    }

    public static Intent createIntent(Context context, String url, String title, String isNoTitle) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_NO_TITLE, isNoTitle);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableLightStatusBar();
        setContentView(R.layout.activity_web);
        EventBusHelper.register(this);

        rootLayout = findViewById(R.id.layout_root);
        titleLayout = findViewById(R.id.layout_title);

        // The bridge must exist before setupWebView, because that method registers it on the view.
        jsBridge = new DefaultJsBridge(this, jsBridgeListener);
        setupWebView();

        if (getIntent().hasExtra(EXTRA_URL)) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        if (getIntent().hasExtra(EXTRA_TITLE)) {
            title = getIntent().getStringExtra(EXTRA_TITLE);
        }
        // An empty title lets onPageFinished and onReceivedTitle fill the title bar from the page.
        // A non-empty title from the Intent is never replaced.
        if (title == null) {
            title = "";
        }

        String isNoTitle = getIntent().getStringExtra(EXTRA_NO_TITLE);
        if ("true".equals(isNoTitle)) {
            findViewById(R.id.layout_title).setVisibility(View.GONE);
        }

        setupBackButton();
        setTitleText(title);
        setupCloseButton();

        AppLog.log("URL: " + url);
        webView.loadUrl(url);
    }

    private void setupWebView() {
        webView = new WebViewWrapper(this);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // These AbsoluteLayout params place the bar at x 0, y 0, full width and 2dp high, so it
        // runs across the top of the web content.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dp2px(this, 2.0F), 0, 0));
        webView.addView(progressBar);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("_vendor", "URL: " + url);

                // Any link navigation clears the close-on-back request made by the previous page.
                backToClose = false;

                // mailto, geo and tel links are handed to whatever app handles ACTION_VIEW for
                // them.
                if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("weixin://wap/pay?")) {
                    if (DensityUtils.isWeixinInstalled(WebActivity.this)) {
                        Intent weixinPay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(weixinPay);
                    } else {
                        showToast("未安装微信");
                    }
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    if (DensityUtils.isAlipayInstalled(WebActivity.this)) {
                        Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(alipay);
                    } else {
                        showToast("未安装支付宝");
                    }
                } else if (url.startsWith("https://wx.tenpay.com")) {
                    // This pay page is loaded with an added Referer header instead of a plain
                    // loadUrl.
                    Map<String, String> extraHeaders = new HashMap<>();
                    extraHeaders.put("Referer", "https://wechat.example");
                    view.loadUrl(url, extraHeaders);
                } else {
                    view.loadUrl(url);
                }

                // Returning true for every URL tells the view that the client has dealt with it,
                // including the ordinary links it reloads itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                String title = view.getTitle();
                // The page title is used only when no title came in the Intent and it does not
                // start with "http". This skips titles that are just the page address.
                if (TextUtils.isEmpty(WebActivity.this.title) && !TextUtils.isEmpty(title)
                        && !title.startsWith("http")) {
                    setTitleText(title);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Certificate errors are left to the default handling instead of being accepted
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. The next value below 100 shows it again, so later
                // loads reuse the same bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Same rule as in onPageFinished, applied when the title arrives. Here only null
                // is rejected, so an empty page title still reaches setTitleText.
                if (TextUtils.isEmpty(WebActivity.this.title) && title != null && !title.startsWith("http")) {
                    setTitleText(title);
                }
            }
        });

        String ua = webView.getSettings().getUserAgentString();
        // Every request then carries the default user agent followed by this app's fixed marker.
        webView.getSettings().setUserAgentString(ua + " Example/App");

        rootLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        DWebView.setWebContentsDebuggingEnabled(false);
        // Page scripts reach jsBridge under the namespace OrangeFun.
        webView.addJavascriptObject(jsBridge, "OrangeFun");

        SensorsDataAPI.sharedInstance().showUpX5WebView(webView, true /*是否支持 js 打通*/);
    }

    public void setupCloseButton() {
        TextView tvCloseButton = findViewById(R.id.tv_title_right);
        tvCloseButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.common_close, 0);
        tvCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
        tvCloseButton.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (webView != null) {
            // The logged-in user is serialised to JSON with fastjson and passed as the single
            // argument to the page's notifyLogin handler.
            webView.callHandler("notifyLogin", new String[]{JSON.toJSONString(event.userInfo)});
        }
    }

    @Subscribe
    public void onShareCallbackEvent(ShareCallbackEvent event) {
        int result;
        // The share result becomes a number for the page: SUCC gives 1, ERROR gives -1 and any
        // other type gives 0.
        switch (event.type) {
            case SUCC: {
                result = 1;
                break;
            }
            case ERROR: {
                result = -1;
                break;
            }
            default: {
                result = 0;
                break;
            }
        }
        webView.callHandler("onShareCallback", new Object[]{result});
    }


    @Override
    protected void onDestroy() {
        EventBusHelper.unregister(this);

        if (webView != null) {
            // The view is blanked and its history cleared, then detached from rootLayout before
            // destroy. The field is set to null, so onLoginEvent skips it afterwards.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            rootLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void goBack() {
        // If the page asked for it, Back closes the screen. Otherwise it steps back through web
        // history, and only falls through to BaseActivity's goBack when no history is left.
        if (backToClose) {
            finish();
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.goBack();
        }
    }

    /**
     * A field initialiser runs at construction, so this listener exists before onCreate passes it
     * to DefaultJsBridge.
     */
    private DefaultJsBridge.BridgeListener jsBridgeListener = new DefaultJsBridge.BridgeListener() {

        @Override
        public void hideTitleBar(boolean hide) {
            // titleLayout is assigned in onCreate, so a bridge call that arrives earlier is
            // ignored.
            if (titleLayout != null) {
                titleLayout.setVisibility(hide ? View.GONE : View.VISIBLE);
            }
        }

        @Override
        public void backToClose(boolean isBackToClose) {
            AppLog.log("backToClose: " + isBackToClose);
            backToClose = isBackToClose;
        }
    };


    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // When the write permission requested for the bridge is granted, the pending picture save
        // is carried out.
        if (requestCode == DefaultJsBridge.REQUEST_CODE_WRITE_PERMISSION && jsBridge != null) {
            jsBridge.savePicImpl();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to ShareManager so that share flows started from the page
        // can deliver their results.
        ShareManager.onActivityResult(requestCode, resultCode, data);
    }
}
