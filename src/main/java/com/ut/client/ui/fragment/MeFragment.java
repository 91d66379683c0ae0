/*
 * Shows the user's profile page, refilling the header, counters and VIP badge from UserSession and
 * stored preferences on each resume, with separate logged-in and logged-out layouts. One OnClick
 * switch handles taps on the bound rows: it finishes the activity, opens a screen with a Bundle of
 * int extras, or opens the share dialog. Three of those rows need a login, and when checkLogin
 * fails the matching pending flag is set. A later "LOGIN_SUCCESS" string event on the main thread
 * then opens the first pending screen. onResume clears all three flags, so a pending screen opens
 * only if that event arrives before the fragment resumes again.
 */
package com.ut.client.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ut.client.R;
import com.ut.client.model.ShareBean;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.activity.me.OpenVIPActivity;
import com.ut.client.ui.dialog.ShareDialog;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ButtonClickListener;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.JsonUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class MeFragment extends BaseFragment {
    /**
     * ButterKnife fills these fields from the fragment_me layout and unbind nulls them, so they
     * are only usable while the view exists.
     */
    @BindView(R.id.leftIcon)
    TextView leftIcon;
    @BindView(R.id.toMyCoin)
    RelativeLayout toMyCoin;
    @BindView(R.id.toMyTemplet)
    RelativeLayout toMyTemplet;
    @BindView(R.id.toShare)
    RelativeLayout toShare;
    @BindView(R.id.toSetting)
    RelativeLayout toSetting;
    @BindView(R.id.toVip)
    RelativeLayout toVip;
    @BindView(R.id.headImg)
    SimpleDraweeView headImg;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.loginedLin)
    LinearLayout loginedLin;
    @BindView(R.id.idTv)
    TextView idTv;
    @BindView(R.id.doEdi)
    TextView doEdi;
    @BindView(R.id.downloadNumTv)
    TextView downloadNumTv;
    @BindView(R.id.collectNumTv)
    TextView collectNumTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.toLogin)
    TextView toLogin;
    @BindView(R.id.userRe)
    RelativeLayout userRe;
    @BindView(R.id.vipFlag)
    ImageView vipFlag;
    @BindView(R.id.toDownloaded)
    LinearLayout toDownloaded;
    @BindView(R.id.toCollected)
    LinearLayout toCollected;
    /**
     * Each flag records a login-gated screen the user asked for while logged out; onMessageEvent
     * reads and clears it, and onResume resets it.
     */
    private boolean pendingTemplet = false, pendingCollected = false, pendingDownloaded = false;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected void onRefreshData() {
        // Ends the refresh one second later through isDestroyedOrFinishRefresh; nothing is
        // reloaded in between.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLazyLoad() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        titleTv.setText("个人中心");
        showRightDrawable(leftIcon, R.mipmap.icon_back_gray);
        // The edit button is hidden here, and nothing in this class shows it again.
        doEdi.setVisibility(View.GONE);
    }

    /**
     * The callback returns false for every message, so nothing is handled in it; the handler is
     * used here only for postDelayed in onRefreshData.
     */
    private ButtonClickListener handler = new ButtonClickListener(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });


    @OnClick({R.id.leftIcon, R.id.toCollected, R.id.toDownloaded, R.id.userRe, R.id.toMyCoin, R.id.toMyTemplet, R.id.toShare, R.id.toSetting, R.id.toVip})
    void OnClick(View view) {
        // Every case ends with break, and ids not listed do nothing.
        switch (view.getId()) {
            case R.id.leftIcon:
                activity.finish();
                break;
            case R.id.toMyCoin:
                // index 1 has no type. The other MeNormalActivity launches differ only in their
                // extras: index 2 with type 1, 3 or 4, and index 4 for settings.
                Bundle bundle2 = new Bundle();
                bundle2.putInt("index", 1);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle2);
                break;
            case R.id.toMyTemplet:
                // When checkLogin returns false, the request is only remembered here and is
                // replayed by onMessageEvent.
                if (UserSession.checkLogin(activity)) {
                    openMyProducts();
                } else {
                    pendingTemplet = true;

                }

                break;
            case R.id.toShare:
                //分享app
                share();
                break;
            case R.id.toSetting:
                //设置
                Bundle bundle3 = new Bundle();
                bundle3.putInt("index", 4);
                ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle3);
                break;
            case R.id.toVip:
                //VIP
                ActivityLauncher.startActivity(activity, OpenVIPActivity.class);
                break;
            case R.id.userRe:
                //登录
                if (!UserSession.isLoggedIn()) {
                    ActivityLauncher.startActivity(activity, LoginActivity.class);
                }
                break;
            case R.id.toDownloaded:
                //已下载
                if (UserSession.checkLogin(activity)) {
                    openDownloaded();
                } else {
                    pendingDownloaded = true;

                }

                break;
            case R.id.toCollected:
                //已收藏
                if (UserSession.checkLogin(activity)) {
                    openCollected();
                } else {
                    pendingCollected = true;

                }

                break;

        }
    }

    private void openMyProducts() {
        // index 2 with type 1. openDownloaded and openCollected use the same index with types 4
        // and 3.
        Bundle bundle = new Bundle();
        bundle.putInt("index", 2);
        bundle.putInt("type", 1);
        ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle);
    }

    private void openDownloaded() {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 2);
        bundle.putInt("type", 4);
        ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle);
    }

    private void openCollected() {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 2);
        bundle.putInt("type", 3);
        ActivityLauncher.startActivityWithBundle(activity, MeNormalActivity.class, bundle);
    }

    private void share() {
        // Every share value comes from UserSession, and type 1 is fixed.
        ShareBean info = new ShareBean();
        info.setTitle(UserSession.getShareTitle());
        info.setText(UserSession.getShareSummery());
        info.setImgUrl(UserSession.getShareThumbnail());
        info.setShareUrl(UserSession.getShareUrl());
        info.setType(1);
        // No reference to the dialog is kept here.
        new ShareDialog(activity, info);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pending requests are dropped whenever the page resumes, including after a return from
        // the login screen.
        pendingTemplet = false;
        pendingCollected = false;
        pendingDownloaded = false;
        if (UserSession.isLoggedIn()) {
            // The download count is stored per user under "DOWNLOAD_NUM" plus the user id, with a
            // default of 0. For user id 42 the key is "DOWNLOAD_NUM42", and the "" + concatenation
            // turns whatever type is stored into text.
            Object downloadNum = SpUtils.get(activity, "DOWNLOAD_NUM" + UserSession.getUserId(), 0);
            downloadNumTv.setText("" + downloadNum);
            String tempId = UserSession.getTempletId();
            if (!StringUtils.isEmpty(tempId)) {
                // The templet id string holds a JSON list of strings, and the counter shows its
                // length, so ["a","b"] shows 2. An empty string shows 0 without being parsed.
                ArrayList list = JsonUtils.fromJsonList(tempId, String.class);
                collectNumTv.setText("" + list.size());
            } else {
                collectNumTv.setText("0");
            }
            loginedLin.setVisibility(View.VISIBLE);
            toLogin.setVisibility(View.GONE);
            if (StringUtils.isEmpty(UserSession.getPortrait())) {
                FrescoImageLoader.loadImage("res:///" + R.mipmap.icon_head_logined, "", headImg);
            } else {
                FrescoImageLoader.loadImage(UserSession.getPortrait(), "", headImg);
            }
            nameTv.setText(UserSession.getNickname());
            idTv.setText("ID: " + UserSession.getUserId());

            // The badge is shown only for the value 1; any other value hides it.
            if (UserSession.getIsVip() == 1) {
                vipFlag.setVisibility(View.VISIBLE);
            } else {
                vipFlag.setVisibility(View.GONE);
            }
        } else {
            // The logged-out state resets both counters to 0 and loads the logged-out head image,
            // so nothing from a previous user stays on screen.
            downloadNumTv.setText("0");
            collectNumTv.setText("0");
            loginedLin.setVisibility(View.GONE);
            toLogin.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage("res:///" + R.mipmap.icon_head_unlogin, "", headImg);
            nameTv.setText("点击登录");
            vipFlag.setVisibility(View.GONE);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        // Non-empty events other than "LOGIN_SUCCESS" are ignored. Only one screen opens per
        // event, checked in the order templet, collected, downloaded, and any flag further down
        // stays set.
        if (!StringUtils.isEmpty(event)) {
            if (event.equals("LOGIN_SUCCESS")) {
                if (pendingTemplet) {
                    pendingTemplet = false;
                    openMyProducts();
                } else if (pendingCollected) {
                    pendingCollected = false;
                    openCollected();
                } else if (pendingDownloaded) {
                    pendingDownloaded = false;
                    openDownloaded();
                }

            }
        }
    }

}
