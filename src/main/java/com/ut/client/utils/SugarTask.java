/*
 * Runs caller-supplied work on a shared thread pool and delivers the outcome on the main thread,
 * tying the work to an Activity or Fragment through a headless hook fragment. A call starts with
 * with(host), which attaches the hook under HOOK_TAG if absent, records the host as pendingTask
 * and takes a fresh id. withSupplier registers the work under that id, the callback setters
 * register callbacks under it, and execute submits it. Through one singleton, the four id-keyed
 * maps are shared by every host, and the main-thread handler removes an id's entries when its
 * result or error arrives. Once no suppliers remain the hook is removed quietly; if the host stops
 * first, the hook posts MSG_CLEANUP, which drops every registered task and callback.
 */
package com.ut.client.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentActivity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 快速后台线程和消息传递的快速接口实现
 * 每个Activity也只会生成一个Fragment
 *
 * 使用方法:
 <br/>
 SugarTask.with(this)<br/>
 .withSupplier(new SugarTask.ResultSupplier() {
    {@literal @}Override
    public Object call() {
        SystemClock.sleep(5000);
        return "Result";
    }
 })<br/>
 .setMessageCallback(new SugarTask.MessageCallback() {
    {@literal @}Override
    public void onMessage(Message message) {
    }
 })<br/>
 .setSuccessCallback(new SugarTask.SuccessCallback() {
    {@literal @}Override
    public void onSuccess(Object result) {
    }
 })<br/>
 .setErrorCallback(new SugarTask.ErrorCallback() {
    {@literal @}Override
    public void onError(Exception e) {
    }
 })<br/>
 .execute();

 */

public class SugarTask {

    /**
     * Messages posted with any other what value go to every registered MessageCallback instead.
     */
    public static final int MSG_RESULT = 0x65530;  //任务成功执行完以后发送的消息
    public static final int MSG_ERROR = 0x65531;  //任务执行过程有异常发送的消息
    public static final int MSG_CLEANUP = 0x65532;  //Hook Fragment停止时发送的清理消息

    public static final String HOOK_TAG = "HOOK"; //在Activity或Fragment中添加Fragment的Tag

    /**
     * Stored in pendingTask.taskId to record which kind of host was passed to with(), so
     * finishPendingTask can pick the matching detach method.
     */
    private static final Integer TYPE_ACTIVITY = 0x65533;
    private static final Integer TYPE_FRAGMENT_ACTIVITY = 0x65534;
    private static final Integer TYPE_FRAGMENT = 0x65535;
    private static final Integer TYPE_SUPPORT_FRAGMENT = 0x65536;

    /**
     * Static, so ids keep rising across every with() call in the process, starting at 0.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(0);

    /**
     * Holds only the most recent host: each with() call replaces it, so finishPendingTask does not
     * detach an earlier host's hook.
     */
    private TaskEnvelope pendingTask = null;

    /**
     * Concurrent maps, because pool threads read resultSuppliers while the main thread writes to
     * and clears all four.
     */
    private Map<Integer, ResultSupplier> resultSuppliers = new ConcurrentHashMap<>();
    private Map<Integer, MessageCallback> messageCallbacks = new ConcurrentHashMap<>();
    private Map<Integer, SuccessCallback> successCallbacks = new ConcurrentHashMap<>();
    private Map<Integer, SugarTask.ErrorCallback> errorCallbacks = new ConcurrentHashMap<>();

