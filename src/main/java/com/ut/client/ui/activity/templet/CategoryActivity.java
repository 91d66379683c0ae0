/*
 * Opens the category overview by giving FragmentHostActivity a CategoryFragment to show.
 */
package com.ut.client.ui.activity.templet;

import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.templet.CategoryFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * The category overview.
 */
public class CategoryActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new CategoryFragment();
    }
}
