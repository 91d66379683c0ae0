/*
 * Hosts a two-page CategoryPagerAdapter pager under a bottom bar whose tab icons and text colours
 * follow the selected page, and stores the selected index in the static currentPage. A slide-up
 * menu with a fading cover opens from bo2 and closes through closeMenu or doRecord. The open and
 * close animations share menuOpen, menuTopMargin and menuOffset. On resume, a version check runs
 * at most once per calendar day, keyed in SpUtils by the formatted date. As an EventBus
 * subscriber, the fragment adds up CombineProgressItem steps and shows the running percentage in a
 * progress dialog.
 */
package com.ut.client.ui.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.maning.mndialoglibrary.MProgressBarDialog;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.ut.client.R;
import com.ut.client.model.CombineProgressItem;
import com.ut.client.model.response.VersionData;
import com.ut.client.ui.activity.record.RecordActivity;
import com.ut.client.ui.adapter.CategoryPagerAdapter;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.ui.misc.update.UpdateCallback;
import com.ut.client.ui.misc.update.UpdateManager;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ClickUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.SpUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class MainFragment extends BaseFragment {


    @BindView(R.id.pager)
    QMUIViewPager mViewPager;
    /**
     * 底部导航
     */
    @BindView(R.id.boImg1)
    ImageView boImg1;
    @BindView(R.id.boTv1)
    TextView boTv1;
    @BindView(R.id.bo1)
    LinearLayout bo1;

    @BindView(R.id.boImg3)
    ImageView boImg3;
    @BindView(R.id.boTv3)
    TextView boTv3;
    @BindView(R.id.bo3)
    RelativeLayout bo3;
    /**
     * 扩展菜单
     */
    @BindView(R.id.menuLin)
    LinearLayout menuLin;
    @BindView(R.id.middleDev)
    View middleDev;
    @BindView(R.id.boImg2)
    ImageView boImg2;
    @BindView(R.id.boTv2)
    TextView boTv2;
    @BindView(R.id.bo2)
    RelativeLayout bo2;
    @BindView(R.id.newFlag)
    ImageView newFlag;
    @BindView(R.id.closeMenu)
    ImageView closeMenu;
    @BindView(R.id.videoCover)
    RelativeLayout videoCover;
    @BindView(R.id.doRecord)
    LinearLayout doRecord;
    @BindView(R.id.doCut)
    LinearLayout doCut;
    @BindView(R.id.doSelect)
    LinearLayout doSelect;

    private CategoryPagerAdapter pagerAdapter;

    @Override
    public void initView() {
        // The pager is set up before the requested index is applied, since the delayed
        // setCurrentItem needs the adapter in place.
        setupViewPager();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt gives 0 when index is absent; the page switch waits 200 ms and runs without
            // animation.
            final int pageIndex = bundle.getInt("index");
            handler.postDelayed(new Runnable() {
                public void run() {
                    mViewPager.setCurrentItem(pageIndex, false);
                }
            }, 200);

        }
        // The menu's layout top margin is its open position; setY pushes it menuOffset pixels
        // lower, into the closed position that expandMenu starts from.
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) menuLin.getLayoutParams();
        menuTopMargin = lParams.topMargin;
        ViewCompat.setY(menuLin, menuTopMargin + menuOffset);
        middleDev.setVisibility(View.GONE);
        bo2.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    private void setupViewPager() {
        pagerAdapter = new CategoryPagerAdapter(activity.getSupportFragmentManager());
        mViewPager.setSwipeable(true);
        // A limit of pageCount keeps both pages alive, so switching tabs does not recreate them.
        mViewPager.setOffscreenPageLimit(pageCount);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and the programmatic switches from OnClick both arrive here, so tab
                // styling is updated in one place.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger.logError("");

            }
        });
    }

    /**
     * Static, so it is shared by every MainFragment instance and readable without one.
     */
    public static int currentPage;

    /**
     * Highlights the tab for position 0 or 1 and reports a tracking event with a fixed id pair for
     * each tab; any other position only updates currentPage.
     */
    private void selectTab(int position) {
        currentPage = position;
        if (position == 0) {
            boImg1.setImageResource(R.mipmap.ic_home_tab_1_selected);
            boImg3.setImageResource(R.mipmap.ic_home_tab_2_normal);
            boTv1.setTextColor(getResources().getColor(R.color.txt_ffde44));
            boTv3.setTextColor(getResources().getColor(R.color.txt_333333));
            StatHelper.trackEvent(activity, 10, 60);

        } else if (position == 1) {
            boImg1.setImageResource(R.mipmap.ic_home_tab_1_normal);
            boImg3.setImageResource(R.mipmap.ic_home_tab_2_selected);
            boTv1.setTextColor(getResources().getColor(R.color.txt_333333));
            boTv3.setTextColor(getResources().getColor(R.color.txt_ffde44));
            StatHelper.trackEvent(activity, 10, 249);

        }
    }

    private final int pageCount = 2;

    @Override
    protected void onRefreshData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        //每天判断版本
        String date = ClickUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        if (StringUtils.isEmpty((String) SpUtils.get(activity, date, ""))) {
            checkVersion();
            // The date is stored before the check's result arrives, so a failed check is not
            // retried until the next day.
            SpUtils.put(activity, date, date);
        }

    }

    private void checkVersion() {

        UpdateManager.getInstance().checkUpdate(activity, new UpdateCallback() {
            @Override
            public void onResult(boolean success, VersionData versionData) {
                dismissLoading();
                isDestroyedOrFinishRefresh();
                if (null != versionData && success) {
                    // The update dialog appears only for a successful result whose data has
                    // getIsIgnore equal to 0; any other value is only logged.
                    boolean forceUpdate = versionData.getIsIgnore() == 0;
                    if (forceUpdate) {
                        UpdateManager.getInstance().showUpdateDialog(activity, versionData);
                    } else {
                        Logger.logError("非强制升级");
                    }
                }
            }

            @Override
            public void onFailure(int error, String msg, Object data) {
                dismissLoading();
                isDestroyedOrFinishRefresh();
                // On failure, the message from the update manager is shown as a toast, and no
                // retry is scheduled.
                ToastUtils.showShort(activity, msg);

            }
        });

    }

    /**
     * Guards the menu animations: bo2 opens the menu only while this is false, and closeMenu
     * closes it only while it is true.
     */
    private boolean menuOpen = false;
    /**
     * Read from the menu's layout params in initView; the open position for both translations.
     */
    private int menuTopMargin;
    // 底部菜单位移
    private int menuOffset = ScreenUtils.dpToPx(220);

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(String event) {
        StringUtils.isEmpty(event);
    }

    @OnClick({R.id.bo1, R.id.bo2, R.id.bo3, R.id.closeMenu, R.id.videoCover, R.id.menuLin, R.id.doRecord, R.id.doSelect, R.id.doCut})
    void OnClick(View v) {
        switch (v.getId()) {
            case R.id.bo1:
                // The check skips the call when the page is already shown; the switch itself runs
                // without animation.
                if (mViewPager.getCurrentItem() != 0) {
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.bo3:
                if (mViewPager.getCurrentItem() != 1) {
                    mViewPager.setCurrentItem(1, false);
                }
                break;
            case R.id.bo2:
                if (!menuOpen) {
                    //底部菜单打开状态
                    menuOpen = true;
                    //打开蒙层
                    showCover();
                    // The cover fade and the menu slide start together, so they play at the same
                    // time.
                    expandMenu();
                }
                break;
            case R.id.closeMenu:
                if (menuOpen) {
                    hideMenu();
                }
                break;
            case R.id.doRecord:
                // The menu is collapsed before RecordActivity starts.
                hideMenu();
                ActivityLauncher.startActivity(activity, RecordActivity.class);
                break;
        }
    }

    /**
     * Clears menuOpen first, so a click during the close animation can open the menu again.
     */
    private void hideMenu() {
        menuOpen = false;
        collapseMenu();
        hideCover();
    }

    /**
     * Slides menuLin from the closed offset up to menuTopMargin in 400 ms; the overshoot
     * interpolator carries it past the open position before it settles.
     */
    private void expandMenu() {
        if (menuLin.getVisibility() == View.GONE) {
            menuLin.setVisibility(View.VISIBLE);
        }
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translation = ObjectAnimator.ofFloat(menuLin, "translationY", menuTopMargin + menuOffset, menuTopMargin);
        set.setDuration(400);
        set.setInterpolator(new OvershootInterpolator());
        set.play(translation);
        set.start();
    }

    /**
     * Reverses expandMenu over the same 400 ms; the anticipate-overshoot interpolator first nudges
     * it up, then drops it past the closed position before it settles.
     */
    private void collapseMenu() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator translation = ObjectAnimator.ofFloat(menuLin, "translationY", menuTopMargin, menuTopMargin + menuOffset);
        set.setDuration(400);
        set.setInterpolator(new AnticipateOvershootInterpolator());
        set.play(translation);
        set.start();
    }

    /**
     * Fades videoCover in over 300 ms, reading the animated value through a string conversion; the
     * cover is made visible on the frame where the value is 0, its start value.
     */
    private void showCover() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = Float.valueOf(animation.getAnimatedValue() + "");
                if (progress == 0) {
                    videoCover.setVisibility(View.VISIBLE);
                }
                videoCover.setAlpha(progress);
            }
        });
        animator.setTarget(this);
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Fades the cover out over 500 ms and sets it GONE only when the value equals 0, which the
     * final frame gives.
     */
    private void hideCover() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setInterpolator(new AnticipateOvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = Float.valueOf(animation.getAnimatedValue() + "");
                if (progress == 0) {
                    videoCover.setVisibility(View.GONE);
                }
                videoCover.setAlpha(progress);
            }
        });
        animator.setTarget(this);
        animator.setDuration(500);
        animator.start();
    }


    /**
     * 合并进度
     */
    private float combineProgress = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CombineProgressItem item) {
        if (item != null) {
            Logger.logError("progress step： " + item.getProgress());
            // Each event adds one step to a running total. Steps of 25 show 25, 50, 75 and 100;
            // the job is then complete, and the total starts again from 0 for the next job.
            combineProgress += item.getProgress();

            // With steps of 30 the total reaches 30, 60, 90 and then 120; 120 is not shown, and
            // the check below resets the total to 0.
            if (combineProgress < 101) {
                showCombineProgress((int) combineProgress);
            }
            if (combineProgress >= 100) {
                combineProgress = 0;
            }


        }
    }

    private MProgressBarDialog progressDialog;

    /**
     * Returns early above 100; a new dialog is built when none exists or when progress is 0, and
     * every other call reuses the existing one with the same value and a label made from it.
     */
    private void showCombineProgress(int progress) {
        if (progress > 100) {
            return;
        }
        if (null == progressDialog || progress == 0) {
            progressDialog = new MProgressBarDialog.Builder(activity)
                    .h(1)
                    .a(activity.getResources().getColor(R.color.transparent))
                    .b(activity.getResources().getColor(R.color.bg_aa121722))
                    .d(activity.getResources().getColor(R.color.white))
                    .b(10.0F)
                    .e(activity.getResources().getColor(R.color.txt_aeaeae))
                    .f(activity.getResources().getColor(R.color.white))
                    .i(4)
                    .j(4)
                    .g(0)
                    .k(10)
                    .a();
        }
        progressDialog.a(progress, "正在下载：" + progress + "%", true);

    }
}
