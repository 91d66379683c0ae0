/*
 * Exercises the VIP purchase page, OpenVIPActivity, under Robolectric against AppHost's backend.
 * The page loads three prices into a GridView. A tap on the purchase button while logged out opens
 * LoginActivity, and once AppHost.logIn completes, the order reaches the backend without another
 * tap. The backend's vipOrders list records every order, and the tests read it by offset so that
 * orders from earlier tests do not matter. WeChat is absent, so nothing is paid and the session
 * stays non-VIP.
 */
package com.ut.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ut.client.ui.activity.LoginActivity;
import com.ut.client.ui.activity.me.MeNormalActivity;
import com.ut.client.ui.activity.me.OpenVIPActivity;
import com.ut.client.ui.adapter.VipPriceAdapter;
import com.ut.client.ui.bitmap.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open VIP: the price grid from the backend, buying through WeChat Pay; nobody becomes VIP. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class VipTest {

    /**
     * The price grid's adapter; its count becomes 3 once the backend's prices have loaded, and
     * stays 0 when the backend returns an empty list.
     */
    private static VipPriceAdapter prices(Activity vip) {
        return (VipPriceAdapter) ((GridView) vip.findViewById(R.id.listView)).getAdapter();
    }

    private static List<String> texts(Activity a) {
        return AppHost.texts(a.getWindow().getDecorView());
    }

    @Test
    public void vipRowOpensThePriceGridWithTheLastSelected() throws Exception {
        Activity home = AppHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        home.findViewById(R.id.headRe).performClick();
        Activity me = AppHost.start(shadowOf(app).getNextStartedActivity());
        assertTrue(me instanceof MeNormalActivity);
        me.findViewById(R.id.toVip).performClick();
        Activity vip = AppHost.start(shadowOf(app).getNextStartedActivity());
        assertTrue(vip instanceof OpenVIPActivity);
        AppHost.waitFor(() -> prices(vip).getCount() == 3, 10000);
        AppHost.idleFor(100);

        List<String> texts = texts(vip);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList(
                "点击登录", "开通VIP会员", "月度会员", "￥18", "30天全部模板", "年度会员", "￥128")));
        assertEquals(View.GONE, vip.findViewById(R.id.vipFlag).getVisibility());
        // Before any tap, the last of the three cells, position 2, is selected.
        assertEquals(2, prices(vip).getSelectedPosition());

        GridView grid = vip.findViewById(R.id.listView);
        // Each cell reads name, price, description from the top down, apart.
        View cell = grid.getChildAt(0);
        assertTrue(cell.findViewById(R.id.nameTv).getBottom() <= cell.findViewById(R.id.moneyTv).getTop()
                && cell.findViewById(R.id.moneyTv).getBottom() <= cell.findViewById(R.id.desTv).getTop());
        // Tapping cell 0 moves the selection there.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(0, prices(vip).getSelectedPosition());
    }

    @Test
    public void buyingLogsInFirstThenOrdersAndNobodyBecomesVip() throws Exception {
        AppHost.boot();
        Application app = RuntimeEnvironment.getApplication();
        // setup() creates, starts and resumes the page; the controller is kept so the page can be
        // paused and resumed later.
        ActivityController<OpenVIPActivity> page = Robolectric.buildActivity(OpenVIPActivity.class).setup();
        Activity vip = page.get();
        AppHost.waitFor(() -> prices(vip).getCount() == 3, 10000);
        // Orders from earlier tests stay in the backend, so new ones are found by index from this
        // count.
        int before = AppHost.backend.vipOrders().size();

        vip.findViewById(R.id.doPurchase).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        AppHost.logIn("13800138009");
        // There is no second tap here: the purchase goes on by itself once the login has finished.
        AppHost.waitFor(() -> AppHost.backend.vipOrders().size() == before + 1, 10000);
        JsonObject order = AppHost.backend.vipOrders().get(before);
        // The default selection, position 2, orders priceId 3; after the tap on cell 0 below,
        // priceId 1 is ordered, so with this backend's prices an id is the position plus one.
        assertEquals(3, order.get("priceId").getAsInt());
        assertEquals("1", order.get("channel").getAsString());
        assertEquals(UserSession.getUserId(), order.get("userId").getAsString());
        assertEquals("NOTPAY", order.get("status").getAsString());

        // Logged in now: a tap on the first cell and on the button orders at once.
        GridView grid = vip.findViewById(R.id.listView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        vip.findViewById(R.id.doPurchase).performClick();
        AppHost.waitFor(() -> AppHost.backend.vipOrders().size() == before + 2, 10000);
        assertEquals(1, AppHost.backend.vipOrders().get(before + 1).get("priceId").getAsInt());

        // WeChat is not installed: nothing opens, nothing is paid, the user is as before.
        AppHost.idleFor(500);
        // No payment app starts, so nothing pays the NOTPAY orders.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Pause and resume, as when the user comes back to the page, then read the user state
        // again.
        page.pause().resume();
        AppHost.idle();
        assertEquals(0, UserSession.getIsVip());
        List<String> texts = texts(vip);
        // The shown name is 用户 plus the last four digits of the phone, so 13800138009 gives
        // 用户8009.
        assertTrue(texts.toString(), texts.contains("用户8009"));
        assertTrue(texts.toString(), texts.contains("未开通VIP会员"));
        assertEquals(View.GONE, vip.findViewById(R.id.vipFlag).getVisibility());
    }

    @Test
    public void vipUserSeesRenewalAndAnEmptyPriceListShowsTheFailure() throws Exception {
        AppHost.boot();
        AppHost.logIn("13800138010");
        // Only a test sets a user VIP, here in the session.
        UserSession.setIsVip(1);
        UserSession.setVipExpire("1798804800");
        // setVipPrices returns the list it replaces, and the finally block puts that list back so
        // later tests still get three prices.
        String prices = AppHost.backend.setVipPrices("[]");
        try {
            Activity vip = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OpenVIPActivity.class));
            AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
            // An empty price list counts as a failed load and shows getdata_fail.
            assertEquals(vip.getString(R.string.getdata_fail), ShadowToast.getTextOfLatestToast());
            assertEquals(0, prices(vip).getCount());
            List<String> texts = texts(vip);
            assertTrue(texts.toString(), texts.contains("续费VIP会员"));
            assertTrue(texts.toString(), texts.contains("有效期至：2027-01-01"));
            assertEquals(View.VISIBLE, vip.findViewById(R.id.vipFlag).getVisibility());
        } finally {
            AppHost.backend.setVipPrices(prices);
        }
    }
}
