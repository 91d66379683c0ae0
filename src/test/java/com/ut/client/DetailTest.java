/*
 * Tests the template detail page under Robolectric against the local backend: showing it,
 * collecting, sharing, Back, and the make flow that prepares a template on disk. A page is reached
 * by starting TempletDetailActivity with a TempletItem under "data", and its views are read from
 * the fragment tagged "TempletDetailFragment". Taps go through click, so the looper runs posted
 * work before the next tap. Started activities are read from the shadow application's queue, which
 * makeStepOpened drains. The make tests check files under the StorageFileUtils directories and the
 * counter stored through SpUtils. Every test begins from AppHost.freshProcess.
 */
package com.ut.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.model.TempletItem;
import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.ui.activity.templet.MakeFirstStepActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StorageFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Template detail: open, collect, share, the make that prepares a template, Back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    @org.junit.Before
    public void freshProcess() throws Exception {
        // Runs before each test, so sessions, screens and started intents of one test do not reach
        // the next.
        AppHost.freshProcess();
    }


    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Whether step one was opened for this template (pages of earlier runs may still finish their work). */
    private static boolean makeStepOpened(long id) {
        // Consumes intents until it finds a match, so intents read here are gone for later calls.
        // It returns false once the queue is empty.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent().getClassName().equals(MakeFirstStepActivity.class.getName())
                    && ((TempletItem) next.getSerializableExtra("data")).getId() == id) {
                return true;
            }
        }
        return false;
    }

    /** The home screen's card at this position, tapped: the detail page it opens. */
    private static Activity openCard(int position) throws Exception {
        // The list is read from the home screen, so the card comes from the same backend data the
        // user sees.
        Activity home = AppHost.launch();
        AppHost.idleFor(1000);
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        AppHost.until(() -> ((BaseQuickAdapter) grid.getAdapter()).getData().size() > position, 10000);
        grid.scrollToPosition(position);
        AppHost.idleFor(100);
        // Adapter positions count header views first; with one header, card 0 is holder 1.
        grid.findViewHolderForAdapterPosition(position + ((BaseQuickAdapter) grid.getAdapter()).getHeaderLayoutCount()).itemView.performClick();
        Intent intent = nextStarted();
        assertEquals(TempletDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The card's extra is reopened through open, so openCard and open lead to the same page
        // setup.
        return open((TempletItem) intent.getSerializableExtra("data"));
    }

    /** The home screen, then the detail page with a card's extras. */
    private static Activity open(TempletItem item) throws Exception {
        AppHost.launch();
        AppHost.idleFor(1000);
        Activity detail = AppHost.start(new Intent(app(), TempletDetailActivity.class).putExtra("data", item));
        // A non-empty nameTv marks the detail as loaded, since the name only arrives with the
        // backend's answer.
        AppHost.until(() -> ((TextView) find(detail, R.id.nameTv)).getText().length() > 0, 10000);
        return detail;
    }

    /** A tap; the looper then runs what it posted (ButterKnife lets the next tap through only then). */
    private static void click(android.view.View view) {
        view.performClick();
        AppHost.idle();
    }

    /** A view of the page's fragment. */
    private static android.view.View find(Activity a, int id) {
        // findFragmentByTag returns null when no fragment has that tag, so this needs the detail
        // fragment attached with its view.
        return ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager()
                .findFragmentByTag("TempletDetailFragment").getView().findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) find(a, id)).getText().toString();
    }

    @Test
    public void openShowsTheDetailAndPlaysTheDemo() throws Exception {
        // Boots before registering the demo, so playable acts on the fresh app.
        AppHost.boot();
        String demo = "http://127.0.0.1:" + AppHost.backend.port() + "/files/demo.mp4";
        // The demo URL is served from a local file, so the player can actually reach the playing
        // state.
        AppHost.playable(demo, new File("stubs/com/ut/server/data/files/demo.mp4"));
        Activity detail = openCard(0);
        assertEquals("生日快乐 1", text(detail, R.id.titleTv));
        assertEquals("15秒", text(detail, R.id.timeTv));
        assertEquals("样例模板1", text(detail, R.id.summaryTv));
        assertEquals("阿白", text(detail, R.id.userNameTv));
        assertEquals("一键制作", text(detail, R.id.doMake));
        // A template that is not VIP keeps vipLin invisible.
        assertEquals(android.view.View.INVISIBLE, find(detail, R.id.vipLin).getVisibility());
        AppHost.showSurfaces(detail.getWindow().getDecorView());
        // The player counts as started only once the current Jzvd reports the playing state.
        AppHost.until(() -> cn.jzvd.JzvdMgr.getCurrentJzvd() != null && cn.jzvd.JzvdMgr.getCurrentJzvd().currentState == Jzvd.CURRENT_STATE_PLAYING, 10000);
        assertEquals(demo, String.valueOf(JZMediaManager.getCurrentUrl()));

        // Template 5 is the VIP one used throughout these tests.
        Activity vip = open(AppHost.templet(5));
        assertEquals("VIP专属", text(vip, R.id.doMake));
        assertEquals(android.view.View.VISIBLE, find(vip, R.id.vipLin).getVisibility());
    }

    @Test
    public void collectNeedsLoginThenTogglesOnTheBackendAndTheSession() throws Exception {
        Activity detail = open(AppHost.templet(2));
        // Without a login, the tap opens the login page; other started intents before it are
        // skipped.
        click(find(detail, R.id.doCollect));
        Intent login = nextStarted();
        while (login != null && !login.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            login = nextStarted();
        }
        assertNotNull("the login page opened", login);

        AppHost.logIn("13800000005");
        click(find(detail, R.id.doCollect));
        AppHost.until(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The session holds collected ids as a JSON array of strings.
        assertEquals("[\"2\"]", UserSession.getTempletId());
        assertEquals(R.mipmap.ic_collected, shadowOf(((android.widget.ImageView) find(detail, R.id.doCollect))
                .getDrawable()).getCreatedFromResId());
        // Logging in again reloads the session from the backend, which shows the collect was
        // stored there and not only locally.
        AppHost.logIn("13800000005");
        assertEquals("the backend kept it", "[\"2\"]", UserSession.getTempletId());

        Activity again = open(AppHost.templet(2));
        click(find(again, R.id.doCollect));
        // A second tap on the same template removes it again.
        AppHost.until(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("[]", UserSession.getTempletId());
        AppHost.logIn("13800000005");
        assertEquals("[]", UserSession.getTempletId());
    }

    @Test
    public void shareSheetAnswersThatTheAppIsNotInstalled() throws Exception {
        Activity detail = open(AppHost.templet(1));
        // rightTv opens the share sheet as a dialog.
        click(find(detail, R.id.rightTv));
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        click(sheet.findViewById(R.id.shareToWx));
        AppHost.idle();
        // Robolectric has no chat app installed, so sharing reports that it is missing.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backFinishesThePage() throws Exception {
        Activity detail = open(AppHost.templet(1));
        detail.onBackPressed();
        AppHost.idle();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void makeDownloadsUnzipsSplitsFramesFetchesFontsAndOpensStepOne() throws Exception {
        Activity detail = open(AppHost.templet(1));
        AppHost.logIn("13800000001");
        click(find(detail, R.id.doMake));
        // Downloading, unzipping and splitting frames is slow, so this waits up to 120 s.
        AppHost.until(() -> makeStepOpened(1), 120000);
        String dir = StorageFileUtils.getMakerDir() + "1/";
        String record = StorageFileUtils.getMakerDir() + "download_" + UserSession.getUserId() + ".txt";
        // The font step may open step one while the download record is still being written.
        AppHost.until(() -> String.valueOf(StorageFileUtils.readFileText(record)).contains("生日快乐 1")
                && new File(dir + "frames/mask_11.jpg").isFile() && new File(dir + "frames/cover_11.jpg").isFile(), 300000);
        assertTrue(new File(dir + "snapshot.json").isFile());
        for (int i = 0; i < 12; i++) {
            assertTrue("frame " + i, new File(dir + "frames/mask_" + i + ".jpg").isFile());
            assertTrue("frame " + i, new File(dir + "frames/cover_" + i + ".jpg").isFile());
        }
        assertTrue(new File(StorageFileUtils.getFontsDir(), "clock.ttf").isFile());
        String uid = UserSession.getUserId();
        // The per-user download count is 1 after the first make.
        assertEquals(1, SpUtils.get(detail, "DOWNLOAD_NUM" + uid, 0));

        // A second make of the same version goes straight to step one.
        File zip = new File(StorageFileUtils.getZipsDir() + "1.zip");
        // Setting the zip's modification time to 1000 marks it; a new download would change that
        // time.
        zip.setLastModified(1000);
        // Back from step one to this page.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
        AppHost.idleFor(1000);
        click(find(detail, R.id.doMake));
        AppHost.until(() -> makeStepOpened(1), 10000);
        // An unchanged time shows the same version was not fetched again.
        assertEquals(1000, zip.lastModified());

        // A newer version on the server prepares it again.
        AppHost.backend.setTempletVersion(1, 2);
        try {
            Activity newer = open(AppHost.templet(1));
            click(find(newer, R.id.doMake));
            AppHost.until(() -> zip.lastModified() != 1000 && makeStepOpened(1), 120000);
        } finally {
            AppHost.backend.setTempletVersion(1, 1);
        }
    }

    @Test
    public void makeChecksTheAppVersionAndVip() throws Exception {
        Activity old = open(AppHost.templet(4));
        AppHost.logIn("13800000002");
        // Template 4 is expected to need a newer app version than this one, so the make stops at a
        // toast.
        click(find(old, R.id.doMake));
        assertTrue(ShadowToast.showedToast("APP版本较低，请先升级APP版本"));

        Activity vip = open(AppHost.templet(5));
        click(find(vip, R.id.doMake));
        // Waits so that any download started by mistake would have had time to create the zip.
        AppHost.idleFor(2000);
        assertFalse(new File(StorageFileUtils.getZipsDir() + "5.zip").exists());
        assertFalse(makeStepOpened(5));

        // Once the session is VIP, the same tap goes on to download and open step one.
        UserSession.setIsVip(1);
        AppHost.idleFor(1000);
        click(find(vip, R.id.doMake));
        AppHost.until(() -> makeStepOpened(5), 60000);
        assertTrue(new File(StorageFileUtils.getZipsDir() + "5.zip").exists());
    }

    @Test
    public void makeAfterAFailedDetailRequestAsksForTheDetailFirst() throws Exception {
        AppHost.launch();
        AppHost.idleFor(1000);
        AppHost.logIn("13900000000");
        TempletItem item = AppHost.templet(2);
        int deadPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The detail page opens while the backend is unreachable, so its detail request fails.
        AppHost.useBackendAt("http://127.0.0.1:" + deadPort + "/");
        Activity detail = AppHost.start(new Intent(app(), TempletDetailActivity.class).putExtra("data", item));
        AppHost.waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);

        // Back online: the first tap fetches the detail, the next one makes with the downloaded template.
        AppHost.useBackendAt("http://127.0.0.1:" + AppHost.backend.port() + "/");
        click(find(detail, R.id.doMake));
        AppHost.until(() -> text(detail, R.id.nameTv).length() > 0, 10000);
        // The first tap only fetches the missing detail and must not open step one.
        assertFalse(makeStepOpened(2));
        AppHost.idleFor(1000);
        click(find(detail, R.id.doMake));
        AppHost.until(() -> makeStepOpened(2), 120000);
        // snapshot.json in the template's maker directory shows the template was downloaded and
        // unpacked.
        assertTrue(new File(StorageFileUtils.getMakerDir() + "2/snapshot.json").isFile());
    }
}
