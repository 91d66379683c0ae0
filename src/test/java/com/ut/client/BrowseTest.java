/*
 * Drives the browse screens under Robolectric against the local backend and checks what they list
 * against what the backend answers. Each test reaches a screen by tapping a view, then taking the
 * Intent that the tap recorded in the shadow application and starting it with AppHost.start. It
 * waits on adapter data and compares the listed titles, in order, with titles fetched directly
 * from the same backend path. Helpers find the shown tab's fragment through the ViewPager's
 * CategoryTabAdapter and scroll grids to their end to pull the next page. Synthetic swipes and
 * drawn frames let paging and indicator animations move on. Some tests point the app at a closed
 * port and back again to cover failed requests.
 */
package com.ut.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ut.client.model.TempletItem;
import com.ut.client.ui.activity.templet.AllTempletsActivity;
import com.ut.client.ui.activity.templet.CategoryActivity;
import com.ut.client.ui.activity.templet.TempletDetailActivity;
import com.ut.client.ui.adapter.CategoryTabAdapter;
import com.ut.client.ui.adapter.TempletListAdapter;
import com.ut.client.utils.ActivityStack;
import com.ut.client.utils.AppConfig;

import net.lucode.hackware.magicindicator.MagicIndicator;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse: the all-templates tabs, the category picker and the all-works list. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BrowseTest {

    /**
     * ActivityStack is a shared singleton, so it is cleared before every test.
     */
    @Before
    public void freshProcess() {
        // Screens of earlier tests in this JVM are gone, as in a new app process.
        ActivityStack.getInstance().finishAllActivities();
    }

    /** Titles of the templets the backend answers for a path. */
    private static List<String> backendTitles(String path) throws Exception {
        // Reads the JSON object's "data" array and takes each element's "title" in the backend's
        // order, so comparisons also check the app's order.
        List<String> out = new ArrayList<>();
        // The port comes from the running backend, so this hits the same server the app talks to.
        URL url = new URL("http://127.0.0.1:" + AppHost.backend.port() + "/" + path);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            for (JsonElement t : new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("data")) {
                out.add(t.getAsJsonObject().get("title").getAsString());
            }
        }
        return out;
    }

    /**
     * Each item is cast to TempletItem; an adapter holding any other item type throws
     * ClassCastException here.
     */
    private static List<String> titles(BaseQuickAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (Object item : adapter.getData()) {
            out.add(((TempletItem) item).getTitle());
        }
        return out;
    }

    /**
     * getView is null until the fragment has built its view, so callers first wait for currentTab
     * to be non-null.
     */
    private static RecyclerView grid(Fragment tab) {
        return tab.getView().findViewById(R.id.recyclerView);
    }

    private static TempletListAdapter gridAdapter(Fragment tab) {
        return (TempletListAdapter) grid(tab).getAdapter();
    }

    /**
     * Scrolling to the last item makes the list reach its end, which is what asks for the next
     * page; the short idle lets layout and posted callbacks run.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppHost.idleFor(100);
    }

    /**
     * Yields null while the pager has no adapter yet, so waitFor conditions can poll before the
     * tabs are built.
     */
    private static Fragment currentTab(Activity tabs) {
        ViewPager pager = tabs.findViewById(R.id.mViewPager);
        return pager.getAdapter() == null ? null : ((CategoryTabAdapter) pager.getAdapter()).getCurrentFragment();
    }

    /** The home screen after its chips arrived (it posts the sticky recommend list). */
    private static Activity home() throws Exception {
        // Waiting for laid-out children as well as 5 items matters because callers tap
        // findViewByPosition, which returns null for positions not yet laid out.
        Activity home = AppHost.launch();
        RecyclerView chips = home.findViewById(R.id.headerRecyclerView);
        AppHost.waitFor(() -> chips.getAdapter().getItemCount() == 5 && chips.getChildCount() > 0, 10000);
        return home;
    }

    /**
     * The tap only records the Intent; nothing opens until AppHost.start runs it. If the tap
     * started nothing, next is null.
     */
    private static Activity openedFrom(Runnable tap) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        tap.run();
        Intent next = shadowOf(app).getNextStartedActivity();
        Activity opened = AppHost.start(next);
        AppHost.idleFor(100);
        return opened;
    }

    /**
     * Converts sp to pixels with the display's scaledDensity; for example, sp(16) is 16 times
     * scaledDensity, matching how TextView reports getTextSize.
     */
    private static float sp(int size) {
        return size * RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().scaledDensity;
    }

    /** The last TextView below root that shows name. */
    private static TextView tag(View root, String name) {
        // A name can appear more than once under root; the last match in traversal order is taken,
        // and no match makes get(-1) throw. The raw cast is needed because findViewsWithText takes
        // an ArrayList<View>.
        List<View> found = new ArrayList<>();
        root.findViewsWithText((ArrayList<View>) (List) found, name, View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(found.size() - 1);
    }

    /** A finger swiping the view from right to left. */
    private static void swipeLeft(View view) {
        // All events share the down time t, and each move is stamped 10 ms after the previous one.
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float w = view.getWidth();
        // For a view 1000 px wide, the finger goes down at x=900 and moves to 800, 700 and so on
        // down to 100, then lifts at 100 at t+90 ms. That is fast enough to fling one page.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
    }

    /** The window drawn frame by frame for a while, as the display does (animations and scrolls move on). */
    private static void frames(Activity activity, long millis) {
        // The decor is drawn into a bitmap of its own current size; Bitmap.createBitmap throws if
        // that width or height is 0.
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Every step moves the clock 16 ms and then draws; for millis=1000 that is 63 draws (t = 0
        // … 992).
        for (long t = 0; t < millis; t += 16) {
            AppHost.idleFor(16);
            decor.draw(canvas);
        }
    }

    @Test
    public void chipOpensTabsEachLoadingItsCategoryPaged() throws Exception {
        // Chip 2 is the third of the five recommended categories, so the pager is expected to open
        // on item 2.
        Activity home = home();
        RecyclerView chips = home.findViewById(R.id.headerRecyclerView);
        Activity tabs = openedFrom(() -> chips.getLayoutManager().findViewByPosition(2).performClick());
        assertTrue(tabs instanceof AllTempletsActivity);
        ViewPager pager = tabs.findViewById(R.id.mViewPager);
        // Waits for both the first tab and its first page of 10, since the tab fragment and its
        // data arrive separately.
        AppHost.waitFor(() -> currentTab(tabs) != null && gridAdapter(currentTab(tabs)).getData().size() == 10, 10000);

        // One tab per recommended category, the chip's one (旅行) chosen.
        MagicIndicator strip = tabs.findViewById(R.id.magicIndicator);
        assertEquals(Arrays.asList("精选", "生日", "旅行", "清新", "新年"), AppHost.texts(strip));
        assertEquals(2, pager.getCurrentItem());
        Fragment travel = currentTab(tabs);
        // Category 13's first page of size 10 must match the grid item for item.
        assertEquals(backendTitles("category/13/templets?page=1&size=10"), titles(gridAdapter(travel)));
        // 旅行 has exactly 10: the end asks once more and gets nothing.
        scrollToEnd(grid(travel));
        // The sleep gives the load-more request time to get its answer over the network; idle then
        // runs its callback, and the count must stay at 10.
        Thread.sleep(500);
        AppHost.idle();
        assertEquals(10, gridAdapter(travel).getData().size());

        // A swipe to 清新: its title grows and turns yellow, its covers play, the others stop.
        TextView fresh = tag(strip, "清新");
        // The title view is taken before the swipe, so its size and colour are read from the same
        // instance after the page change.
        swipeLeft(pager);
        frames(tabs, 1000);
        // Requiring a fragment other than travel makes sure the pager really moved and did not
        // just report the new index.
        AppHost.waitFor(() -> pager.getCurrentItem() == 3 && currentTab(tabs) != travel
                && gridAdapter(currentTab(tabs)).getData().size() == 10, 10000);
        // The chosen title is 16 sp and the others 14 sp, so 旅行 must have shrunk back.
        assertEquals(sp(16), fresh.getTextSize(), 0.01);
        assertEquals(sp(14), tag(strip, "旅行").getTextSize(), 0.01);
        assertEquals(Color.parseColor("#ffde44"), fresh.getCurrentTextColor());
        Fragment freshTab = currentTab(tabs);
        // Only the shown tab's adapter may autoplay its covers; the old tab must have turned it
        // off.
        AppHost.waitFor(() -> gridAdapter(freshTab).isAutoPlay() && !gridAdapter(travel).isAutoPlay(), 5000);
        // 清新 has 15: a second page of 5.
        scrollToEnd(grid(freshTab));
        // With 15 items, the second page of size 10 adds 5; the unpaged backend list must then
        // equal the whole grid.
        AppHost.waitFor(() -> gridAdapter(freshTab).getData().size() == 15, 10000);
        List<String> all = backendTitles("category/21/templets");
        assertEquals(all, titles(gridAdapter(freshTab)));

        // A card opens the detail of its templet.
        Application app = RuntimeEnvironment.getApplication();
        // Scrolls back first because findViewByPosition(0) returns null once the top card has
        // scrolled out of layout.
        grid(freshTab).scrollToPosition(0);
        AppHost.idleFor(100);
        grid(freshTab).getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(TempletDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The card passes its TempletItem as the Serializable extra "data".
        assertEquals(all.get(0), ((TempletItem) detail.getSerializableExtra("data")).getTitle());
    }

    @Test
    public void recommendedTabLoadsTheWholeRecommendedListOnce() throws Exception {
        Activity home = home();
        RecyclerView chips = home.findViewById(R.id.headerRecyclerView);
        // Chip 0 is the recommended list itself rather than a category.
        Activity tabs = openedFrom(() -> chips.getLayoutManager().findViewByPosition(0).performClick());
        List<String> recommended = backendTitles("templet/recommend");
        // Waits for the full backend list size rather than 10, because this tab is not paged.
        AppHost.waitFor(() -> currentTab(tabs) != null && gridAdapter(currentTab(tabs)).getData().size() == recommended.size(), 10000);
        Fragment tab = currentTab(tabs);
        assertEquals(recommended, titles(gridAdapter(tab)));
        assertEquals(sp(16), tag(tabs.findViewById(R.id.magicIndicator), "精选").getTextSize(), 0.01);
        // The list comes whole: its end adds nothing.
        scrollToEnd(grid(tab));
        Thread.sleep(500);
        AppHost.idle();
        // Comparing titles rather than the count also catches the same list being added twice.
        assertEquals(recommended, titles(gridAdapter(tab)));
    }

    @Test
    public void aTabThatCannotReachTheBackendOffersARetry() throws Exception {
        Activity home = home();
        RecyclerView chips = home.findViewById(R.id.headerRecyclerView);
        int deadPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the app's requests are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        AppHost.useBackendAt("http://127.0.0.1:" + deadPort + "/");
        Activity tabs = openedFrom(() -> chips.getLayoutManager().findViewByPosition(1).performClick());
        // The doRefresh view only appears in the tab's view after the load fails, so its presence
        // marks the failure.
        AppHost.waitFor(() -> currentTab(tabs) != null && currentTab(tabs).getView().findViewById(R.id.doRefresh) != null, 10000);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, gridAdapter(currentTab(tabs)).getData().size());

        // The app is pointed back at the live backend before the retry, so the refresh can
        // succeed.
        AppHost.useBackendAt("http://127.0.0.1:" + AppHost.backend.port() + "/");
        currentTab(tabs).getView().findViewById(R.id.doRefresh).performClick();
        AppHost.waitFor(() -> gridAdapter(currentTab(tabs)).getData().size() == 10, 10000);
        // Chip 1's tab is expected to load category 11, page 1.
        assertEquals(backendTitles("category/11/templets?page=1&size=10"), titles(gridAdapter(currentTab(tabs))));
    }

    @Test
    public void pickerOpensTheTabsOrAddsATabToTheOpenOnes() throws Exception {
        home();
        Application app = RuntimeEnvironment.getApplication();
        Activity picker = AppHost.start(new Intent(app, CategoryActivity.class));
        // More than 8 texts means the category list has arrived, not just fixed labels.
        AppHost.waitFor(() -> AppHost.texts(picker.findViewById(R.id.contentLin)).size() > 8, 10000);
        // Names repeat between the top row and the full list below, so tag, which takes the last
        // match, taps entries in the lower list.
        assertEquals(Arrays.asList("推荐", "精选", "生日", "旅行", "清新", "新年",
                        "节日", "生日", "新年", "生活", "旅行", "清新", "复古", "手工"),
                AppHost.texts(picker.findViewById(R.id.contentLin)));

        // No tabs open: the tag opens them on its category.
        Activity tabs = openedFrom(() -> tag(picker.findViewById(R.id.contentLin), "新年").performClick());
        // Picking a category closes the picker.
        assertTrue(picker.isFinishing());
        ViewPager pager = tabs.findViewById(R.id.mViewPager);
        AppHost.waitFor(() -> currentTab(tabs) != null && gridAdapter(currentTab(tabs)).getData().size() == 10, 10000);
        // 新年 is the fifth tab, index 4.
        assertEquals(4, pager.getCurrentItem());
        assertEquals(backendTitles("category/12/templets?page=1&size=10"), titles(gridAdapter(currentTab(tabs))));

        // Tabs open: a category they lack becomes tab 1 and is chosen; an empty one says its name.
        Activity picker2 = AppHost.start(new Intent(app, CategoryActivity.class));
        AppHost.waitFor(() -> AppHost.texts(picker2.findViewById(R.id.contentLin)).contains("手工"), 10000);
        tag(picker2.findViewById(R.id.contentLin), "手工").performClick();
        frames(tabs, 1000);
        assertTrue(picker2.isFinishing());
        // With tabs already open, no new activity is started; the existing tabs change in place.
        assertNull(shadowOf(app).getNextStartedActivity());
        AppHost.waitFor(() -> pager.getCurrentItem() == 1 && currentTab(tabs) != null
                && AppHost.texts(currentTab(tabs).getView()).contains("手工"), 10000);
        // The new category is inserted at index 1, and the rest shift right by one.
        assertEquals(Arrays.asList("精选", "手工", "生日", "旅行", "清新", "新年"),
                AppHost.texts(tabs.findViewById(R.id.magicIndicator)));
        // 手工 has no templets, so its grid stays empty while its view shows the name.
        assertEquals(0, gridAdapter(currentTab(tabs)).getData().size());
        assertEquals(sp(16), tag(tabs.findViewById(R.id.magicIndicator), "手工").getTextSize(), 0.01);

        // The tabs after the new one moved by one: a swipe to 生日 plays its covers, not its right neighbour's.
        swipeLeft(pager);
        frames(tabs, 1000);
        CategoryTabAdapter pages = (CategoryTabAdapter) pager.getAdapter();
        // Index 2 now holds 生日; autoplay must follow the shifted positions, so the fragment at 3
        // stays still.
        AppHost.waitFor(() -> pager.getCurrentItem() == 2 && gridAdapter(pages.getFragmentAt(2)).isAutoPlay(), 5000);
        assertFalse(gridAdapter(pages.getFragmentAt(3)).isAutoPlay());
    }

    @Test
    public void allWorksListPagesEveryTempletAndReloadsOnRefreshEvent() throws Exception {
        // testMode is static and shared by all tests, so the finally block resets it even when an
        // assertion fails.
        AppConfig.testMode = true;
        try {
            Activity main = AppHost.launch();
            RecyclerView list = main.findViewById(R.id.recyclerView);
            assertTrue(AppHost.texts(main.getWindow().getDecorView()).contains("全部作品"));
            BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
            // The list pages by 10: each scroll to the end adds one page, 10 → 20 → 30.
            AppHost.waitFor(() -> adapter.getData().size() == 10, 10000);
            scrollToEnd(list);
            AppHost.waitFor(() -> adapter.getData().size() == 20, 10000);
            scrollToEnd(list);
            AppHost.waitFor(() -> adapter.getData().size() == 30, 10000);
            assertEquals(backendTitles("templet/all"), titles(adapter));
            // 30 is a full page: the end asks for page 4, which is empty, and nothing changes.
            scrollToEnd(list);
            Thread.sleep(500);
            AppHost.idle();
            assertEquals(30, adapter.getData().size());

            // Posting this string through EventBus makes the list reload from page 1, back to 10
            // items.
            EventBus.getDefault().post("REFRESH_MYTEMPLETS");
            AppHost.waitFor(() -> adapter.getData().size() == 10, 10000);
            list.scrollToPosition(0);
            AppHost.idleFor(100);
            list.getLayoutManager().findViewByPosition(0).performClick();
            Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(TempletDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(backendTitles("templet/all").get(0), ((TempletItem) detail.getSerializableExtra("data")).getTitle());
            // Opening a detail leaves the list's activity running.
            assertFalse(main.isFinishing());
        } finally {
            AppConfig.testMode = false;
        }
    }

    @Test
    public void aCategoryPickedBeforeTheCategoryListArrivedBecomesTheFirstTab() throws Exception {
        // A new process whose home screen could not reach the backend: no category list was posted.
        org.greenrobot.eventbus.EventBus.getDefault().removeAllStickyEvents();
        AppHost.boot();
        int deadPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        AppHost.useBackendAt("http://127.0.0.1:" + deadPort + "/");
        // With the backend unreachable, the splash and home screens cannot fetch categories, so no
        // category list is posted.
        AppHost.launchFromSplash();
        AppHost.idleFor(1000);
        // The live backend is restored before the picker, so the picker itself can load.
        AppHost.useBackendAt("http://127.0.0.1:" + AppHost.backend.port() + "/");

        Application app = RuntimeEnvironment.getApplication();
        Activity picker = AppHost.start(new Intent(app, CategoryActivity.class));
        AppHost.waitFor(() -> AppHost.texts(picker.findViewById(R.id.contentLin)).contains("新年"), 10000);
        Activity tabs = openedFrom(() -> tag(picker.findViewById(R.id.contentLin), "新年").performClick());
        frames(tabs, 500);
        // A second pick while the tabs are open must still work with no category list posted.
        Activity picker2 = AppHost.start(new Intent(app, CategoryActivity.class));
        AppHost.waitFor(() -> AppHost.texts(picker2.findViewById(R.id.contentLin)).contains("手工"), 10000);
        tag(picker2.findViewById(R.id.contentLin), "手工").performClick();
        frames(tabs, 1000);
        // Without the posted list, the tabs hold only the categories picked; the second pick
        // replaces the first as the only tab.
        assertEquals(Arrays.asList("手工"), AppHost.texts(tabs.findViewById(R.id.magicIndicator)));
        AppHost.waitFor(() -> currentTab(tabs) != null && AppHost.texts(currentTab(tabs).getView()).contains("手工"), 10000);
    }
}
