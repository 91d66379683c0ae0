/*
 * Opens the VIP purchase page by giving FragmentHostActivity an OpenVIPFragment to show.
 */
package com.ut.client.ui.activity.me;

import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.OpenVIPFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * The VIP purchase page.
 */
public class OpenVIPActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new OpenVIPFragment();
    }
}
