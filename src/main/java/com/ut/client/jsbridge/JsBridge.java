/*
 * Exposes methods to JavaScript running in a WebView and turns each call into work on the app
 * side. Device info is returned to the page directly as a string. Back navigation, sharing and
 * orientation requests are instead posted as numeric Handler messages for the handler's owner to
 * act on. The WebView comes from the constructor, while the activity, listener and handler are
 * kept by the base class.
 */
package com.ut.client.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ut.client.model.ShareData;
import com.ut.client.utils.AppDeviceInfo;
import com.ut.client.utils.StringUtils;

public class JsBridge extends JsBridgeBase
{

    /**
     * Used only by isUseOriginBack, to step back through this WebView's page history.
     */
    private WebView webView;

    public JsBridge(AppCompatActivity activity, ResultListener listener, Handler handler, WebView webView)
    {
        super(activity, listener, handler);
        this.webView = webView;
    }

    // Comma-separated: platform, version name, android id, OS release, brand, model, device id
    public static String buildDeviceInfo(Context ctx)
    {
        String versionName = AppDeviceInfo.getVersionName(ctx);
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String osRelease = android.os.Build.VERSION.RELEASE;
        String brand = android.os.Build.BRAND;
        String model = android.os.Build.MODEL;
        // Concatenation turns a null value into the text null. Only the model is altered, with
        // each slash turned into an underscore, so "A/B" becomes "A_B".
        return "android,"
                    + versionName
                    + ","
                    + androidId
                    + ","
                    + osRelease
                    + ","
                    + brand
                    + ","
                    + model.replace('/', '_')
                    + ","
                    + AppDeviceInfo.getDeviceId2(ctx);
    }

    @JavascriptInterface
    public void isUseOriginBack(int back_select)
    {
        // Only the value 1 does anything; every other value is ignored.
        if (back_select == 1){
            // WebView methods must run on the UI thread, not on the bridge thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // If the page history has an earlier entry, go back to it; otherwise send
                    // empty message 1004 to the handler.
                    if (webView.canGoBack()){
                        webView.goBack();
                    }else{
                        handler.sendEmptyMessage(1004);
                    }
                }
            });
        }

    }

    @JavascriptInterface
    public String getDeviceInfo()
    {
        // Uses the activity given to the constructor as the Context.
        return buildDeviceInfo(activity);
    }

    @JavascriptInterface
    public void share(String title, String content, String imgurl)
    {
        // With no handler, the call does nothing and the page gets no feedback.
        if (this.handler != null)
        {
            ShareData shareData = new ShareData();
            // Each field goes through StringUtils.normalize before the ShareData is sent as the
            // payload of message 1001.
            shareData.setTitle(StringUtils.normalize(title));
            shareData.setContent(StringUtils.normalize(content));
            shareData.setImageUrl(StringUtils.normalize(imgurl));
            Message message = new Message();
            message.what = 1001;
            message.obj = shareData;
            this.handler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void screenOrientation(int action)
    {
        if (this.handler != null)
        {
            // 0 sends message 1002; any other value, including negatives, sends 1003.
            if (action == 0)
                this.handler.sendEmptyMessage(1002);
            else
                this.handler.sendEmptyMessage(1003);
        }
    }

}
