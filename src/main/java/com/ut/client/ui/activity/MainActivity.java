/*
 * Runs the app's main screen: on a fresh start it adds a home fragment, or a list fragment in test
 * mode, to rootLayout; it loads server config into UserSession and classifies the connection into
 * Constants.NETWORK_TYPE. While alive it is registered on the EventBus, between onCreate and
 * onDestroy, to restyle the status bar or start the install-packages permission flow. That flow
 * installs the APK whose path is stored under DOWNLOAD_APK_FILEPATH, either right after the grant
 * or, after a denial, on the first onResume after returning from the unknown-sources settings
 * screen. Leaving the app takes two back presses within two seconds.
 */
package com.ut.client.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.tencent.mmkv.MMKV;
import com.umeng.socialize.UMShareAPI;
import com.ut.client.R;
import com.ut.client.model.response.ConfigResponse;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.AllTempletListFragment;
import com.ut.client.ui.fragment.HomeFragment3;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityStack;
import com.ut.client.utils.AppConfig;
import com.ut.client.utils.Constants;
import com.ut.client.utils.Logger;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;
import com.ut.client.widget.player.PlayerMediaInterface;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Fragment most recently added by initActivity; it is not cleared when that fragment leaves
     * the container.
     */
    private BaseFragment currentFragment;
    /**
     * Millisecond timestamps for the double-press exit check; lastBackPressTime starts at 0, so
     * the first press always only shows the hint.
     */
    public long pressTime;
    public long lastBackPressTime;
    Toast toast;

    // 打开安卓权限
    public static final int REQUEST_UNKNOWN_SOURCES = 259;
    /**
     * Request code for the install-packages permission; its result comes back through
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_INSTALL_PERMISSION = 258;
    /**
     * Set 300 ms after the settings screen is launched and consumed by the next onResume, which
     * then rechecks the permission.
     */
    private boolean awaitingInstallSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; without it onMessageEvent never receives
        // messages.
        EventBus.getDefault().register(this);
        loadNativeLibs();
        StatHelper.reportEvent(activity, 1, 1);


        // Jzvd gets PlayerMediaInterface as its player backend one second after creation, posted
        // on dialogHandler.
        dialogHandler.postDelayed(() -> setupVideoPlayer(), 1000);

        // MMKV.initialize returns the storage root directory, which is only logged here.
        Logger.log("mmkv path: " + MMKV.initialize(this));
        if (savedInstanceState == null) {
            initActivity();
        }

        // The network type is detected here; nothing else sets NETWORK_TYPE.
        detectNetworkType();
        // On mobile data, when loggingEnabled is false it posts POP_SHOWNETSTATUS, sets
        // traceEnabled and shows the mobile-network toast; otherwise it clears traceEnabled and
        // rewrites NETWORK_TYPE to 1, the wifi value.
        if (Constants.NETWORK_TYPE == 0) {
            if (!AppConfig.loggingEnabled) {
                EventBus.getDefault().post("POP_SHOWNETSTATUS");
                if (!AppConfig.loggingEnabled) {
                    AppConfig.traceEnabled = true;
                }
                ToastUtils.showShortResource(activity,R.string.net_status_mobile);
            } else {
                AppConfig.traceEnabled = false;
                Constants.NETWORK_TYPE = 1;
            }
        }
    }

    private static void setupVideoPlayer() {
        Jzvd.setMediaInterface(new PlayerMediaInterface());
    }

    /**
     * This is also called from onConfigurationChanged when the container holds no fragment; each
     * call adds one fragment to the container and back stack. Extras from the launching intent are
     * forwarded to that fragment.
     */
    private void initActivity() {
        Bundle extras = getIntent().getExtras();
        // In testMode the session also gets a fixed user id and user type 1 before the list
        // fragment is shown.
        if (AppConfig.testMode) {
            currentFragment = new AllTempletListFragment();
            UserSession.setUserId("YOUR_TEST_USER_ID");
            UserSession.setUserType(1);
        } else {
            currentFragment = new HomeFragment3();
        }

        if (extras != null) {
            currentFragment.setArguments(extras);
        }
        // Uses the fragment's simple class name as both tag and back-stack name, as LoginActivity
        // does.
        getSupportFragmentManager().beginTransaction()
                .add(getFragmentContainerId(), currentFragment,
                        currentFragment.getClass()
                                .getSimpleName())
                .addToBackStack(currentFragment.getClass()
                        .getSimpleName())
                .commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        fetchConfigData();
        // Status bar styling is posted 200 ms later rather than applied during view setup.
        dialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDarkStatusBar();
            }
        }, 200);
    }

    /**
     * Loads the app config from the server and keeps its share texts in the session.
     */
    private void fetchConfigData() {
        ApiRequests.fetchConfig(activity, ConfigResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 params) {
                return params;
            }

            @Override
            public void onSuccess(Object response) {
                ConfigResponse configResponse = (ConfigResponse) response;
                // A null response or null data leaves the saved session config as it was.
                if (configResponse != null && configResponse.getData() != null) {
                    UserSession.saveConfigData(configResponse.getData());
                }
            }

            @Override
            public void onError(int errorCode, String msg, Object response) {
                // Failures are only logged; nothing retries the request.
                Logger.logError("fetchConfigData: " + errorCode + " " + msg);
            }
        });
    }

    /**
     * Maps the connection to NETWORK_TYPE: 1 when wifi is connected, 0 when only mobile is, -1
     * when either info is missing and nothing is connected; when both infos exist and neither is
     * connected it posts DISCONNECT_TO_NET and leaves NETWORK_TYPE unchanged.
     */
    private void detectNetworkType() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprs = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (gprs != null && wifi != null && !gprs.isConnected() && !wifi.isConnected()) {
            EventBus.getDefault().post("DISCONNECT_TO_NET");
        } else if (wifi != null && wifi.isConnected()) {
            Constants.NETWORK_TYPE = 1;

        } else if (gprs != null && gprs.isConnected()) {
            Constants.NETWORK_TYPE = 0;
        } else {
            Constants.NETWORK_TYPE = -1;
        }

    }

    @Override
    public void onBackPressed() {
        // Example: a press at 5000 ms after one at 3500 ms differs by 1500, under 2000, so the app
        // exits; a press at 6000 ms after 3500 ms differs by 2500, so it only shows the hint and
        // becomes the new reference.
        pressTime = System.currentTimeMillis();
        if (pressTime - lastBackPressTime < 2000L) {
            // The exit event is reported before the activities are finished and the process is
            // left through StatHelper.exitApp.
            StatHelper.reportExitEvent(getApplicationContext(), 10,700);
            ActivityStack.getInstance().finishAllActivities();
            StatHelper.exitApp(this);
        } else {
            ToastUtils.showLong(activity, "再按一次退出程序");
            lastBackPressTime = pressTime;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (!StringUtils.isEmpty(message)) {
            if (message.equals("DARK_MODE")) {
                setDarkStatusBar();
            } else if (message.equals("REQUEST_INSTALLAPK_PERMISSION")) {
                // The answer arrives in onRequestPermissionsResult under
                // REQUEST_INSTALL_PERMISSION.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, REQUEST_INSTALL_PERMISSION);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after the settings screen counts; the flag is cleared before the
        // check, so a still-missing permission is not asked about again on later resumes.
        if(awaitingInstallSettings) {
            awaitingInstallSettings = false;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.REQUEST_INSTALL_PACKAGES) == PackageManager.PERMISSION_GRANTED) {
                installApk((String) SpUtils.get(activity, "DOWNLOAD_APK_FILEPATH", ""));
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            intent.getExtras();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.log("onConfigurationChanged");
        if (newConfig.orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            // AppConfig.landscape is a shared static flag that follows the current orientation.
            AppConfig.landscape = true;
            Logger.log("变为横向");
        } else {
            AppConfig.landscape = false;
            Logger.log("变为纵向");
            // Returning to portrait rebuilds the home fragment through initActivity only when the
            // container has none; the activity handles rotation itself, so its fragment stays.
            if (getSupportFragmentManager().findFragmentById(getFragmentContainerId()) == null) {
                initActivity();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant installs the saved APK at once; a denial, or an empty result from a cancelled
        // request, opens the unknown-sources settings screen and, 300 ms later, arms
        // awaitingInstallSettings so onResume rechecks on return.
        if (requestCode == REQUEST_INSTALL_PERMISSION) {
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk((String) SpUtils.get(activity, "DOWNLOAD_APK_FILEPATH", ""));
            } else {
                Intent goToSettings = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(goToSettings, REQUEST_UNKNOWN_SOURCES);
                dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        awaitingInstallSettings = true;
                    }
                }, 300);
            }
        }
    }

    /**
     * A missing file shows a failure toast and stops. From API 24 the file is handed over as a
     * content URI from the com.ut.client.fileprovider authority with a read grant, since file URIs
     * may not be passed to other apps there; older versions pass a plain file URI.
     */
    private void installApk(String apkPath ) {
        File apkFile = new File(apkPath);
        if (!apkFile.exists()) {
            ToastUtils.showLong(activity,"安装失败");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            Uri uri = FileProvider.getUriForFile(activity, "com.ut.client.fileprovider", apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        }else{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            activity.startActivity(intent);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to UMShareAPI so share and login callbacks from other
        // apps can complete; the REQUEST_UNKNOWN_SOURCES result passes through here with no other
        // handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.rootLayout;
    }
}
