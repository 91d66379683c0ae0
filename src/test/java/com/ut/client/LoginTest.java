/*
 * Robolectric tests of the login screen, whose views sit in the fragment tagged "LoginFragment",
 * against AppHost.backend. requestCode types a number, asks for a code and returns the code the
 * backend recorded for the number as the field holds it. The tests check when the buttons are
 * enabled, the 60-second countdown, a wrong code, and a good code that ends the screen. They also
 * check that UserSession keeps the login across a restart and clears it on logout, and that the
 * third-party rows, the close button and Back each end without a login.
 */
package com.ut.client;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.ui.bitmap.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login: mobile number and check code, third-party rows, close/Back, the session. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginTest {

    /**
     * T is inferred from the caller's assignment, so a view of another type fails with a
     * ClassCastException at the call site; a fragment with no view yet fails with a
     * NullPointerException.
     */
    private static <T extends View> T view(Activity login, int id) {
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentByTag("LoginFragment").getView().findViewById(id);
    }

    private static Activity openLogin() throws Exception {
        // boot prepares the application without the splash, so the login screen opens on its own,
        // with nothing else started.
        Application app = AppHost.boot();
        return AppHost.start(new Intent(app, LoginActivity.class));
    }

    /** Sends a code to the number typed in and waits for the countdown to start; returns the code sent. */
    private static String requestCode(Activity login, String mobile) throws Exception {
        EditText phone = view(login, R.id.phoneEdi);
        phone.setText(mobile);
        TextView getCode = view(login, R.id.getCode);
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The first tick of the countdown, "59s", is taken as proof that the request was accepted;
        // once it shows, the button is off until the countdown ends.
        AppHost.waitFor(() -> "重新发送(59s)".equals(getCode.getText().toString()), 10000);
        assertFalse(getCode.isEnabled());
        // Reading the number back from the field matters when it was cut to 11 digits: the backend
        // stores the code under that number, not the one typed.
        return AppHost.backend.lastCheckCode(phone.getText().toString());
    }

    @Test
    public void mobileLoginSavesTheSessionThatOutlivesARestart() throws Exception {
        Activity home = AppHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        // When no one is logged in, checkLogin returns false and starts LoginActivity; the next
        // started activity shows this.
        assertFalse(UserSession.checkLogin(home));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        Activity login = AppHost.start(intent);

        String code = requestCode(login, "13800138000");
        assertNotNull(code);
        ((EditText) view(login, R.id.codeEdi)).setText(code);
        View doLogin = view(login, R.id.doLogin);
        assertTrue(doLogin.isEnabled());
        doLogin.performClick();
        // The screen finishing is the sign that the login went through.
        AppHost.waitFor(login::isFinishing, 10000);

        assertTrue(UserSession.isLoggedIn());
        // The nickname is "用户" followed by the number's last four digits: 13800138000 gives
        // "用户8000".
        assertEquals("用户8000", UserSession.getNickname());
        assertFalse(UserSession.getUserId().isEmpty());
        assertEquals(0, UserSession.getIsVip());

        // The app starts again: the session is read back, and nothing asks for login.
        Activity again = AppHost.launchFromSplash();
        assertTrue(UserSession.checkLogin(again));
        Intent next = shadowOf(app).getNextStartedActivity();
        // Either nothing starts, or it is some screen other than login.
        assertTrue(next == null || !next.getComponent().getClassName().equals(LoginActivity.class.getName()));

        // Logout clears it: login is asked for again.
        UserSession.clearLoginData();
        assertFalse(UserSession.isLoggedIn());
        assertFalse(UserSession.checkLogin(again));
        // With the session cleared, checkLogin starts LoginActivity again, as on the first launch.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inputRulesCountdownAndWrongCode() throws Exception {
        Activity login = openLogin();
        EditText phone = view(login, R.id.phoneEdi);
        TextView getCode = view(login, R.id.getCode);
        View doLogin = view(login, R.id.doLogin);

        // Ten digits: the code button stays off, and login stays off even with a six-digit code,
        // because the number is short.
        phone.setText("1380013800");
        assertFalse(getCode.isEnabled());
        ((EditText) view(login, R.id.codeEdi)).setText("123456");
        assertFalse(doLogin.isEnabled());
        // The field is emptied so that requestCode's setText starts from nothing.
        phone.setText("");

        // The phone keeps 11 digits.
        String code = requestCode(login, "139001390001");
        assertEquals("13900139000", phone.getText().toString());
        assertFalse(doLogin.isEnabled());

        ((EditText) view(login, R.id.codeEdi)).setText(code.equals("000000") ? "111111" : "000000");
        assertTrue(doLogin.isEnabled());
        doLogin.performClick();
        // The backend refuses the code: the toast shows, no session is saved and the screen stays
        // open.
        AppHost.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());

        // The countdown gives the button back after about 60 s.
        AppHost.idleFor(50000);
        assertTrue(getCode.getText().toString().matches("重新发送\\(\\d+s\\)"));
        assertFalse(getCode.isEnabled());
        AppHost.idleFor(11000);
        assertEquals("重新发送", getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    @Test
    public void thirdPartyRowsEndWithoutALogin() throws Exception {
        Activity login = openLogin();
        for (int row : new int[]{R.id.loginByWx, R.id.loginByQQ, R.id.loginBySina}) {
            view(login, row).performClick();
            AppHost.idle();
            // The latest dialog after the click is taken as that row's loading dialog.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The sign-in service answers that the app is not installed: the dialog goes away.
            AppHost.idleFor(600);
            assertFalse(loading.isShowing());
        }
        assertFalse(UserSession.isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void closeAndBackFinishTheScreen() throws Exception {
        Activity login = openLogin();
        // rightTv is the close control, and it ends the screen at once.
        view(login, R.id.rightTv).performClick();
        assertTrue(login.isFinishing());

        // The first screen is already finishing, so a fresh one tests Back on its own.
        Activity other = AppHost.start(new Intent(login, LoginActivity.class));
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }
}
