package com.ut.client.ui.activity.me;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.me.MyProductDetailFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one of the user's own videos (extra "data": TempletItem).
 */
public class MyProductDetailActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new MyProductDetailFragment();
    }

    @Override
    public void onBackPressed() {
        // The fragment decides: the video player leaves full screen first, otherwise it finishes.
        EventBus.getDefault().post("PRODUCT_DETAIL_PRESSBACK");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
