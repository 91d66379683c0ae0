/*
 * Keeps a process-wide stack of AppCompatActivity instances that callers push and remove, and
 * finishes them one at a time, by exact class, all at once, or all but the bottom entry. The stack
 * lives in a static field that the private constructor creates, so getInstance() has to run once
 * before the static hasForegroundBaseActivity can read it. Methods that finish several activities
 * loop over a copy, because finishing through finishActivity removes entries from the live stack.
 */
package com.ut.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.ut.client.ui.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 管理
 *
 */
public class ActivityStack {

    private static Stack<AppCompatActivity> activities;

    private static ActivityStack instance;

    private ActivityStack() {
        activities = new Stack<>();
    }

    /**
     * Lazily creates the single instance, and that first call is also what creates the stack.
     */
    public static ActivityStack getInstance() {
        if (null == instance) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public boolean isEmpty() {
        return activities.isEmpty();
    }

    public void push(AppCompatActivity activity) {
        activities.add(activity);
    }

    /**
     * Both this and getTopActivity return the most recently pushed activity, or null when the
     * stack is empty.
     */
    public AppCompatActivity peekTopActivity() {
        if (activities.isEmpty())
            return null;
        return activities.lastElement();
    }

    public AppCompatActivity getTopActivity() {
        if (activities.size() < 1) {
            return null;
        }
        return activities.get(activities.size() - 1);
    }

    public void finishTopActivity() {
        if (activities.empty()) {
            return;
        }
        finishActivity(activities.lastElement());
    }

    public void remove(AppCompatActivity activity) {
        if (activity != null)
            activities.remove(activity);
    }

    /**
     * Matching uses getClass().equals, so a subclass of cls does not match. An exception ends the
     * loop quietly and leaves later matches unfinished.
     */
    public void finishActivities(Class<?> cls) {
        try {
            // 遍历副本，finishActivity 会修改栈
            for (AppCompatActivity activity : new ArrayList<>(activities)) {
                if (activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        } catch (Exception e) {
        }

    }

    public boolean hasActivity(Class<?> cls) {
        try {
            for (AppCompatActivity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public void finishActivity(AppCompatActivity activity) {
        // Stack.remove returns false for an activity that was never pushed or was already removed,
        // so finish() runs only for an entry actually taken off the stack.
        if (activity != null && activities.remove(activity)) {
            activity.finish();
        }
    }

    public void finishActivitiesByClass(Class<?> cls) {
        try {
            // 遍历副本，finishActivity 会修改栈
            for (AppCompatActivity activity : new ArrayList<>(activities)) {
                if (activity.getClass().equals(cls)) {
                    finishActivity(activity);
                }
            }
        } catch (Exception e) {
        }
    }

    public void finishAllActivities() {

        // Finishes from the bottom of the stack upward and clears the stack only afterwards, so
        // nothing is removed while the loop runs.
        List<AppCompatActivity> tempActivities = new ArrayList<>(activities);

        for (int i = 0, size = tempActivities.size(); i < size; i++) {
            if (null != tempActivities.get(i)) {
                Logger.logError("classname:" + tempActivities.get(i).getClass());
                tempActivities.get(i).finish();
            }
        }
        activities.clear();
    }

    public void finishAllButRoot() {

        int length = activities.size();

        if (length >= 1) {
            // subList is a view backed by the stack, and copying it lets the loop remove from the
            // stack without disturbing iteration. Index 0, the first pushed, is the root: with
            // three entries, indexes 1 and 2 are finished; with one entry, nothing is.
            List<AppCompatActivity> tempActivities = new ArrayList<>(activities.subList(1, length));

            for (int i = 0, size = tempActivities.size(); i < size; i++) {
                AppCompatActivity activity = tempActivities.get(i);
                if (null != activity) {
                    tempActivities.get(i).finish();
                    activities.remove(activity);
                }
            }
        }
    }

    public void exitApp() {
        try {
            finishAllActivities();

            int pid = android.os.Process.myPid();
            // After every activity is finished the process kills itself; any exception along the
            // way is ignored.
            if (pid != 0) {
                android.os.Process.killProcess(pid);
            }
        } catch (Exception ignored) {
        }
    }

    public void stopServiceAndFinishAll(Context context,Intent intent) {
        try {
            // If stopService throws, the catch skips finishAllActivities as well.
            context.stopService(intent);
            finishAllActivities();
        } catch (Exception ignored) {
        }

    }

    public static boolean hasForegroundBaseActivity() {
        List<AppCompatActivity> tempActivities = new ArrayList<>(activities);

        for (Activity activity : tempActivities) {
            if (isForeground(activity)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isForeground(Activity activity) {
        // Each activity on the stack has to be a BaseActivity for this cast to succeed.
        return ((BaseActivity) activity).isActivityResumed();
    }
}
