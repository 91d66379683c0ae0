/*
 * Hosts one of the me pages, chosen in createFragment from the index extra, and forwards activity
 * results to the Umeng share library.
 */
package com.ut.client.ui.activity.me;

import android.content.Intent;

import com.umeng.socialize.UMShareAPI;
import com.ut.client.ui.activity.base.FragmentHostActivity;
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
public class MeNormalActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        // A missing index reads 0 and, like 3 or any other unlisted number, falls to the me page.
        switch (getIntent().getIntExtra("index", 0)) {
            case 1:
                return new MyCoinFragment();
            case 2:
                return new MyTempletListFragment();
            case 4:
                return new SettingFragment();
            case 5:
                return new UserInfoFragment();
            case 6:
                return new AboutUsFragment();
            default:
                return new MeFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to UMShareAPI so the share flows started from the hosted pages
        // get their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
