package com.ut.sdk;

/**
 * Result of SdkFacade.sendRequestAsync, delivered on the main thread.
 */
public interface SdkCallback {

    void onSuccess(String result);

    void onError(int code, String message);
}
