package com.ut.client.ui.activity.templet;

import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.templet.AllTempletsFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * All templates of a category (extra "id": category id).
 */
public class AllTempletsActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new AllTempletsFragment();
    }
}
