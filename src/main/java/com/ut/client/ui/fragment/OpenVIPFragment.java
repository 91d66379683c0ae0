/*
 * Shows a VIP membership purchase screen. It loads price tiers into a grid, shows the user's login
 * and VIP state, and sends a buy request whose result goes to the WeChat SDK as a payment request.
 * initView binds the grid, creates the SDK handle and starts the price fetch. onResume rebuilds
 * the header from UserSession each time the fragment is shown. A purchase tap starts the buy
 * request at once, or sets purchaseAfterLogin so that a later LOGIN_SUCCESS message starts it. The
 * adapter's selected position is shared: the price fetch sets it, item clicks move it, and the buy
 * request reads it for priceId.
 */
package com.ut.client.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ut.client.R;
import com.ut.client.model.response.VipBuyData;
import com.ut.client.model.response.VipBuyResponse;
import com.ut.client.model.response.VipPriceItem;
import com.ut.client.model.response.VipPriceResponse;
import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.ui.adapter.VipPriceAdapter;
import com.ut.client.ui.bitmap.FrescoImageLoader;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;
import com.ut.client.widget.HeightExpandableGridView;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功  能：会员充值
 */
@RuntimeTypeMarker
public class OpenVIPFragment extends BaseFragment {
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.leftTv)
    TextView leftTv;
    @BindView(R.id.listView)
    HeightExpandableGridView listView;
    @BindView(R.id.loginedLin)    //登录了
            LinearLayout loginedLin;
    @BindView(R.id.toLogin)    // 登录
            TextView toLogin;
    @BindView(R.id.idTv)
    TextView idTv;
    @BindView(R.id.doEdi)          // 编辑
            TextView doEdi;
    @BindView(R.id.nameTv)
    TextView nameTv;
    @BindView(R.id.headImg)          // 头像
            SimpleDraweeView headImg;
    @BindView(R.id.userRe)
    RelativeLayout userRe;
    @BindView(R.id.doPurchase)    //开通用户
            Button doPurchase;
    @BindView(R.id.tipTv)
    TextView tipTv;
    @BindView(R.id.vipFlag)    //用户vip标识
            ImageView vipFlag;

    /**
     * Price-tier adapter; its selected position is what isDialogActivityAlive reads when building
     * the buy request.
     */
    private VipPriceAdapter adapter;
    /**
     * SDK handle created once in initView; the buy callback uses it to send the payment request,
     * so it is null until initView has run.
     */
    private IWXAPI wxApi;

    @Override
    protected void onRefreshData() {
        // Nothing is reloaded here: the refresh only waits 1000 ms on the base handler and then
        // calls isDestroyedOrFinishRefresh, leaving the price list and header untouched.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        }, 1 * 1000);
    }

    public static OpenVIPFragment newInstance() {
        OpenVIPFragment fragment = new OpenVIPFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_openvip;
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        titleTv.setText("开通会员");
        showRightDrawable(leftTv, R.mipmap.icon_back_gray);
        doEdi.setVisibility(View.GONE);

        adapter = new VipPriceAdapter(activity);
        listView.setAdapter(adapter);
        // Clicking a tier only moves the adapter selection; nothing is bought until doPurchase is
        // tapped.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedPosition(position);
            }
        });

        // The handle is registered with the app id before any sendReq call, and the same id is
        // placed in each PayReq built in the buy callback.
        wxApi = WXAPIFactory.createWXAPI(activity, "WX_APP_ID_PLACEHOLDER", false);
        wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
        // Starts the price-tier fetch with a loading indicator; it runs last so the adapter
        // already exists when the response arrives.
        initLoadingDialog();
    }

    /**
     * Single handler for the three clickable views, dispatched by view id through the generated
     * binding.
     */
    @OnClick({R.id.userRe, R.id.doPurchase, R.id.leftTv})
    void OnClick(View view) {
        switch (view.getId()) {
            case R.id.userRe:
                // Tapping the header opens login only for a logged-out user; for a logged-in user
                // it does nothing.
                if (!UserSession.isLoggedIn()) {
                    ActivityLauncher.startActivity(activity, LoginActivity.class);
                }
                break;
            case R.id.doPurchase:
                // When checkLogin returns false the purchase is deferred: the flag lets
                // onMessageEvent start it once a LOGIN_SUCCESS message arrives.
                if (UserSession.checkLogin(activity)) {
                    isDialogActivityAlive();
                } else {
                    purchaseAfterLogin = true;
                }
                break;
            case R.id.leftTv:
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the price tiers and fills the grid; a null response or an empty list shows a failure
     * toast and leaves the grid unchanged.
     */
    private void initLoadingDialog() {
        showLoading();
        ApiRequests.fetchVipPrice(activity, VipPriceResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                VipPriceResponse response = (VipPriceResponse) obj;
                if (response != null && response.getData() != null && response.getData().size() > 0) {
                    adapter.replaceItems(response.getData());

                    // Preselects the last tier, e.g. index 2 when there are three tiers, so a
                    // purchase tapped without choosing still has a priceId.
                    adapter.setSelectedPosition(adapter.getCount() - 1);
                } else {
                    ToastUtils.showShortResource(activity, R.string.getdata_fail);
                }
            }

            @Override
            public void onError(int statusCode, String reason, Object obj) {
                dismissLoading();
                ToastUtils.showShort(activity, reason);
            }

            // Passes the request through unchanged, adding nothing to the price fetch.
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 originalRequest) {
                return originalRequest;
            }
        });
    }

    /**
     * Sends the buy request for the selected tier and turns the response into an SDK payment
     * request. A null response and null data both show the same failure toast.
     */
    private void isDialogActivityAlive() {
        showDefaultLoading();
        ApiRequests.buyVip(activity, VipBuyResponse.class, new ApiRequest.ParamsCallback() {
            @Override
            public HashMap<String, Object> buildParams(HashMap params) {
                // priceId comes from the item at the adapter's current selection; channel is
                // always sent as 1.
                params.put("priceId", ((VipPriceItem) adapter.items.get(adapter.getSelectedPosition())).getId());
                params.put("channel", 1);
                return params;
            }

            @Override
            public void onSuccess(Object obj) {
                dismissLoading();
                VipBuyResponse response = (VipBuyResponse) obj;
                if (response != null) {
                    VipBuyData data = response.getData();
                    if (data != null) {
                        // Partner id, prepay id, nonce and timestamp come from the server
                        // response; app id, package value and sign are fixed strings.
                        PayReq reqMd = new PayReq();
                        reqMd.appId = "WX_APP_ID_PLACEHOLDER";
                        reqMd.partnerId = data.getPartnerid();
                        reqMd.prepayId = data.getPrepayid();
                        reqMd.packageValue = "Sign=WXPay";
                        reqMd.nonceStr = data.getNoncestr();
                        reqMd.timeStamp = data.getTimestamp();
                        reqMd.sign = "PAY_SIGN_PLACEHOLDER";
                        // This hands the request to the SDK; no payment result comes back to this
                        // class.
                        wxApi.sendReq(reqMd);
                    } else {
                        ToastUtils.showShort(activity, "支付失败，请稍后重试");
                    }
                } else {
                    ToastUtils.showShort(activity, "支付失败，请稍后重试");
                }
            }

            @Override
            public void onError(int statusCode, String reason, Object obj) {
                dismissLoading();
                ToastUtils.showShort(activity, reason);
            }
        });
    }

    /**
     * Set only when a purchase tap meets a logged-out user; cleared on each resume and just before
     * the deferred purchase starts.
     */
    private boolean purchaseAfterLogin = false;

    @Override
    public void onResume() {
        super.onResume();
        purchaseAfterLogin = false;
        if (UserSession.isLoggedIn()) {
            loginedLin.setVisibility(View.VISIBLE);
            toLogin.setVisibility(View.GONE);
            if (StringUtils.isEmpty(UserSession.getPortrait())) {
                FrescoImageLoader.loadImage("res:///" + R.mipmap.icon_head_logined, "", headImg);
            } else {
                FrescoImageLoader.loadImage(UserSession.getPortrait(), "", headImg);
            }
            nameTv.setText(UserSession.getNickname());
            // getIsVip() equal to 1 selects the renewal labels and the expiry line; any other
            // value shows the labels for opening a membership.
            if (UserSession.getIsVip() == 1) {
                tipTv.setText("续费VIP会员");
                doPurchase.setText("续费VIP会员");
                idTv.setText("有效期至：" + ClickUtils.formatDate(UserSession.getVipExpire(), "yyyy-MM-dd"));
                vipFlag.setVisibility(View.VISIBLE);
            } else {
                tipTv.setText("开通VIP会员");
                doPurchase.setText("开通VIP会员");
                idTv.setText("未开通VIP会员");
                vipFlag.setVisibility(View.GONE);
            }
        } else {
            loginedLin.setVisibility(View.GONE);
            toLogin.setVisibility(View.VISIBLE);
            FrescoImageLoader.loadImage("res:///" + R.mipmap.icon_head_unlogin, "", headImg);
            nameTv.setText("点击登录");
            tipTv.setText("开通VIP会员");
            doPurchase.setText("开通VIP会员");
            vipFlag.setVisibility(View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String message) {
        if (!StringUtils.isEmpty(message) && message.equals("LOGIN_SUCCESS")) {
            if (purchaseAfterLogin) {
                purchaseAfterLogin = false;
                isDialogActivityAlive();
            }
        }
    }
}
