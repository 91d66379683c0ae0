/*
 * Robolectric tests for the me pages. They launch the app through AppHost, open pages by tapping
 * views inside a page's rootLayout and then starting the intent the tap left. They check texts,
 * list adapters, toasts, dialogs and started intents. Data comes from the local backend (collects,
 * author templates, app version) or is written directly: downloaded records as a JSON file in the
 * maker folder, works as a JSON list in MMKV under MY_PRODUCTS plus the user id. MeNormalActivity
 * is opened with index and type extras that pick the page, and next consumes the latest started
 * intent, so each tap is read once before the next one.
 */
package com.ut.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.mmkv.MMKV;
import com.ut.client.model.AuthorData;
import com.ut.client.model.TempletItem;
import com.ut.client.model.response.BaseResponse;
import com.ut.client.model.response.TempletDetailResponse;
import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.ui.activity.WebviewActivity;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.activity.me.MyProductDetailActivity;
import com.ut.client.ui.activity.me.OpenVIPActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.misc.update.UpdateDialog;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.http.JsonUtils;
import com.ut.client.widget.LoopVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me pages: profile, my works and their detail, collected, downloaded, author page, coins, settings, about. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MePagesTest {

    private static Intent next() {
        // Consumes the next started intent, so two calls in a row return different intents; a tap
        // that started nothing fails here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        return intent;
    }

    /** A tap; ButterKnife's guard against double taps is re-armed on the main looper, so it runs after the tap. */
    private static void click(Activity page, int viewId) {
        // The page's own views: the host activity's hidden title bar has ids of the same names.
        page.findViewById(R.id.rootLayout).findViewById(viewId).performClick();
        // Idling after the tap runs the re-arming described above, so a second click in the same
        // test is not swallowed as a double tap.
        AppHost.idle();
    }

    private static Activity open(Activity from, int viewId) throws Exception {
        click(from, viewId);
        // The new page is started from the intent the tap left and returned for the next step.
        return AppHost.start(next());
    }

    private static Activity mePage() throws Exception {
        // headRe on the home page opens the me page.
        return open(AppHost.launch(), R.id.headRe);
    }

    /**
     * index and type pick the page inside MeNormalActivity: these tests use 1 for coins, 2/1 for
     * works, 2/2 for an author, 2/3 for collected, 4 for settings, 5 for user info and 6 for
     * about.
     */
    private static Activity mePage(int index, int type) throws Exception {
        AppHost.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeNormalActivity.class);
        return AppHost.start(intent.putExtra("index", index).putExtra("type", type));
    }

    private static BaseQuickAdapter list(Activity page) {
        return (BaseQuickAdapter) ((RecyclerView) page.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static void scrollToEnd(Activity page) {
        RecyclerView view = page.findViewById(R.id.recyclerView);
        // Scrolling to the last row lets the paging tests reach the end of a page and wait for the
        // next one.
        view.scrollToPosition(view.getAdapter().getItemCount() - 1);
        AppHost.idleFor(100);
    }

    /** A tap on the card at a data position (scrolled into view first). */
    private static void tapCard(Activity page, int position) {
        RecyclerView view = page.findViewById(R.id.recyclerView);
        // Adapter positions count the header rows, so the data position is offset by
        // getHeaderLayoutCount; with one header, data 0 is row 1.
        int row = list(page).getHeaderLayoutCount() + position;
        view.scrollToPosition(row);
        AppHost.idleFor(100);
        view.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity page) {
        return AppHost.texts(page.getWindow().getDecorView());
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private static TempletItem work(long id, String title, String video) {
        // A work record with a fixed 15 s length and 720x1280 size; the summary is 我的作品 plus the
        // id, which the detail test looks for.
        TempletItem item = new TempletItem();
        item.setId(id);
        item.setTitle(title);
        item.setSummary("我的作品" + id);
        item.setDuration(15);
        item.setWidth(720);
        item.setHeight(1280);
        item.setVideoLocalPath_pri(video);
        return item;
    }

    @Test
    public void mePageLoggedOutAsksForLoginAndOpensTheOtherPagesDirectly() throws Exception {
        Activity me = mePage();
        // Passing the texts as the message shows what the page held when it fails.
        assertTrue(texts(me).toString(), texts(me).contains("点击登录"));
        assertEquals("0", text(me, R.id.downloadNumTv));
        assertEquals("0", text(me, R.id.collectNumTv));
        click(me, R.id.userRe);
        // Logged out, the user row opens the login page.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());

        click(me, R.id.toCollected);
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        // After logging in, the collected page asked for before the login is started, with index 2
        // and type 3.
        AppHost.logIn("13800000001");
        Intent collected = next();
        assertEquals(2, collected.getIntExtra("index", 0));
        assertEquals(3, collected.getIntExtra("type", 0));

        click(me, R.id.toMyCoin);
        assertEquals(1, next().getIntExtra("index", 0));
        click(me, R.id.toSetting);
        assertEquals(4, next().getIntExtra("index", 0));
        click(me, R.id.toVip);
        assertEquals(OpenVIPActivity.class.getName(), next().getComponent().getClassName());

        // Share: the sheet with the app's config (saved at the start); WeChat is not installed here.
        assertEquals("模板视频", UserSession.getShareTitle());
        click(me, R.id.toShare);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The me page's share sheet shows the moments option; the work detail's sheet hides it.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.shareToPyq).getVisibility());
        sheet.findViewById(R.id.shareToWx).performClick();
        assertEquals(me.getString(R.string.cantfind_weixin), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mePageLoggedInShowsTheUserAndDownloadedRecordsTheCount() throws Exception {
        AppHost.boot();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.logIn("13800000002");
        for (String id : new String[]{"1", "2", "3"}) {
            // The collects are made through the API as this user before the pages open, so the me
            // page's count reads 3.
            AppHost.post(cb -> ApiRequests.addCollect(app, id, BaseResponse.class, cb));
        }
        AppHost.logIn("13800000002");
        // Downloaded records live in a JSON file named download_ plus the user id plus .txt in the
        // maker folder.
        File record = new File(StorageFileUtils.getMakerDir() + "download_" + UserSession.getUserId() + ".txt");
        record.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(record)) {
            out.write(JsonUtils.toJson(Arrays.asList(work(1, "生日快乐 1", null), work(2, "新年祝福 1", null))).getBytes("UTF-8"));
        }

        Activity home = AppHost.launch();
        Activity me = open(home, R.id.headRe);
        List<String> texts = texts(me);
        assertTrue(texts.toString(), texts.contains("用户0002"));
        assertTrue(texts.toString(), texts.contains("ID: " + UserSession.getUserId()));
        assertEquals(View.GONE, me.findViewById(R.id.vipFlag).getVisibility());
        assertEquals("3", text(me, R.id.collectNumTv));
        // The count reads 0 although the record holds two items; it reads 2 only after the
        // downloaded page was opened.
        assertEquals("0", text(me, R.id.downloadNumTv));

        Activity downloaded = open(me, R.id.toDownloaded);
        AppHost.waitFor(() -> list(downloaded).getData().size() == 2, 10000);
        assertTrue(texts(downloaded).toString(), texts(downloaded).contains("新年祝福 1"));
        UserSession.setIsVip(1); // only a test makes a user VIP
        Activity again = open(home, R.id.headRe);
        assertEquals("2", text(again, R.id.downloadNumTv));
        assertEquals(View.VISIBLE, again.findViewById(R.id.vipFlag).getVisibility());

        // Data position 1 is the second record, so its detail opens with id 2.
        tapCard(downloaded, 1);
        Intent detail = next();
        assertEquals(TempletDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((TempletItem) detail.getSerializableExtra("data")).getId());
    }

    @Test
    public void myWorksOpenTheirDetailWhichPlaysSharesAndDeletes() throws Exception {
        AppHost.boot();
        AppHost.logIn("13800000003");
        // The made video: the backend's placeholder clip stands in for it.
        File video = new File(StorageFileUtils.getVideosDir(), "work.mp4");
        // Files.copy without REPLACE_EXISTING throws if work.mp4 already exists in the videos
        // folder.
        java.nio.file.Files.copy(new File("stubs/com/ut/server/data/files/demo.mp4").toPath(), video.toPath());
        AppHost.readsMediaFiles(video);
        Activity me = mePage();
        AppHost.idleFor(1000); // the home sets up its video player a second after it starts
        // The works are written after the me page opens; the works page reads them when it opens.
        MMKV.defaultMMKV().encode("MY_PRODUCTS" + UserSession.getUserId(),
                JsonUtils.toJson(Arrays.asList(work(7, "我的生日", video.getPath()), work(8, "我的旅行", video.getPath()))));

        Activity works = open(me, R.id.toMyTemplet);
        assertEquals(2, list(works).getData().size());
        tapCard(works, 0);
        Activity detail = AppHost.start(next());
        assertTrue(detail instanceof MyProductDetailActivity);
        AppHost.idleFor(100);
        AppHost.showSurfaces(detail.getWindow().getDecorView());
        List<String> texts = texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("我的生日", "【我的生日】", "15秒", "我的作品7")));
        LoopVideoView player = detail.findViewById(R.id.videoView);
        // The detail's player plays the work's local file.
        assertEquals(video.getPath(), player.jzDataSource.getCurrentUrl().toString());
        AppHost.waitFor(() -> player.currentState == Jzvd.CURRENT_STATE_PLAYING, 10000);

        click(detail, R.id.doShare);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shareToPyq).getVisibility());

        // rightTv on the detail deletes the work after the confirmation dialog.
        click(detail, R.id.rightTv);
        confirm();
        assertTrue(ShadowToast.showedToast("删除成功"));
        assertTrue(detail.isFinishing());
        // The works page drops the deleted work, leaving id 8.
        assertEquals(1, list(works).getData().size());
        assertEquals(8, ((TempletItem) list(works).getItem(0)).getId());

        tapCard(works, 0);
        Activity other = AppHost.start(next());
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void collectedPagesThroughTheUsersCollects() throws Exception {
        AppHost.boot();
        Application app = RuntimeEnvironment.getApplication();
        AppHost.logIn("13800000004");
        // Twelve collects are made, two more than the 10 on the first page.
        for (int id = 1; id <= 12; id++) {
            String templet = "" + id;
            AppHost.post(cb -> ApiRequests.addCollect(app, templet, BaseResponse.class, cb));
        }
        Activity collected = open(mePage(), R.id.toCollected);
        assertTrue(texts(collected).contains("收藏夹"));
        AppHost.waitFor(() -> list(collected).getData().size() == 10, 10000);
        // Newest collect first: id 12 heads the list and id 1 ends it at data position 11.
        assertEquals(12, ((TempletItem) list(collected).getItem(0)).getId());
        scrollToEnd(collected);
        AppHost.waitFor(() -> list(collected).getData().size() == 12, 10000);
        tapCard(collected, 11);
        assertEquals(1, ((TempletItem) next().getSerializableExtra("data")).getId());
    }

    @Test
    public void authorPageShowsTheAuthorAndPagesThroughTheirTemplates() throws Exception {
        AppHost.boot();
        // Holds the response or the error message; the wait below ends when either has arrived.
        Object[] answer = new Object[1];
        ApiRequests.fetchTemplet(RuntimeEnvironment.getApplication(), "1", TempletDetailResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 params) {
                return params;
            }

            @Override
            public void onSuccess(Object response) {
                answer[0] = response;
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {
                answer[0] = msg;
            }
        });
        AppHost.waitFor(() -> answer[0] != null, 10000);
        // If the fetch failed, answer holds a String and this cast throws.
        AuthorData author = ((TempletDetailResponse) answer[0]).getData().getAuthor();
        AppHost.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeNormalActivity.class)
                .putExtra("index", 2).putExtra("type", 2).putExtra("data", author);
        Activity page = AppHost.start(intent);
        // The header shows the author's name, counts and description from the fetched data.
        assertTrue(texts(page).containsAll(Arrays.asList("个人主页", "阿白", "15", "45", "爱做视频")));
        AppHost.waitFor(() -> list(page).getData().size() == 10, 10000);
        scrollToEnd(page);
        AppHost.waitFor(() -> list(page).getData().size() == 15, 10000);
        tapCard(page, 0);
        Intent detail = next();
        assertEquals(TempletDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((TempletItem) detail.getSerializableExtra("data")).getId());
    }

    @Test
    public void coinsShowPlaceholderRowsThenNoMore() throws Exception {
        Activity coins = open(mePage(), R.id.toMyCoin);
        assertTrue(texts(coins).contains("我的金币"));
        // Coins shows 15 placeholder rows, and scrolling to the end adds none.
        assertEquals(15, list(coins).getData().size());
        scrollToEnd(coins);
        Thread.sleep(300);
        AppHost.idle();
        assertEquals(15, list(coins).getData().size());
    }

    @Test
    public void settingsClearTheCacheOpenTheirPagesAndLogOut() throws Exception {
        AppHost.boot();
        AppHost.logIn("13800000005");
        Activity me = mePage();
        File cached = new File(StorageFileUtils.getPicsDir(), "cached.png");
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 2048-byte file in the pics folder makes the cache size non-zero.
            out.write(new byte[2048]);
        }
        // DOWNLOAD_NUM is set to 3 so clearing the cache can be seen resetting it to 0.
        SpUtils.put(me, "DOWNLOAD_NUM" + UserSession.getUserId(), 3);
        Activity settings = open(me, R.id.toSetting);
        AppHost.waitFor(() -> text(settings, R.id.cacheSizeTv).length() > 0, 10000);
        assertFalse(text(settings, R.id.cacheSizeTv).equals("0.0Byte"));

        click(settings, R.id.doClearCache);
        confirm();
        AppHost.waitFor(() -> "0.0Byte".equals(text(settings, R.id.cacheSizeTv)), 10000);
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // The default of -1 tells a missing key from a count cleared to 0.
        assertEquals(0, SpUtils.get(me, "DOWNLOAD_NUM" + UserSession.getUserId(), -1));

        click(settings, R.id.toUserInfo);
        assertEquals(5, next().getIntExtra("index", 0));
        click(settings, R.id.toAboutUs);
        assertEquals(6, next().getIntExtra("index", 0));
        click(settings, R.id.toDeal);
        Intent deal = next();
        assertEquals(WebviewActivity.class.getName(), deal.getComponent().getClassName());
        // The deal page opens in the web view with its title.
        assertEquals("用户政策", deal.getStringExtra("title"));
        click(settings, R.id.toHelp);
        assertEquals("https://www.app.example/help.html", next().getStringExtra("url"));

        click(settings, R.id.doLogout);
        confirm();
        assertFalse(UserSession.isLoggedIn());
        // Logging out ends the session and closes the settings page.
        assertTrue(settings.isFinishing());
        Activity again = open(me, R.id.toSetting);
        // Logged out, the settings page hides its logout button.
        assertEquals(View.GONE, again.findViewById(R.id.doLogout).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndRates() throws Exception {
        Activity about = mePage(6, 0);
        assertTrue(texts(about).contains("V1.0.0"));
        click(about, R.id.checkUpdate);
        // The loading dialog closes when the check ends; with the same version no UpdateDialog
        // opens.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertFalse("same version: no dialog", ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        // A newer version on the backend makes the check show an UpdateDialog; finally puts 1.0.0
        // back for the tests that follow.
        AppHost.backend.setAppVersion("1.0.1", "新功能", 1);
        try {
            click(about, R.id.checkUpdate);
            AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
            assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("V1.0.1"));
        } finally {
            AppHost.backend.setAppVersion("1.0.0", "修复已知问题", 1);
        }

        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // first rate tap hits the no-market path and its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(about, R.id.toJudge);
        assertEquals("未安装电子市场应用", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ut.client"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a store for the market intent makes the second tap start it with the app's
        // details URI.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(market, store);
        click(about, R.id.toJudge);
        assertEquals(market.getData(), next().getData());
    }

    @Test
    public void listsAndUpdateCheckTakeTheirErrorAndEmptyPaths() throws Exception {
        // The collects need a login: the server's answer is shown and the list shows the net error view.
        Activity collected = mePage(2, 3);
        // The wait ends when the net error view with its refresh button is shown.
        AppHost.waitFor(() -> collected.findViewById(R.id.doRefresh) != null, 10000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // No saved works: the empty view.
        Activity works = mePage(2, 1);
        assertEquals(0, list(works).getData().size());
        assertNotNull(works.findViewById(R.id.emptyLinInfoTv));
        assertNull(works.findViewById(R.id.doRefresh));

        // An update check the server doesn't answer: its message, and the loading dialog closed.
        Activity about = mePage(6, 0);
        int deadPort;
        // Binding port 0 gets a free port, which is closed at once, so requests to it are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // Pointing the client at the dead port makes the update check fail with the network toast.
        AppHost.useBackendAt("http://127.0.0.1:" + deadPort + "/");
        click(about, R.id.checkUpdate);
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
