/*
 * Empty PermissionListener, so a caller overrides only onGranted or onDenied.
 */
package com.ut.client.utils.record;

public class PermissionListenerAdapter implements PermissionRequester.PermissionListener {

    @Override
    public void onGranted(String permission) {

    }

    @Override
    public void onDenied(String permission) {
    }
}
