package com.ut.client.ui.activity.templet;

import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.templet.MakeFirstStepFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * Making step 1: the user's pictures and texts (extra "data": TempletItem).
 */
public class MakeFirstStepActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new MakeFirstStepFragment();
    }
}
