/*
 * Shows the finished video page in a hosted MakeSuccessFragment and hands activity results to the
 * Umeng share library.
 */
package com.ut.client.ui.activity.templet;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.templet.MakeSuccessFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * The finished video with share buttons (extra "data": TempletItem).
 */
public class MakeSuccessActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new MakeSuccessFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands each result to UMShareAPI so shares started from the page learn how they ended.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
