package com.ut.client.utils.record;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Follows the activity in front and gives out a headless PermissionFragment attached to it, so
 * permissions can be requested from code that has no activity at hand.
 */
public class PermissionFragmentProvider implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "PermissionFragment";

    private FragmentActivity currentActivity;

    /**
     * Returns null when no FragmentActivity is in front.
     */
    public PermissionFragment getFragment() {
        if (currentActivity == null) {
            return null;
        }
        FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
        PermissionFragment fragment = (PermissionFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            // Added at once, since requestPermissions needs the fragment attached.
            fragmentManager.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    private void follow(Activity activity) {
        if (activity instanceof FragmentActivity) {
            currentActivity = (FragmentActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        follow(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        follow(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
