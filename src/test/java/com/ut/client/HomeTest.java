/*
 * Robolectric tests that start the app through AppHost and check the home screen against the
 * backend that AppHost.backend serves. The grid helper reads the list's loaded items, and
 * scrollToEnd drives paging from the bottom of the list. One test checks paging, a pull to
 * refresh, and an empty list with the error view when nothing listens at the backend's address.
 * The others cover the two-press Back exit, the update dialog and rotation. The backend's app
 * version is shared between tests, so the update test puts it back to "1.0.0" when it ends.
 */
package com.ut.client;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ut.client.ui.activity.MainActivity;
import com.ut.client.ui.misc.update.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The start: splash, home with the backend's chips and cards, paging, refresh, errors, Back, update check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HomeTest {

    /**
     * getData() is the adapter's list of cards loaded so far, and it grows as pages arrive.
     */
    private static BaseQuickAdapter grid(Activity home) {
        return (BaseQuickAdapter) ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter();
    }

    private static void scrollToEnd(Activity home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Scrolling to the last item is what lets the adapter ask for the next page; idleFor(100)
        // gives the scroll and that request time to start.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idleFor(100);
    }

    @Test
    public void startShowsChipsAndPagesOfCards() throws Exception {
        Activity home = AppHost.launch();
        assertTrue(home instanceof MainActivity);
        // The first page holds 10 cards, and waitFor polls for up to 10000 ms.
        AppHost.waitFor(() -> grid(home).getData().size() == 10, 10000);
        List<String> texts = AppHost.texts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("生日"));
        assertTrue(texts.toString(), texts.contains("生日快乐 1"));

        scrollToEnd(home);
        // The backend's pages hold 10, 10 and 3 cards, so the total goes 10, 20, 23.
        AppHost.waitFor(() -> grid(home).getData().size() == 20, 10000);
        scrollToEnd(home);
        AppHost.waitFor(() -> grid(home).getData().size() == 23, 10000);
        // The short third page ended the list: the end asks for nothing more.
        scrollToEnd(home);
        // Real time passes first, so a request running off the main thread could come back before
        // idle() and change the count.
        Thread.sleep(500);
        AppHost.idle();
        assertEquals(23, grid(home).getData().size());

        ((RecyclerView) home.findViewById(R.id.recyclerView)).scrollToPosition(0);
        AppHost.idleFor(100);
        // A pull from the top reloads the first page in place of the list, so the total goes from
        // 23 back to 10.
        AppHost.pullDown(home.findViewById(R.id.mSwipeRefreshLayout));
        AppHost.waitFor(() -> grid(home).getData().size() == 10, 10000);
    }

    @Test
    public void backendDownTakesTheErrorPath() throws Exception {
        AppHost.boot();
        int deadPort;
        // Port 0 gives a free port; closing the socket leaves nothing listening there, so every
        // request is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        AppHost.useBackendAt("http://127.0.0.1:" + deadPort + "/");
        Activity home = AppHost.launchFromSplash();
        // The test takes the doRefresh view's appearance as the sign that the error layout is
        // shown.
        AppHost.waitFor(() -> home.findViewById(R.id.doRefresh) != null, 10000);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(home).getData().size());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEverything() throws Exception {
        Activity home = AppHost.launch();
        AppHost.idleFor(3000);
        home.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // 2500 ms is past the 2 s window, so the next press only shows the hint again; the press
        // 1000 ms after that lands inside the window and finishes the screen.
        AppHost.idleFor(2500);
        home.onBackPressed();
        assertFalse("a press after 2 s only shows the hint again", home.isFinishing());
        AppHost.idleFor(1000);
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateCheckShowsADialogOnlyForANewerVersion() throws Exception {
        Activity home = AppHost.launch();
        AppHost.waitFor(() -> grid(home).getData().size() == 10, 10000);
        AppHost.idleFor(1000);
        // The version check answers off the main thread: real sleep, then idle, lets its reply
        // reach the UI before the check.
        Thread.sleep(300);
        AppHost.idleFor(100);
        assertFalse("same version: no dialog", ShadowDialog.getLatestDialog() instanceof UpdateDialog);

        // Raising the backend's version above the app's, then starting again from the splash, runs
        // the check once more and this time finds a newer version.
        AppHost.backend.setAppVersion("1.0.1", "新功能", 1);
        ((FragmentActivity) home).finish();
        Activity again = AppHost.launchFromSplash();
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog, 10000);
        List<String> texts = AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog shows the version with a "V" in front, and the backend's notes as given.
        assertTrue(texts.toString(), texts.contains("V1.0.1"));
        assertTrue(texts.toString(), texts.contains("新功能"));
        AppHost.backend.setAppVersion("1.0.0", "修复已知问题", 1);
    }

    @Test
    public void turningThePhoneAndBackKeepsOneHomeScreen() throws Exception {
        Activity home = AppHost.launch();
        FragmentManager fragments = ((FragmentActivity) home).getSupportFragmentManager();
        assertEquals(1, fragments.getBackStackEntryCount());
        // The main screen handles rotation itself (configChanges): the system only tells it the new configuration.
        for (int orientation : new int[]{Configuration.ORIENTATION_LANDSCAPE, Configuration.ORIENTATION_PORTRAIT}) {
            Configuration turned = new Configuration(home.getResources().getConfiguration());
            turned.orientation = orientation;
            home.onConfigurationChanged(turned);
            AppHost.idle();
        }
        assertEquals(1, fragments.getBackStackEntryCount());
        // Handling both turns in place leaves a single back-stack entry and a single fragment,
        // with no second home screen added.
        assertEquals(1, fragments.getFragments().size());
    }
}
