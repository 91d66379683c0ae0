/*
 * Drives the app-update flow under Robolectric against AppHost's backend. Each test sets the
 * version the backend reports and reaches an UpdateDialog, either from the home screen after the
 * splash or from the about page's check button, then checks what follows. updateAndInstall is the
 * shared success path: it subscribes a Progress recorder to the default EventBus, taps update and
 * waits for the installer intent. It then checks the APK, the progress events and notification
 * 888888. The @After method removes that recorder and sets the backend back to version 1.0.0.
 */
package com.ut.client;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;

import com.ut.client.model.DownloadProgressItem;
import com.ut.client.ui.activity.MainActivity;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.misc.update.UpdateDialog;
import com.ut.client.utils.StorageFileUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App update: the dialog for a newer version, the APK download with progress, the installer. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateTest {

    /** Records the DownloadProgressItem events, as the screens receive them. */
    public static class Progress {
        /**
         * Each event's progress as an int, in arrival order; updateAndInstall reads only the first
         * and last entries, so an empty list fails there.
         */
        final List<Integer> steps = new ArrayList<>();

        @Subscribe
        public void on(DownloadProgressItem item) {
            steps.add((int) item.getProgress());
        }
    }

    /**
     * JUnit makes a new test object for each test method, so each test starts with an empty
     * recorder.
     */
    private final Progress progress = new Progress();

    @Before
    public void freshFileRoots() throws Exception {
        AppHost.forgetFileProviderRoots();
    }

    @After
    public void sameVersionAgain() {
        // The default EventBus lives for the whole process, so a recorder left registered by one
        // test would keep collecting events in the next.
        EventBus.getDefault().unregister(progress);
        // Needed after tests that changed the version or replaced the backend; 1 is the value
        // these tests use for an update the user may close.
        AppHost.backend.setAppVersion("1.0.0", "修复已知问题", 1);
    }

    /**
     * Returns the first UpdateDialog still showing, or null; the waitFor conditions poll this
     * until the check has opened one.
     */
    private static UpdateDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog && d.isShowing()) {
                return (UpdateDialog) d;
            }
        }
        return null;
    }

    /** The download's progress dialog ("正在下载：N%") of a screen. */
    private static Dialog progressDialog(Activity screen) {
        // getShownDialogs keeps dismissed dialogs too, so this can return a closed progress
        // dialog, which the tests then assert is not showing. A match needs the given screen as
        // the dialog's base context and the download text in its views.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (((android.content.ContextWrapper) d.getContext()).getBaseContext() == screen
                    && AppHost.texts(d.getWindow().getDecorView()).toString().contains("正在下载：")) {
                return d;
            }
        }
        return null;
    }

    private static Activity about() throws Exception {
        // Extra index 6 opens the MeNormalActivity page these tests use as the about page, the one
        // with the checkUpdate button.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeNormalActivity.class).putExtra("index", 6);
        return AppHost.start(intent);
    }

    /** Taps "立即更新" and waits for the installer the download starts; checks the file and the events. */
    private Intent updateAndInstall(UpdateDialog dialog, String version) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the tap so the first event, progress 0, is caught.
        EventBus.getDefault().register(progress);
        dialog.findViewById(R.id.doUpdate).performClick();
        assertFalse(dialog.isShowing());
        // A one-element array, because a lambda can only capture effectively final locals.
        Intent[] installer = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda must keep the first
        // non-null one.
        AppHost.waitFor(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);

        // Plain concatenation: version "1.0.2" gives ut_1.0.2.apk, so getApkDir must end in a
        // separator.
        File apk = new File(StorageFileUtils.getApkDir() + "ut_" + version + ".apk");
        // ZipFile throws on a file that is not a complete archive, so this proves the whole
        // package arrived.
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version.txt"));
        }
        assertEquals(Integer.valueOf(0), progress.steps.get(0));
        assertEquals(Integer.valueOf(100), progress.steps.get(progress.steps.size() - 1));

        // The installer gets a content URI from the app's FileProvider, with the APK type and a
        // read grant, not a plain file path.
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        assertEquals("com.ut.client.fileprovider", installer[0].getData().getAuthority());
        assertTrue(installer[0].getData().getPath().endsWith("/ut_" + version + ".apk"));
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Null if no notification has id 888888; after a good download it shows 100 and carries a
        // content intent.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(888888);
        assertEquals(100, n.extras.getInt(Notification.EXTRA_PROGRESS));
        assertNotNull(n.contentIntent);
        return installer[0];
    }

    @Test
    public void homeDownloadsTheNewerVersionAndStartsTheInstaller() throws Exception {
        AppHost.boot();
        // Third argument 1: an update that may be closed, hence the visible ivClose below.
        AppHost.backend.setAppVersion("1.0.2", "更快的导出", 1);
        Activity home = AppHost.launchFromSplash();
        AppHost.idleFor(1000);
        AppHost.waitFor(() -> updateDialog() != null, 10000);
        UpdateDialog dialog = updateDialog();
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("V1.0.2"));
        // Even the closable dialog ignores back and outside taps; ivClose is its way out.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ivClose).getVisibility());

        updateAndInstall(dialog, "1.0.2");
        // An update that may be skipped: the home's progress dialog closes at 100.
        assertNotNull(progressDialog(home));
        assertFalse(progressDialog(home).isShowing());
    }

    @Test
    public void aboutPageForcedUpdateHasNoCloseAndKeepsItsProgress() throws Exception {
        AppHost.boot();
        // Third argument 0: a forced update, whose dialog hides ivClose.
        AppHost.backend.setAppVersion("2.0", "必须更新", 0);
        Activity about = about();
        about.findViewById(R.id.checkUpdate).performClick();
        AppHost.waitFor(() -> updateDialog() != null, 10000);
        UpdateDialog dialog = updateDialog();
        List<String> texts = AppHost.texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("V2.0") && texts.contains("必须更新"));
        assertEquals(View.GONE, dialog.findViewById(R.id.ivClose).getVisibility());

        updateAndInstall(dialog, "2.0");
        // Unlike the home screen after an optional update, the about page keeps its progress
        // dialog open.
        assertTrue(progressDialog(about).isShowing());
    }

    @Test
    public void withoutNetworkNothingIsDownloadedAndCloseDismisses() throws Exception {
        AppHost.boot();
        AppHost.backend.setAppVersion("1.1.0", "新功能", 1);
        AppHost.launchFromSplash();
        AppHost.idleFor(1000);
        AppHost.waitFor(() -> updateDialog() != null, 10000);
        UpdateDialog dialog = updateDialog();
        Application app = RuntimeEnvironment.getApplication();
        // The network goes away only after the dialog is up, so the check ran online and only the
        // download meets no network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        dialog.findViewById(R.id.doUpdate).performClick();
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(new File(StorageFileUtils.getApkDir() + "ut_1.1.0.apk").exists());

        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aFailedCheckShowsItsMessageAndAMissingApkFailsToInstall() throws Exception {
        AppHost.boot();
        int deadPort;
        // Port 0 picks a free port; the socket closes when the try ends, so nothing listens there
        // and the check cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        AppHost.useBackendAt("http://127.0.0.1:" + deadPort + "/");
        Activity about = about();
        about.findViewById(R.id.checkUpdate).performClick();
        AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());

        // MainActivity installs from its stored APK path once the install permission is granted.
        MainActivity home = (MainActivity) AppHost.launchFromSplash();
        // This String event makes MainActivity request the install permission under
        // REQUEST_INSTALL_PERMISSION.
        EventBus.getDefault().post("REQUEST_INSTALLAPK_PERMISSION");
        assertEquals(MainActivity.REQUEST_INSTALL_PERMISSION, shadowOf(home).getLastRequestedPermission().requestCode);
        // Robolectric does not answer permission requests, so the grant is delivered by hand.
        home.onRequestPermissionsResult(MainActivity.REQUEST_INSTALL_PERMISSION,
                new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, new int[]{PackageManager.PERMISSION_GRANTED});
        // No APK was downloaded in this test, so the install fails.
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDownloadThatFailsEndsTheNotificationAndSaysSo() throws Exception {
        AppHost.boot();
        AppHost.backend.setAppVersion("1.0.3", "新功能", 1);
        Activity home = AppHost.launchFromSplash();
        AppHost.idleFor(1000);
        AppHost.waitFor(() -> updateDialog() != null, 10000);
        // The network drops before the package comes: the server the app asks is gone (a new one serves later tests).
        AppHost.backend.stop();
        AppHost.backend = com.ut.server.BackendServer.start(0);
        // The dialog opened before the stop, so the download it starts now has no server to reach.
        updateDialog().findViewById(R.id.doUpdate).performClick();
        AppHost.waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000);
        Application app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(888888);
        assertEquals("下载失败", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A maximum of 0 removes the progress bar, and auto-cancel lets a tap dismiss the failed
        // notification.
        assertEquals(0, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The home's progress dialog, shown at 0 when the download began, closes.
        assertFalse(progressDialog(home).isShowing());
    }
}
