package com.ut.client.ui.activity.templet;

import com.ut.client.ui.activity.base.FragmentHostActivity;
import com.ut.client.ui.fragment.templet.MakeSecondStepFragment;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * Making step 2: filter, music and the final video (extra "data": TempletItem).
 */
public class MakeSecondStepActivity extends FragmentHostActivity {

    @Override
    protected BaseFragment createFragment() {
        return new MakeSecondStepFragment();
    }
}
