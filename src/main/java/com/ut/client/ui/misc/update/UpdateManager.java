/*
 * Checks the server for a newer app version, shows the update dialog, downloads the package with
 * progress shown in a status-bar notification and posted on the event bus, then launches the
 * package installer. The flow runs checkUpdate, a caller's showUpdateDialog, then onConfirmUpdate,
 * downloadApk and installApk. The single shared instance holds the notification manager, the
 * builder and the last built notification. initNotification must fill these before any download
 * callback or installApk uses them. Other screens get progress as DownloadProgressItem events: 0
 * at the start, each progress step, 100 on completion, and a failed flag on error.
 */
package com.ut.client.ui.misc.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;

import com.d.a.j.e_2;
import com.ut.client.R;
import com.ut.client.model.DownloadProgressItem;
import com.ut.client.model.response.VersionData;
import com.ut.client.model.response.VersionResponse;
import com.ut.client.ui.App;
import com.ut.client.utils.AppDeviceInfo;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

public class UpdateManager {
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private Notification notification;

    public static boolean downloading = false;

    private UpdateManager() {
    }

    /**
     * One id serves as the notification id and, as the string "888888", the channel id, so every
     * download updates the same notification.
     */
    int notificationId = 888888;

    /**
     * volatile makes the unsynchronized first check in getInstance see a fully constructed
     * instance.
     */
    private static volatile UpdateManager instance;

    /**
     * Double-checked locking: the lock is taken only while no instance exists. The second check
     * stops two threads that both passed the first from creating two instances.
     */
    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    private boolean started = false;


