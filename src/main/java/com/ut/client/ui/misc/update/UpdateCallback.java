/*
 * Receives the outcome of a version check: the newer-version flag with its data, or the error
 * details.
 */
package com.ut.client.ui.misc.update;

import com.ut.client.model.response.VersionData;

public interface UpdateCallback<T> {


    void onResult(boolean hasUpdate, VersionData data);

    void onFailure(int code, String message, Object result);
}
