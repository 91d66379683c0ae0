/*
 * Opens the help page as a user would, from the settings page (MeNormalActivity with index 4) to
 * WebviewActivity, then checks its title, its URL and its back handling. The JsBridge that the
 * page registers as the "android" script interface is then called directly. Device info is read at
 * once, while share, screenOrientation and isUseOriginBack are called from a separate JavaBridge
 * thread, the way page scripts reach the bridge. followLink gives the WebView shadow two history
 * entries so that one back step is possible.
 */
package com.ut.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ut.client.jsbridge.JsBridge;
import com.ut.client.ui.activity.WebviewActivity;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.utils.AppDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: WebviewActivity opened from the settings page, and the JS bridge a page's script calls. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebviewTest {

    /** The settings page, then a tap on "help": the web page it opens. */
    private static Activity openHelpPage() throws Exception {
        Application app = AppHost.boot();
        // A fixed ANDROID_ID, which the bridge's device info must echo as its third field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1f0c3e9b2d4e67");
        Intent settings = new Intent(app, MeNormalActivity.class).putExtra("index", 4);
        Activity settingsPage = AppHost.start(settings);
        settingsPage.findViewById(R.id.toHelp).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.start(next);
    }

    /** The page followed a link (the shadow keeps no history of its own loads). */
    private static void followLink(ShadowWebView web) {
        // Two entries, so exactly one step back is possible before the history runs out.
        web.pushEntryToHistory(web.getLastLoadedUrl());
        web.pushEntryToHistory("https://www.app.example/help2.html");
    }

    private static WebView webView(Activity page) {
        return page.findViewById(R.id.webView);
    }

    private static JsBridge bridge(Activity page) {
        // Null when the page registered no interface under "android".
        return (JsBridge) ((ShadowWebView) shadowOf(webView(page))).getJavascriptInterface("android");
    }

    /** A page's script calls the bridge on the WebView's JavaBridge thread, not on the main thread. */
    private static void fromScript(Runnable call) throws Exception {
        Thread script = new Thread(call, "JavaBridge");
        // Joined before idling, so the call has finished and whatever it handed to the main thread
        // has run before the asserts.
        script.start();
        script.join();
        AppHost.idle();
    }

    @Test
    public void pageShowsTitleLoadsUrlAndBackWalksHistoryThenCloses() throws Exception {
        Activity page = openHelpPage();
        assertEquals("帮助中心", ((TextView) page.findViewById(R.id.titleTv)).getText().toString());
        ShadowWebView web = shadowOf(webView(page));
        assertEquals("https://www.app.example/help.html", web.getLastLoadedUrl());

        followLink(web);
        // With history left, back goes back in the WebView and the page stays open; the leftIcon
        // view is what closes it.
        page.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.leftIcon).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bridgeAnswersDeviceInfoSharesAndTurnsTheScreen() throws Exception {
        Activity page = openHelpPage();
        JsBridge bridge = bridge(page);

        // The limit -1 keeps trailing empty fields, so "a,b,,,,," still gives 7 parts, where
        // split(",") alone would give 2.
        String[] info = bridge.getDeviceInfo().split(",", -1);
        assertEquals(7, info.length);
        assertEquals("android", info[0]);
        assertEquals("5a1f0c3e9b2d4e67", info[2]);
        assertEquals(AppDeviceInfo.getDeviceId2(page), info[6]);
        // The second device id is the same whether taken from the page or from the application
        // context.
        assertEquals(AppDeviceInfo.getDeviceId2(page), AppDeviceInfo.getDeviceId2(RuntimeEnvironment.getApplication()));

        // The third argument is the text "undefined"; the share sheet still opens with shareToPyq
        // shown.
        fromScript(() -> bridge.share(" 好看的模板 ", "快来看", "undefined"));
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.shareToPyq).getVisibility());
        sheet.findViewById(R.id.shareToWx).performClick();
        // Without WeChat installed, the tap only shows a toast and closes the sheet.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // 1 asks for landscape, 0 for portrait.
        fromScript(() -> bridge.screenOrientation(1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        fromScript(() -> bridge.screenOrientation(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
    }

    @Test
    public void originBackGoesBackInThePageThenClosesIt() throws Exception {
        Activity page = openHelpPage();
        JsBridge bridge = bridge(page);
        ShadowWebView web = shadowOf(webView(page));
        followLink(web);

        // 0 leaves back handling to the activity and does nothing here. 1 goes back in the page
        // while it has history, and once the single step is used, the next 1 finishes the page.
        fromScript(() -> bridge.isUseOriginBack(0));
        assertEquals(0, web.getGoBackInvocations());
        fromScript(() -> bridge.isUseOriginBack(1));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        fromScript(() -> bridge.isUseOriginBack(1));
        assertTrue(page.isFinishing());
    }
}
