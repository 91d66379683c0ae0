/*
 * Shows a fullscreen splash, starts the statistics service and, after 1.5 seconds, opens
 * MainActivity and finishes itself. If the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT
 * it finishes at once in initBeforeView, so bringing an already running task to the front does not
 * replay the splash.
 */
package com.ut.client.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatService;
import com.ut.client.R;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.Logger;

public class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initBeforeView() {
        super.initBeforeView();
        // requestWindowFeature must run before any content view is set, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if ((getIntent().getFlags()
                & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
    }

    @Override
    protected void initViews() {
        permissionRequested = true;
        initStatService();
        // 延迟1.5秒后进入主页
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Finishing right after starting MainActivity keeps the splash out of the back
                // stack.
                ActivityLauncher.startActivity(activity, MainActivity.class);
                activity.finish();
            }
        }, 1500);
    }

    private void initStatService(){
        //MTA初始化
        try {
            // A failure to start the statistics service is only logged; the delayed move to
            // MainActivity goes ahead either way.
            StatService.startStatService(activity, "YOUR_MTA_APP_KEY", "3.4.7");
            Logger.logMessageWithTag("MTA", "MTA初始化成功");
        } catch (MtaSDkException e) {
            // MTA初始化失败
            Logger.logMessageWithTag("MTA", "MTA初始化失败" + e);
        }
    }
}
