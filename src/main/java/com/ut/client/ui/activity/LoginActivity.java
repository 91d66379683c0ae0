/*
 * Hosts the login screen: on a fresh start it adds a LoginFragment, carrying the launching
 * intent's extras, to the rootLayout container and back stack, then reacts to plain string
 * messages from the EventBus. Each of the three LOGIN_BY* messages shows a loading text and, half
 * a second later, starts the matching third-party login inherited from ThirdLoginBaseActivity,
 * while LOGIN_SUCCESS hides the loading text and closes the activity.
 */
package com.ut.client.ui.activity;

import android.os.Bundle;

import com.ut.client.R;
import com.ut.client.ui.activity.base.ThirdLoginBaseActivity;
import com.ut.client.ui.fragment.LoginFragment;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class LoginActivity extends ThirdLoginBaseActivity {

    @Override
    protected void initViews() {
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            BaseFragment fragment = LoginFragment.newInstance();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            // The fragment's simple class name is both its tag and its back-stack entry name.
            getSupportFragmentManager().beginTransaction()
                    .add(getFragmentContainerId(), fragment,
                            fragment.getClass()
                                    .getSimpleName())
                    .addToBackStack(fragment.getClass()
                            .getSimpleName())
                    .commit();
            // Status bar styling is posted 100 ms later on dialogHandler instead of running inside
            // onCreate.
            dialogHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setDarkStatusBar();
                }
            }, 100);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the whole activity instead of popping the back stack, so the fragment added
        // in onCreate is never popped by itself.
        activity.finish();
    }

    /**
     * Delivered on the main thread, which the loading dialog calls need; empty messages and any
     * other text are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (!StringUtils.isEmpty(message)) {
            // Each login path shows the loading text first and posts the login 500 ms later, so
            // the indicator is up before the login starts.
            if (message.equals("LOGIN_BYQQ")) {
                showLoadingRes(R.string.in_login);
                dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginWithQq();
                    }
                }, 500);
            } else if (message.equals("LOGIN_BYWECHAT")) {
                showLoadingRes(R.string.in_login);
                dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginWithWeixin();
                    }
                }, 500);
            } else if (message.equals("LOGIN_BYSINA")) {
                showLoadingRes(R.string.in_login);
                dialogHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loginWithSina();
                    }
                }, 500);
            } else if (message.equals("LOGIN_SUCCESS")) {
                hideLoading();
                activity.finish();
            }
        }
    }

    @Override
    protected int getFragmentContainerId() {
        return R.id.rootLayout;
    }

}
