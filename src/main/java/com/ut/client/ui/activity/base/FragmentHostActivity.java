package com.ut.client.ui.activity.base;

import android.os.Bundle;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment;

/**
 * A screen that shows one fragment in rootLayout, with the launch extras as its arguments.
 */
public abstract class FragmentHostActivity extends BaseActivity {

    protected abstract BaseFragment createFragment();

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
            BaseFragment fragment = createFragment();
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction()
                    .add(getFragmentContainerId(), fragment, fragment.getClass().getSimpleName())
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
    protected int getFragmentContainerId() {
        return R.id.rootLayout;
    }
}
