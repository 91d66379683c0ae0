package com.ut.client.ui.activity.templet;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.templet.TempletDetailFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * One template with its demo video (extra "data": TempletItem).
 */
public class TempletDetailActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new TempletDetailFragment();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides: the video player leaves full screen first, otherwise it finishes.
        EventBus.getDefault().post("TEMPLET_DETAIL_PRESSBACK");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
