/*
 * Single shared helper for runtime permissions. Permissions already held are reported to the
 * listener at once. The rest go out in one batch through a fragment from a provider that is
 * registered for activity lifecycle callbacks at construction. The fragment hands the results to
 * onPermissionResult, which reports each one to the stored listener. Only one listener is kept, so
 * each request replaces the listener of the request before it.
 */
package com.ut.client.utils.record;

import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.ut.client.ui.App;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester implements PermissionFragment.PermissionResultListener {
    private PermissionFragmentProvider fragmentProvider;
    /**
     * Tags the batch request; results that carry any other code are ignored.
     */
    private static final int REQUEST_CODE = 0x378;
    private static PermissionRequester instance;

    public static PermissionRequester getInstance() {
        if (instance == null) {
            synchronized (PermissionRequester.class) {
                if (instance == null) {
                    instance = new PermissionRequester();
                }
            }
        }
        return instance;
    }

    private PermissionRequester() {
        fragmentProvider = new PermissionFragmentProvider();
        App.registerLifecycleCallbacks(fragmentProvider);
    }

    /**
     * 一次请求多个权限
     *
     * @param permissions 一次请求的多个权限
     * @param listener    权限结果监听器
     */
    public void requestPermissions(String[] permissions, PermissionListener listener) {
        if (permissions == null || listener == null) {
            return;
        }
        this.listener = listener;
        List<String> toRequestPermissions = new ArrayList<>();
        // For {CAMERA, RECORD_AUDIO} with only CAMERA held, onGranted(CAMERA) fires here and only
        // RECORD_AUDIO is asked for.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(App.getInstance(), permission) != PackageManager.PERMISSION_GRANTED) {
                toRequestPermissions.add(permission);
            } else {
                listener.onGranted(permission);
            }
        }
        //如果没有拒绝的权限，就不用申请了
        if (toRequestPermissions.isEmpty()) {
            return;
        }
        String[] toRequest = new String[toRequestPermissions.size()];
        // The result listener is set on the fragment before the request so that the answer reaches
        // onPermissionResult.
        fragmentProvider.getFragment().setResultListener(this);
        fragmentProvider.getFragment().requestPermissions(toRequestPermissions.toArray(toRequest), REQUEST_CODE);

    }


    /**
     * 请求单个权限
     *
     * @param permission 要请求的权限
     * @param listener   权限结果监听器
     */
    public void requestPermission(String permission, PermissionListener listener) {
        // A null permission returns here. A null listener is dropped in requestPermissions.
        if (permission == null) {
            return;
        }
        requestPermissions(new String[]{permission}, listener);
    }

    @Override
    public void onPermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (listener == null) {
            return;
        }
        // Arrays of different lengths are dropped whole; equal empty arrays, as from an
        // interrupted request, report nothing.
        if (permissions.length != grantResults.length) {
            return;
        }
        if (requestCode == REQUEST_CODE) {
            // Results pair with permissions by index; any result other than PERMISSION_GRANTED
            // counts as denied.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    listener.onGranted(permissions[i]);
                } else {
                    listener.onDenied(permissions[i]);
                }
            }
        }
    }

    private PermissionListener listener;

    /**
     * Receives one call per permission, either right away for permissions already held or after
     * the user answers.
     */
    public interface PermissionListener {
        /**
         * 权限被允许了
         *
         * @param permission 允许的权限
         */
        void onGranted(String permission);

        /**
         * 权限被拒绝了
         *
         * @param permission 被拒绝的权限
         */
        void onDenied(String permission);
    }
}
