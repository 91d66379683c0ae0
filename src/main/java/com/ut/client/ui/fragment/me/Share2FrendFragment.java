/*
 * Shows a screen with only a title bar for sharing with friends: initView sets the title and a
 * grey back icon and turns off pull-to-refresh, and tapping that icon finishes the host activity.
 */
package com.ut.client.ui.fragment.me;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ut.client.R;
import com.ut.client.ui.fragment.base.BaseFragment;

public class Share2FrendFragment extends BaseFragment {
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftIcon)
    TextView leftIcon;

    public static Share2FrendFragment newInstance() {
        return new Share2FrendFragment();
    }

    @Override
    protected void onRefreshData() {

    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        titleTv.setText("分享好友");
        // onRefreshData does nothing here, so pull-to-refresh is switched off.
        mSwipeRefreshLayout.setEnableRefresh(false);
    }

    @OnClick({R.id.leftIcon})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.leftIcon:
                // The back icon closes the whole host activity, not just this fragment.
                activity.finish();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_share2friend;
    }
}