    /**
     * The callback may be null. A null response on success reaches neither callback method.
     */
    public void checkUpdate(final Context context, final UpdateCallback callback) {
        ApiRequests.fetchAppVersion(context, VersionResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 postRequest) {
                return postRequest;
            }

            @Override
            public void onSuccess(Object result) {
                VersionResponse response = (VersionResponse) result;
                if (response != null) {
                    VersionData data = response.getData();
                    boolean newVersion = isNewVersion(context, data);
                    if (callback != null) {
                        callback.onResult(newVersion, data);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {
                if (callback != null) {
                    callback.onFailure(errorCode, msg, response);
                }
            }
        });
    }

    /**
     * Compares the normalized, parsed version numbers of the server and the installed app. Only a
     * nonzero server value that is strictly larger counts as new, so equal versions, and a server
     * value that parses to 0, both return false.
     */
    public boolean isNewVersion(Context context, VersionData value) {
        if (value == null) {
            return false;
        }
        String version = value.getVersion();
        long cloudVersion = StringUtils.parseVersionNumber(StringUtils.normalizeVersion(version));
        long localVersion = StringUtils.parseVersionNumber(StringUtils.normalizeVersion(AppDeviceInfo.getVersionName(context)));
        if (cloudVersion != 0 && cloudVersion - localVersion > 0) {
            return true;
        }
        return false;
    }


    public void showUpdateDialog(Context context, VersionData value) {
        // The normalized form names the downloaded file, while the dialog shows the raw version
        // with a V in front.
        String version = StringUtils.normalizeVersion(value.getVersion());
        String url = value.getUrl();
        // isIgnore 0 marks a forced update, which hides the close icon.
        boolean forceUpdate = value.getIsIgnore() == 0;


        UpdateDialog dialog = new UpdateDialog.Builder(context)
                .setVersion("V" + value.getVersion())
                .setDescription(value.getDescription())
                .setCloseVisible(!forceUpdate)
                .setUpdateListener((dialog1, which) -> {
                    onConfirmUpdate(context, url, version, dialog1, which);
                }).setCloseListener(() -> {
                            // Closing runs an empty action; the dialog's close handler then
                            // dismisses it.
                            emptyAction();
                        }
                ).build();
        // Outside taps and back are both disabled, so in a forced update the update button is the
        // only way out. That button closes the dialog only once a download starts.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }


    private void onConfirmUpdate(Context context, String url, String version, DialogInterface dialog, int which) {

        // With no network the toast shows and the dialog stays open, so the user can tap update
        // again.
        if (!AppDeviceInfo.isNetworkAvailable(context)) {
            ToastUtils.showShortResource(context, R.string.net_error);
            return;
        }
        DownloadProgressItem progressItem = new DownloadProgressItem();
        progressItem.setProgress(0);
        // A progress of 0 is posted before the download starts, ahead of any progress events.
        EventBus.getDefault().post(progressItem);
        downloadApk(context, url, version);
        dialog.dismiss();
    }


    private void downloadApk(Context context, String url, String version) {
        String fileName = "ut_" + version + ".apk";
        // getApkDir is joined to the name directly, so it must end with a path separator.
        File file = new File(StorageFileUtils.getApkDir() + fileName);
        try {
            // Any earlier file with the same name is deleted and an empty one is created at that
            // path. An IOException is printed and the download still goes ahead.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Must come before the download starts, because each callback below uses
        // notificationBuilder and notificationManager.
        initNotification();

        com.d.a.b_2.<File>a(url)
                .a(context)
                .b(new com.d.a.c.d_2(StorageFileUtils.getApkDir(), fileName) {
                    @Override
                    public void b(com.d.a.j.f_2<File> response) {
                        super.b(response);
                        // A failed download ends the notification's progress and the screens' progress
                        // dialogs, and tells the user.
                        notificationBuilder.setContentTitle("下载失败").setContentText("请稍后重试")
                                .setProgress(0, 0, false).setAutoCancel(true);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                        ToastUtils.showShort(context, "下载失败");
                        DownloadProgressItem progressItem = new DownloadProgressItem();
                        progressItem.setFailed(true);
                        EventBus.getDefault().post(progressItem);
                    }

                    @Override
                    public void c(com.d.a.j.f_2<File> response) {
                        DownloadProgressItem progressItem = new DownloadProgressItem();
                        progressItem.setProgress(100);
                        EventBus.getDefault().post(progressItem);
                        Logger.logErrorWithTag("update", "onSuccess: 下载完成" + file.getPath() + file.getName());
                        // This title and auto-cancel are not posted here; installApk builds and
                        // posts them together with the tap action.
                        notificationBuilder.setContentTitle("下载完成").setContentText("点击安装").setAutoCancel(true);
                        UpdateManager.this.installApk(context, file.getPath());

                    }

                    @Override
                    public void b(e_2 progress) {
                        String downloadedSize = Formatter.formatFileSize(context, progress.C);
                        String totalSize = Formatter.formatFileSize(context, progress.B);
                        // The int cast truncates, so a product of 99.9 gives 99, not 100.
                        notificationBuilder.setProgress(100, (int) (progress.A * 100), false);
                        notificationBuilder.setContentText("安裝包大小：" + totalSize + "           进度:" + (int) (progress.A * 100) + "%");
                        // The built notification is kept in the shared field and reposted under
                        // the same id, replacing the previous one.
                        notification = notificationBuilder.build();
                        notificationManager.notify(notificationId, notification);
                        Logger.logError("progress: " + downloadedSize + "/" + totalSize);
                        DownloadProgressItem progressItem = new DownloadProgressItem();
                        progressItem.setProgress((int) (progress.A * 100));
                        EventBus.getDefault().post(progressItem);
                    }
                });
    }

    @SuppressLint("NewApi")
    private void installApk(Context context, String path) {
        File file = new File(path);
        // A missing file stops here with a toast and leaves the notification as it was.
        if (!file.exists()) {
            ToastUtils.showShort(context, "安装失败");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = "com.ut.client.fileprovider";
            data = FileProvider.getUriForFile(context, authority, new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.parse("file://" + path);
        }
        intent.setDataAndType(data, type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The install intent is attached to the notification, so tapping the notification opens
        // the installer again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification = notificationBuilder.setContentIntent(pendingIntent).build();
        notificationManager.notify(notificationId, notification);

        // The installer also starts right away, with a new intent chosen by the same version test.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, "com.ut.client.fileprovider", file);
            Intent installIntent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets the installer start from a context that may not be an activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(installIntent);
        } else {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.parse("file://" + path),
                    "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }

    }

    @SuppressLint({"NewApi", "WrongConstant"})
    public void initNotification() {
        // Uses the application context, so the notification does not depend on the caller's
        // screen.
        notificationManager = (NotificationManager) App.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // From Android 8 a notification needs a channel. Creating a channel whose id already
        // exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(
                    String.valueOf(notificationId), "chanel_name", NotificationManager.IMPORTANCE_MAX);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            // Lights, vibration and sound are off, so frequent progress updates stay silent.
            mChannel.setVibrationPattern(new long[]{0});
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            notificationBuilder = new Notification.Builder(App.getInstance(), String.valueOf(notificationId));
        } else {
            notificationBuilder = new Notification.Builder(App.getInstance());
            // Releases without channels take the defaults and priority from the builder itself.
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS).setPriority(Notification.PRIORITY_MAX);
        }
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("下载新版有兔")
                .setContentText("进度:0%")
                .setAutoCancel(false)
                .setProgress(100, 0, false);

        // The first notification is built here but not posted; the first progress or failure
        // callback posts it.
        notification = notificationBuilder.build();
    }


    /**
     * No-op run by the close button of a non-forced update dialog before the dialog dismisses.
     */
    private static void emptyAction() {
    }
}
