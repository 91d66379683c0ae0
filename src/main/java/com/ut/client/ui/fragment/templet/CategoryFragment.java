/*
 * Builds a category-picker screen. Each group is an inflated section with a name and a FlowLayout
 * of tappable chips. A sticky CategoryRecommendResponse creates a recommended group. onRefreshData
 * adds that group first, then requests the category list and appends one section per server group
 * and a 50dp bottom spacer. Tapping a chip either posts the item to an AllTempletsActivity already
 * on the stack or starts that activity with the item's id, and this screen finishes in both cases.
 */
package com.ut.client.ui.fragment.templet;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.nex3z.flowlayout.FlowLayout;
import com.ut.client.R;
import com.ut.client.model.response.CategoryDataItem;
import com.ut.client.model.response.CategoryListResponse;
import com.ut.client.model.response.CategoryRecommendResponse;
import com.ut.client.model.response.CategorySubItem;
import com.ut.client.ui.activity.templet.AllTempletsActivity;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.ActivityLauncher;
import com.ut.client.utils.ActivityStack;
import com.ut.client.utils.RuntimeTypeMarker;
import com.ut.client.utils.ScreenUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RuntimeTypeMarker
public class CategoryFragment extends BaseFragment {
    @BindView(R.id.contentLin)
    LinearLayout contentLin;
    @BindView(R.id.titleTv)
    TextView titleTv;

    private CategoryDataItem recommendItem;

    /**
     * Each non-empty group's list is appended in display order. The list is never cleared here, so
     * every refresh keeps adding to it.
     */
    private ArrayList<ArrayList<CategorySubItem>> subGroups = new ArrayList<>();

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    protected void onRefreshData() {
        // recommendItem is set only if the sticky event was delivered before this runs. Its
        // section is added before the request starts, so it sits above the server groups.
        if (recommendItem != null) {
            // Inflated without a parent, so the root's own layout params are dropped and the root
            // gets contentLin's default params when it is added.
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_category_sub, null);
            ((TextView) view.findViewById(R.id.nameTv)).setText(StringUtils.nullToEmpty(recommendItem.getName()));
            FlowLayout flowLayout = view.findViewById(R.id.flowLayout);

            if (recommendItem.getSub() != null && recommendItem.getSub().size() > 0) {
                subGroups.add(recommendItem.getSub());
                int i = 0;
                for (CategorySubItem subItem : recommendItem.getSub()) {
                    TextView child = createSubItemView(subItem, 0, i);
                    flowLayout.addView(child);
                    i++;
                }
            }

            contentLin.addView(view);
        }

        ApiRequests.fetchCategoryList(activity, CategoryListResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 request) {
                return request;
            }

            @Override
            public void onSuccess(Object data) {
                dismissLoading();

                CategoryListResponse response = (CategoryListResponse) data;
                // A null or empty response adds nothing, not even the bottom spacer.
                if (response == null || response.getData() == null || response.getData().size() <= 0) {
                    return;
                }

                showCategories(response.getData());
            }

            @Override
            public void onError(int statusCode, String errorMsg, Object errorObj) {
                dismissLoading();
                // The server's error message is shown as is.
                ToastUtils.showShort(activity, errorMsg);
            }
        });
    }

    /**
     * groupIndex counts server groups from 0. The first server group therefore also uses group
     * index 0, the same as the recommended group.
     */
    private void showCategories(ArrayList<CategoryDataItem> dataItems) {
        int groupIndex = 0;
        for (CategoryDataItem item : dataItems) {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_category_sub, null);
            ((TextView) view.findViewById(R.id.nameTv)).setText(StringUtils.nullToEmpty(item.getName()));
            FlowLayout flowLayout = view.findViewById(R.id.flowLayout);

            if (item.getSub() != null && item.getSub().size() > 0) {
                subGroups.add(item.getSub());
                int i = 0;
                for (CategorySubItem subItem : item.getSub()) {
                    TextView child = createSubItemView(subItem, groupIndex, i);
                    flowLayout.addView(child);
                    i++;
                }
            }

            contentLin.addView(view);
            groupIndex++;
        }

        // An empty view 1px wide and 50dp tall leaves room below the last section.
        View view = new View(activity);
        LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(1, ScreenUtils.dpToPx(50));
        contentLin.addView(view, spacerParams);
    }

    @Override
    public void initView() {
        applyTitleBarPaddingDefault();
        titleTv.setText("模板筛选");
        mSwipeRefreshLayout.setEnableRefresh(false);
        onRefreshData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(CategoryRecommendResponse response) {
        if (response == null || response.getData() == null) return;

        recommendItem = new CategoryDataItem();
        recommendItem.setName("推荐");
        // The recommended group gets a new list holding the response's items, so later changes to
        // the event's list do not change it.
        ArrayList<CategorySubItem> items = new ArrayList<>();
        items.addAll(response.getData());
        recommendItem.setSub(items);
    }

    /**
     * groupIndex and itemIndex are the group index and the position within the group. Both are
     * stored on the item when it is tapped.
     */
    private TextView createSubItemView(CategorySubItem subItem, int groupIndex, int itemIndex) {
        // Each chip is 15sp text coloured txt_666666, with 12dp side and 7dp vertical padding on a
        // rounded grey background.
        TextView textView = new TextView(activity);
        textView.setText(StringUtils.nullToEmpty(subItem.getName()));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(getResources().getColor(R.color.txt_666666));
        textView.setPadding(ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(7), ScreenUtils.dpToPx(12), ScreenUtils.dpToPx(7));
        textView.setBackgroundResource(R.drawable.bg_corner_eeeeee_18);

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If AllTempletsActivity is on the stack, the item is handed to
                // EventBus.getDefault().post and this screen closes. Otherwise that activity is
                // started with the item's id, and this screen closes.
                if (ActivityStack.getInstance().hasActivity(AllTempletsActivity.class)) {
                    // The indices are written onto the item object itself before it is posted. The
                    // CategorySubItem handler in AllTempletsFragment uses only the id and the
                    // name.
                    subItem.setPri_fatherIndex(groupIndex);
                    subItem.setPri_index(itemIndex);
                    EventBus.getDefault().post(subItem);
                    activity.finish();
                } else {
                    Bundle bundle = new Bundle();
                    // Only the id is passed. AllTempletsFragment's selectRequestedTab reads an id
                    // argument under the same key.
                    bundle.putLong("id", subItem.getId());
                    ActivityLauncher.startActivityWithBundle(activity, AllTempletsActivity.class, bundle);
                    activity.finish();
                }
            }
        });

        return textView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_category;
    }
}
