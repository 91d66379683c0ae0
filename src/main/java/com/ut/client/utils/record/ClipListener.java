/*
 * Receives a finished clip's ClipInfo. AudioEncoder calls it from its encode thread.
 */
package com.ut.client.utils.record;

import com.ut.client.model.ClipInfo;

public interface ClipListener {

    void onClip(ClipInfo info);
}
