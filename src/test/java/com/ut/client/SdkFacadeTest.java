/*
 * Robolectric tests for SdkFacade's device id and its blocking and callback requests, sent to a
 * local HTTP server that AppHost runs on 127.0.0.1. Each test boots the app first, then calls
 * SdkFacade static methods directly and checks the returned body, null, or callback text.
 */
package com.ut.client;

import android.app.Application;
import android.provider.Settings;

import com.ut.sdk.SdkCallback;
import com.ut.sdk.SdkFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** SdkFacade: the device id and requests through the platform SDK, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SdkFacadeTest {

    private static String url(String path) {
        // Loopback URL on the port AppHost.backend listens on.
        return "http://127.0.0.1:" + AppHost.backend.port() + "/" + path;
    }

    @Test
    public void deviceIdIsStableAndComesFromTheDevice() throws Exception {
        Application app = AppHost.boot();
        String id = SdkFacade.getDeviceId(app);
        // The id is 64 lowercase hex characters, and repeated calls give the same value.
        assertTrue(id, id.matches("[0-9a-f]{64}"));
        assertEquals(id, SdkFacade.getDeviceId(app));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // Changing ANDROID_ID changes the id, so the id comes from that setting.
        assertNotEquals(id, SdkFacade.getDeviceId(app));
    }

    @Test
    public void requestAnswersTheBackendsBodyOrNull() throws Exception {
        Application app = AppHost.boot();
        String body = SdkFacade.sendRequest("version", url("app/version"), app);
        assertNotNull(body);
        assertTrue(body, body.contains("\"version\""));
        // A path the server does not know gives null rather than an error body.
        assertNull(SdkFacade.sendRequest("version", url("no/such/page"), app));
    }

    @Test
    public void asyncRequestHandsTheAnswerOrTheErrorToTheCallbackOnTheMainThread() throws Exception {
        Application app = AppHost.boot();
        final List<String> answers = new ArrayList<>();
        final Thread main = Thread.currentThread();
        SdkCallback callback = new SdkCallback() {
            @Override
            public void onSuccess(String result) {
                // Records whether the callback ran on the calling thread, followed by the body.
                answers.add((Thread.currentThread() == main) + " " + result);
            }

            @Override
            public void onError(int code, String message) {
                answers.add((Thread.currentThread() == main) + " " + code);
            }
        };
        SdkFacade.sendRequestAsync("config", url("app/config"), app, callback);
        // Waits for the first answer, so the second request starts only after it.
        AppHost.waitFor(() -> answers.size() == 1, 10000);
        SdkFacade.sendRequestAsync("config", url("no/such/page"), app, callback);
        AppHost.waitFor(() -> answers.size() == 2, 10000);
        assertTrue(answers.get(0), answers.get(0).startsWith("true {"));
        // A missing page reaches onError with code 404, on the main thread.
        assertEquals("true 404", answers.get(1));
    }
}
