package com.ut.client.ui.activity.me;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.socialize.UMShareAPI;
import com.ut.client.R;
import com.ut.client.ui.activity.base.BaseActivity;
import com.ut.client.ui.fragment.MeFragment;
import com.ut.client.ui.fragment.me.AboutUsFragment;
import com.ut.client.ui.fragment.me.MyCoinFragment;
import com.ut.client.ui.fragment.me.MyTempletListFragment;
import com.ut.client.ui.fragment.me.SettingFragment;
import com.ut.client.ui.fragment.me.UserInfoFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * Hosts the "me" pages; the int extra "index" picks one: 1 coins, 2 template lists (extras
 * "type", "data"), 4 settings, 5 user info, 6 about us, 7 the me page.
 */
public class MeNormalActivity extends BaseActivity {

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
            BaseFragment fragment;
            // The "index" extra picks the page.
            switch (getIntent().getIntExtra("index", 0)) {
                case 1:
                    fragment = new MyCoinFragment();
                    break;
                case 2:
                    fragment = new MyTempletListFragment();
                    break;
                case 4:
                    fragment = new SettingFragment();
                    break;
                case 5:
                    fragment = new UserInfoFragment();
                    break;
                case 6:
                    fragment = new AboutUsFragment();
                    break;
                default:
                    fragment = new MeFragment();
                    break;
            }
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
        // Popping the back stack would leave an empty container.
        finish();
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