    /**
     * Sized at eight threads per processor, so a four-core device gets a pool of 32. It is created
     * once, with the singleton.
     */
    private Executor executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 8);

    /**
     * Bound to the main looper, so every callback below runs on the main thread whichever thread
     * posted the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {

            if (message.what == SugarTask.MSG_RESULT && message.obj instanceof TaskEnvelope) {

                TaskEnvelope envelope = (TaskEnvelope) message.obj;

                // Removing all of the id's entries before calling back means each callback fires
                // at most once. It also drops the id from resultSuppliers, so finishPendingTask
                // can tell whether work is still outstanding.
                resultSuppliers.remove(envelope.taskId);
                messageCallbacks.remove(envelope.taskId);
                errorCallbacks.remove(envelope.taskId);

                SuccessCallback successCallback = successCallbacks.remove(envelope.taskId);
                if (successCallback != null) {
                    successCallback.onSuccess(envelope.payload);
                }

                // Runs after the callback; the hook stays attached until the last registered
                // supplier has reported.
                getInstance().finishPendingTask();

            } else if (message.what == SugarTask.MSG_ERROR && message.obj instanceof TaskEnvelope) {

                TaskEnvelope envelope = (TaskEnvelope) message.obj;

                resultSuppliers.remove(envelope.taskId);
                messageCallbacks.remove(envelope.taskId);
                successCallbacks.remove(envelope.taskId);

                SugarTask.ErrorCallback errorCallback = errorCallbacks.remove(envelope.taskId);
                if (errorCallback != null) {
                    // createTask posts MSG_ERROR only with the caught Exception as payload, which
                    // is what makes this cast hold.
                    errorCallback.onError((Exception) envelope.payload);
                }

                getInstance().finishPendingTask();

            } else if (message.what == SugarTask.MSG_CLEANUP) {
                // Drops every task of every host. Tasks submitted but not yet run find no supplier
                // and post nothing, and results from tasks already running find no callbacks.
                clearPendingTask();
                resultSuppliers.clear();
                messageCallbacks.clear();
                successCallbacks.clear();
                errorCallbacks.clear();

            } else {
                // Broadcast to the message callbacks of all registered tasks, not only the task
                // that posted.
                for (MessageCallback messageCallback : messageCallbacks.values()) {
                    messageCallback.onMessage(message);
                }
            }
            return true;
        }
    });

    /**
     * The overload is picked by the argument's static type: a FragmentActivity held in an Activity
     * variable takes this platform-fragment path rather than the support one.
     */
    @MainThread
    public static TaskStarter with(@NonNull Activity activity) {
        getInstance().attachHookFragment(activity);
        return getInstance().createStarter(activity);
    }

    @MainThread
    public static TaskStarter with(@NonNull FragmentActivity activity) {
        getInstance().attachHookSupportFragment(activity);
        return getInstance().createStarter(activity);
    }

    @MainThread
    public static TaskStarter with(@NonNull Fragment fragment) {
        getInstance().attachChildHookFragment(fragment);
        return getInstance().createStarter(fragment);
    }

    @MainThread
    public static TaskStarter with(@NonNull android.support.v4.app.Fragment fragment) {
        getInstance().attachChildHookSupportFragment(fragment);
        return getInstance().createStarter(fragment);
    }

    /**
     * Callable from any thread, since the handler queues the message to the main thread.
     */
    @WorkerThread
    public static void post(@NonNull Message message) {
        getInstance().handler.sendMessage(message);
    }

    /**
     * The holder class is initialized on first access, which the JVM performs once, so the
     * singleton is created lazily without locking.
     */
    private static SugarTask getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private TaskStarter createStarter(@NonNull Activity activity) {
        // Overwrites any pending host and takes the next id; nothing is registered in the maps
        // until withSupplier is called.
        pendingTask = new TaskEnvelope(TYPE_ACTIVITY, activity);
        return new TaskStarter(requestCounter.getAndIncrement());
    }

    private TaskStarter createStarter(@NonNull FragmentActivity activity) {
        pendingTask = new TaskEnvelope(TYPE_FRAGMENT_ACTIVITY, activity);
        return new TaskStarter(requestCounter.getAndIncrement());
    }

    private TaskStarter createStarter(@NonNull Fragment fragment) {
        pendingTask = new TaskEnvelope(TYPE_FRAGMENT, fragment);
        return new TaskStarter(requestCounter.getAndIncrement());
    }

    private TaskStarter createStarter(@NonNull android.support.v4.app.Fragment fragment) {
        pendingTask = new TaskEnvelope(TYPE_SUPPORT_FRAGMENT, fragment);
        return new TaskStarter(requestCounter.getAndIncrement());
    }

    private Runnable createTask(@NonNull final Integer taskId) {

        return new Runnable() {
            @Override
            public void run() {

                // Lowers this pool thread's priority, and the thread keeps that priority for later
                // tasks too.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // False when MSG_CLEANUP cleared the maps between execute() and this run; in that
                // case nothing is posted.
                if (resultSuppliers.containsKey(taskId)) {
                    Message message = Message.obtain();
                    try {
                        message.what = SugarTask.MSG_RESULT;
                        // Only an Exception from call() is turned into MSG_ERROR. An Error
                        // propagates out of run(), and no message is posted for this id.
                        message.obj = new TaskEnvelope(taskId, resultSuppliers.get(taskId).call());
                    } catch (Exception e) {
                        message.what = SugarTask.MSG_ERROR;
                        message.obj = new TaskEnvelope(taskId, e);
                    }
                    SugarTask.post(message);
                }
            }
        };
    }

    //<editor-fold desc="任务清理和Fragment卸载">
    private void attachHookFragment(@NonNull Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        // Looked up by HOOK_TAG in the platform manager; a hook added by the support-library path
        // lives in a different manager and is not found here.
        HookFragment hookFragment = (HookFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment == null) {
            hookFragment = new HookFragment();
            try { //防止界面关闭后，仍要Attach Hook Fragment
                fragmentManager.beginTransaction().add(hookFragment, HOOK_TAG).commitAllowingStateLoss();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void attachHookSupportFragment(@NonNull FragmentActivity activity) {
        android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        HookSupportFragment hookFragment = (HookSupportFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment == null) {
            hookFragment = new HookSupportFragment();
            fragmentManager.beginTransaction().add(hookFragment, HOOK_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * getChildFragmentManager on the platform Fragment needs API level 17.
     */
    @TargetApi(17)
    private void attachChildHookFragment(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        HookFragment hookFragment = (HookFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment == null) {
            hookFragment = new HookFragment();
            fragmentManager.beginTransaction().add(hookFragment, HOOK_TAG).commitAllowingStateLoss();
        }
    }

    private void attachChildHookSupportFragment(@NonNull android.support.v4.app.Fragment fragment) {
        android.support.v4.app.FragmentManager fragmentManager = fragment.getChildFragmentManager();
        HookSupportFragment hookFragment = (HookSupportFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment == null) {
            hookFragment = new HookSupportFragment();
            fragmentManager.beginTransaction().add(hookFragment, HOOK_TAG).commitAllowingStateLoss();
        }
    }

    private void finishPendingTask() {
        // Suppliers of every host count here. With two tasks started, the first result leaves one
        // supplier and returns early; the second leaves none and detaches the hook.
        if (pendingTask == null || resultSuppliers.size() > 0) {
            return;
        }
        // The recorded host type and the payload's class must agree. If no branch matches, no hook
        // is detached, but the pending task is still cleared.
        if (pendingTask.taskId.equals(TYPE_ACTIVITY) && pendingTask.payload instanceof Activity) {
            detachHookFragment((Activity) pendingTask.payload);

        } else if (pendingTask.taskId.equals(TYPE_FRAGMENT_ACTIVITY) && pendingTask.payload instanceof FragmentActivity) {
            detachHookSupportFragment((FragmentActivity) pendingTask.payload);

        } else if (pendingTask.taskId.equals(TYPE_FRAGMENT) && pendingTask.payload instanceof Fragment) {
            detachChildHookFragment((Fragment) pendingTask.payload);

        } else if (pendingTask.taskId.equals(TYPE_SUPPORT_FRAGMENT) && pendingTask.payload instanceof android.support.v4.app.Fragment) {
            detachChildHookSupportFragment((android.support.v4.app.Fragment) pendingTask.payload);
        }

        // 清除任务
        clearPendingTask();

    }

    private void detachHookFragment(@NonNull Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        HookFragment hookFragment = (HookFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment != null) {
            // Cleared before removal so that the onStop triggered by removal does not post
            // MSG_CLEANUP and wipe other hosts' tasks.
            hookFragment.keepAlive = false;
            fragmentManager.beginTransaction().remove(hookFragment).commitAllowingStateLoss(); //卸载Fragment
        }
    }

    private void detachHookSupportFragment(@NonNull FragmentActivity activity) {
        android.support.v4.app.FragmentManager fragmentManager = activity.getSupportFragmentManager();
        HookSupportFragment hookFragment = (HookSupportFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment != null) {
            hookFragment.keepAlive = false;
            fragmentManager.beginTransaction().remove(hookFragment).commitAllowingStateLoss(); //卸载Fragment
        }
    }

    @TargetApi(17)
    private void detachChildHookFragment(@NonNull Fragment fragment) {
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        HookFragment hookFragment = (HookFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment != null) {
            hookFragment.keepAlive = false;
            fragmentManager.beginTransaction().remove(hookFragment).commitAllowingStateLoss(); //卸载Fragment
        }
    }

    private void detachChildHookSupportFragment(@NonNull android.support.v4.app.Fragment fragment) {
        android.support.v4.app.FragmentManager fragmentManager = fragment.getChildFragmentManager();
        HookSupportFragment hookFragment = (HookSupportFragment) fragmentManager.findFragmentByTag(SugarTask.HOOK_TAG);
        if (hookFragment != null) {
            hookFragment.keepAlive = false;
            fragmentManager.beginTransaction().remove(hookFragment).commitAllowingStateLoss(); //卸载Fragment
        }
    }
    //</editor-fold>

    private void clearPendingTask() {
        if (pendingTask == null)
            return;
        // Resets the envelope's fields as well, so no reference kept elsewhere still holds the
        // host.
        pendingTask.taskId = 0;
        pendingTask.payload = null;
        pendingTask = null;
    }

    private static class InstanceHolder {
        public static final SugarTask INSTANCE = new SugarTask();
    }

    /**
     * In both hook classes, onStop runs whenever the host stops, for example when its screen goes
     * to the background. A stop with keepAlive still true therefore discards all outstanding
     * results.
     */
    public static class HookFragment extends Fragment {

        protected boolean keepAlive = true;

        @Override
        public void onStop() {
            super.onStop();
            if (keepAlive) {
                Message message = new Message();
                message.what = SugarTask.MSG_CLEANUP;
                SugarTask.post(message);
            }
        }
    }

    public static class HookSupportFragment extends android.support.v4.app.Fragment {

        protected boolean keepAlive = true;

        @Override
        public void onStop() {
            super.onStop();
            if (keepAlive) {
                Message message = new Message();
                message.what = SugarTask.MSG_CLEANUP;
                SugarTask.post(message);
            }
        }
    }

    /**
     * taskId holds a task id in handler messages but a host type constant in pendingTask. The
     * fields are non-final so that clearPendingTask can reset them.
     */
    private class TaskEnvelope {
        private Integer taskId;
        private Object payload;
        private TaskEnvelope(@NonNull Integer taskId, @Nullable Object payload) {
            this.taskId = taskId;
            this.payload = payload;
        }
    }

    /**
     * Returned only by withSupplier, so a supplier is registered under this id before any callback
     * setter or execute can be reached, unless MSG_CLEANUP has cleared it since.
     */
    public class TaskRequest {

        private Integer taskId;

        private TaskRequest(@NonNull Integer taskId) {
            this.taskId = taskId;
        }

        @MainThread
        public TaskRequest setMessageCallback(@NonNull MessageCallback messageCallback) {
            messageCallbacks.put(taskId, messageCallback);
            return this;
        }

        @MainThread
        public TaskRequest setSuccessCallback(@NonNull SuccessCallback successCallback) {
            successCallbacks.put(taskId, successCallback);
            return this;
        }

        @MainThread
        public TaskRequest setErrorCallback(@NonNull ErrorCallback errorCallback) {
            errorCallbacks.put(taskId, errorCallback);
            return this;
        }

        @MainThread
        public void execute() {
            // Each call submits a new run; the work starts only here, not when the supplier is
            // registered.
            executor.execute(createTask(taskId));
        }
    }

    /**
     * Its only method registers the supplier, so callbacks can be attached only once a supplier
     * exists.
     */
    public class TaskStarter {

        private Integer taskId;

        private TaskStarter(@NonNull Integer taskId) {
            this.taskId = taskId;
        }

        @MainThread
        public TaskRequest withSupplier(@NonNull ResultSupplier resultSupplier) {
            resultSuppliers.put(taskId, resultSupplier);
            return new TaskRequest(taskId);
        }
    }

    /**
     * call() runs on a pool thread and declares no checked exceptions. Its return value reaches
     * onSuccess, and an unchecked exception reaches onError.
     */
    public interface ResultSupplier {
        Object call();
    }

    /**
     * Receives, on the main thread, the messages from post() whose what is none of the three task
     * codes.
     */
    public interface MessageCallback {
        void onMessage(@NonNull Message message);
    }

    public interface SuccessCallback {
        void onSuccess(@Nullable Object result);
    }

    public interface ErrorCallback {
        void onError(@NonNull Exception e);
    }
}
