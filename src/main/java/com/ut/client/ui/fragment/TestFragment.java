/*
 * Minimal fragment that shows a titled screen from the fragment_test layout and loads no data of
 * its own.
 */
package com.ut.client.ui.fragment;

import android.widget.TextView;

import butterknife.BindView;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment;

public class TestFragment extends BaseFragment {

    @Override
    protected void onRefreshData() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1 * 1000);
    }

    public static TestFragment newInstance() {
        TestFragment fragment = new TestFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_test;
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        titleTv.setText("测试");
    }

    @BindView(R.id.titleTv)
    TextView titleTv;
}
