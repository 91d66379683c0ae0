/*
 * Opens a web page in a WebView with JavaScript and DOM storage on, and lets the page drive the
 * screen. JsBridge posts codes to bridgeHandler, which shares, turns the screen or closes it. The
 * title bar's left icon and the back key both step back through the page history before finishing.
 * onDestroy clears pending bridge messages before it destroys the WebView.
 */
package com.ut.client.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ut.client.R;
import com.ut.client.jsbridge.JsBridge;
import com.ut.client.model.ShareBean;
import com.ut.client.model.ShareData;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.ui.dialog.ShareDialog;
import com.ut.client.utils.ButtonClickListener;

/**
 * Shows the page of the "url" extra under the "title" extra. The page talks to the app through
 * JsBridge, whose messages arrive here: 1001 share, 1002 portrait, 1003 landscape, 1004 close.
 */
public class WebviewActivity extends BaseActivity {

    private WebView webView;

    private ButtonClickListener bridgeHandler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // For code 1001 the bridge must put a ShareData in msg.obj; the cast fails on
                    // anything else.
                    ShareData shareData = (ShareData) msg.obj;
                    ShareBean shareBean = new ShareBean();
                    shareBean.setType(1);
                    shareBean.setTitle(shareData.getTitle());
                    shareBean.setText(shareData.getContent());
                    shareBean.setImgUrl(shareData.getImageUrl());
                    // The link shared is the page shown now, which may differ from the url extra
                    // after navigation.
                    shareBean.setShareUrl(webView.getUrl());
                    new ShareDialog(activity, shareBean);
                    break;
                case 1002:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case 1003:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 1004:
                    finish();
                    break;
            }
            // Every code returns true, including unlisted ones, which are simply dropped.
            return true;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initViews() {
        titleTv.setText(getIntent().getStringExtra("title"));
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the arrow also walks the page history.
                onBackPressed();
            }
        });
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient keeps links opening inside this WebView instead of an outside
        // browser.
        webView.setWebViewClient(new WebViewClient());
        // The bridge is reachable from the page's JavaScript as the object named android.
        webView.addJavascriptInterface(new JsBridge(this, null, bridgeHandler, webView), "android");
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued bridge messages first, so none reaches a destroyed WebView.
        bridgeHandler.removeCallbacksAndMessages(null);
        webView.destroy();
        super.onDestroy();
    }
}
