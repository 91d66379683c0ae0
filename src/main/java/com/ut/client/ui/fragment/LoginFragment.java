/*
 * Drives a phone-number login screen. Two text watchers copy the phone and code fields into the
 * phone and code strings and switch the code and login buttons on or off. A click handler
 * dispatches the screen's buttons, and two network calls request a check code and submit the
 * login. A successful code request starts a one-second countdown through countdownTimer, which
 * keeps the code button disabled until the shared countdown counter is back at 60. A login that
 * returns a non-empty token stores the session and posts a string event on the default EventBus,
 * as the three alternative login buttons also do.
 */
package com.ut.client.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ut.client.R;
import com.ut.client.model.response.BaseResponse;
import com.ut.client.model.response.LoginData;
import com.ut.client.model.response.LoginResponse;
import com.ut.client.ui.activity.WebviewActivity;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.InputMethodUtils;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class LoginFragment extends BaseFragment {


    @BindView(R.id.rightTv)
    TextView rightTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.doLogin)
    Button doLogin;
    @BindView(R.id.getCode)
    TextView getCode;
    @BindView(R.id.codeEdi)
    EditText codeEdi;
    @BindView(R.id.phoneEdi)
    EditText phoneEdi;
    @BindView(R.id.loginByWx)
    LinearLayout loginByWx;
    @BindView(R.id.loginByQQ)
    LinearLayout loginByQQ;
    @BindView(R.id.loginBySina)
    LinearLayout loginBySina;
    @BindView(R.id.dealTv)
    TextView dealTv;


    /**
     * Takes no arguments and sets none, so every instance starts with an empty form.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    @Override
    protected void onRefreshData() {
        // Waits one second on the shared handler, then lets isDestroyedOrFinishRefresh end the
        // refresh state.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1000);
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        titleTv.setText("登录");
        setRightDrawable(rightTv, R.mipmap.ic_menu_close);
        disableRefresh();

        phoneEdi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Setting the text here fires this watcher again; the second pass sees at most 11
                // characters and skips the cut, so 12 pasted digits end as the first 11.
                if (phoneEdi.getText().toString().length() > 11) {
                    phoneEdi.setText(phoneEdi.getText().toString().substring(0, 11));
                }
                // Keeps the cursor after the last character, including after the cutting setText
                // above.
                phoneEdi.setSelection(phoneEdi.getText().toString().length());
                // phone holds the trimmed text that updateLoginButton, validateInputs and both
                // requests read.
                phone = phoneEdi.getText().toString().trim();
                if (StringUtils.isEmpty(phone) && phone.length() != 0)
                    phoneEdi.setText("");
                // The code button is enabled only at exactly 11 characters and while no countdown
                // runs, and this check runs on every phone edit.
                if (phone.length() == 11 && countdown == 60) {
                    getCode.setEnabled(true);
                } else {
                    getCode.setEnabled(false);
                }
                // Re-evaluated on every phone edit so the login button follows the current phone
                // and code together.
                updateLoginButton();
            }
        });
        codeEdi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same copying for the code field; no length limit applies here, and
                // updateLoginButton only requires it to be non-empty.
                code = codeEdi.getText().toString().trim();
                updateLoginButton();
            }
        });
    }

    /**
     * Login is enabled only when the phone is exactly 11 characters and the code is non-empty: an
     * 11-digit phone with code 1234 enables it, while a 10-digit phone with the same code does
     * not.
     */
    private void updateLoginButton() {
        if (StringUtils.isEmpty(phone) || phone.length() != 11 || StringUtils.isEmpty(code)) {
            doLogin.setEnabled(false);

        } else {
            doLogin.setEnabled(true);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    /**
     * All seven bound views route here, and each case handles one id.
     */
    @OnClick({R.id.rightTv, R.id.getCode, R.id.loginByWx, R.id.loginByQQ, R.id.loginBySina, R.id.doLogin,R.id.dealTv})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.dealTv:
                // WebviewActivity receives the page address and title under the url and title
                // keys.
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.app-site.example/privacy.html");
                bundle.putString("title", "隐私协议");
                ActivityLauncher.startActivityWithBundle(activity, WebviewActivity.class, bundle);
                break;
            case R.id.doLogin:
                // The button is already gated by updateLoginButton, but validateInputs still
                // checks for empty fields and moves focus to the first one missing.
                if (validateInputs()) {
                    loginByMobile();
                }
                break;
            case R.id.getCode:
                requestCode();
                break;
            case R.id.loginByWx:
                // The three alternative logins only post a string event; this fragment does not
                // handle their outcome.
                EventBus.getDefault().post("LOGIN_BYWECHAT");
                break;
            case R.id.loginByQQ:
                EventBus.getDefault().post("LOGIN_BYQQ");
                break;
            case R.id.loginBySina:
                EventBus.getDefault().post("LOGIN_BYSINA");
                break;
            case R.id.rightTv:
                // The title-bar icon finishes the whole host activity, not just this fragment.
                activity.finish();
                break;
        }
    }

    private void loginByMobile() {
        // The loading indicator is dismissed in both onSuccess and onError, so either outcome
        // clears it.
        showDefaultLoading();
        ApiRequests.loginMobile(activity, LoginResponse.class, new ApiRequest.ParamsCallback() {
            @Override
            public HashMap<String, String> buildParams(HashMap params) {
                // The mobile and checkcode fields take the values held by the text watchers at the
                // moment the request is built.
                params.put("mobile", phone);
                params.put("checkcode", code);
                return params;
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                // The phone is stored before the response is examined, so it is kept even when the
                // login fails for lack of a token.
                SpUtils.put(activity, "LAST_LOGIN_PHONE", phone);
                LoginResponse response = (LoginResponse) data;
                if (response != null) {
                    LoginData loginData = response.getData();
                    if (loginData != null) {
                        // Only a non-empty token counts as success; a null response, null data or
                        // an empty token each end in the same error toast.
                        if (!StringUtils.isEmpty(loginData.getToken())) {
                            UserSession.saveLoginData(loginData);
                            EventBus.getDefault().post("LOGIN_SUCCESS");
                        } else {
                            ToastUtils.showShortResource(activity, R.string.login_error);
                        }
                    } else {
                        ToastUtils.showShortResource(activity, R.string.login_error);
                    }
                } else {
                    ToastUtils.showShortResource(activity, R.string.login_error);
                }
            }

            @Override
            public void onError(int error, String msg, Object data) {
                dismissLoading();
                // The message supplied with the error is shown as it arrives.
                ToastUtils.showShort(activity, msg);
            }
        });
    }

    /**
     * Returns false at the first empty field, showing a prompt, focusing that field and posting
     * the soft-keyboard request so it runs after the focus change.
     */
    private boolean validateInputs() {
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.showShort(activity, "请输入手机号码");
            phoneEdi.requestFocus();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.showSoftInput(phoneEdi, activity);
                }
            });

            return false;
        }
        if (StringUtils.isEmpty(code)) {
            ToastUtils.showShort(activity, "请输入验证码");
            codeEdi.requestFocus();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    InputMethodUtils.showSoftInput(codeEdi, activity);
                }
            });
            return false;
        }
        return true;
    }

    /**
     * 60 is the idle value: the phone watcher enables the code button only while countdown equals
     * 60, and resetCountdown restores it.
     */
    private int countdown = 60;
    /**
     * phone and code are written only by the text watchers in initView.
     */
    private String phone;
    private String code;

    /**
     * Requests a check code for the current phone; only success starts the countdown, so a failed
     * request leaves the code button enabled for another try.
     */
    private void requestCode() {
        showDefaultLoading();
        ApiRequests.sendCheckCode(activity, BaseResponse.class, new ApiRequest.ParamsCallback() {
            @Override
            public HashMap<String, String> buildParams(HashMap params) {
                params.put("mobile", phone);
                return params;
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoading();
                // Clears any earlier code and focuses the field; the keyboard is shown 100 ms
                // later on the handler rather than at once.
                codeEdi.setText("");
                codeEdi.requestFocus();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodUtils.showSoftInput(codeEdi, activity);
                    }
                }, 100);
                // Message 0 is sent without delay, so the first tick shows 59 right away.
                countdownTimer.sendEmptyMessage(0);
            }

            @Override
            public void onError(int error, String msg, Object data) {
                dismissLoading();

                ToastUtils.showShort(activity, msg);
            }
        });
    }

    /**
     * Each message 0 lowers countdown by one and schedules the next tick one second later.
     * Starting at 60, the label counts from 59 down to 1 over about 59 seconds, and the tick that
     * reaches 0 calls resetCountdown instead of rescheduling.
     */
    ButtonClickListener countdownTimer = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                // Once the fragment's view is destroyed, the pending tick is dropped and the loop
                // ends without touching getCode.
                if (viewDestroyed) {
                    countdownTimer.removeMessages(0);
                    return true;
                }
                countdown -= 1;
                if (countdown == 0) {
                    resetCountdown();
                } else {
                    getCode.setText("重新发送(" + countdown + "s)");
                    // Disabled again on every tick; a phone edit leaves it disabled until the
                    // countdown ends.
                    getCode.setEnabled(false);
                    countdownTimer.sendEmptyMessageDelayed(0, 1000);
                }
            }
            return false;
        }
    });

    /**
     * Removes any queued tick before restoring 60, so a later sendEmptyMessage starts one fresh
     * countdown rather than two overlapping ones.
     */
    public void resetCountdown() {
        countdownTimer.removeMessages(0);
        countdown = 60;
        getCode.setText("重新发送");
        getCode.setEnabled(true);
    }
}
