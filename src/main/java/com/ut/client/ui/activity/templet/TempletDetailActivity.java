package com.ut.client.ui.activity.templet;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;
import com.ut.client.R;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.ui.fragment.templet.TempletDetailFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

import org.greenrobot.eventbus.EventBus;

/**
 * One template with its demo video (extra "data": TempletItem).
 */
public class TempletDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            BaseFragment fragment = new TempletDetailFragment();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction()
                    .add(getTopOffset(), fragment, fragment.getClass().getSimpleName())
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
        }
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

    @Override
    protected int getTopOffset() {
        return R.id.rootLayout;
    }
}
