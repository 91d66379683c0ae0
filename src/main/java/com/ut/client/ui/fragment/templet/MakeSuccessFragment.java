/*
 * Shows a screen that saves the TempletItem passed in under the argument key "data" to a per-user
 * JSON list in MMKV, deletes that item's filter_videos folder, and offers share and close actions.
 * initView reads the argument and schedules the store-and-delete step on the handler 100 ms later.
 * OnClick either shares the item or finishes the activity.
 */
package com.ut.client.ui.fragment.templet;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.tencent.mmkv.MMKV;
import com.ut.client.R;
import com.ut.client.model.ShareBean;
import com.ut.client.model.TempletItem;
import com.ut.client.ui.bitmap.StatHelper;
import com.ut.client.ui.bitmap.UserSession;
import com.ut.client.ui.dialog.ShareDialog;
import com.ut.client.ui.fragment.base.BaseFragment;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MakeSuccessFragment extends BaseFragment {

    @BindView(R.id.leftTv)
    TextView leftTv;
    @BindView(R.id.titleTv)
    TextView titleTv;
    @BindView(R.id.rightTv)
    TextView rightTv;
    @BindView(R.id.doShare)
    Button doShare;

    private TempletItem templetItem;

    public static MakeSuccessFragment newInstance() {
        return new MakeSuccessFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_makesuccess;
    }

    /**
     * Set in initView from the item's id and sent as the templetId event parameter on share; it
     * stays null when no arguments were passed.
     */
    private String templetId;
    @Override
    protected void onRefreshData() {
        // Nothing is reloaded here; the refresh state is simply ended after 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isDestroyedOrFinishRefresh();
            }
        },1000L);
    }

    @Override
    public void initView() {
        applyTitleBar(R.color.colorPrimary);
        showRightDrawable(leftTv,R.mipmap.ic_back);
        rightTv.setTextColor(getResources().getColor(R.color.white));
        rightTv.setText("完成");
        disableRefresh();

        Bundle bundle = getArguments();
        if(bundle != null){
            // When arguments are present, the "data" entry must hold a TempletItem, because getId
            // is called on it directly.
            templetItem = (TempletItem) bundle.getSerializable("data");
            templetId=templetItem.getId()+"";
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!StringUtils.isEmpty(templetId)) {
                        MMKV kv = MMKV.defaultMMKV();
                        // The key is MY_PRODUCTS followed by the user id, so each user has a
                        // separate list.
                        String store = kv.decodeString("MY_PRODUCTS"+UserSession.getUserId());
                        ArrayList list;
                        if (!StringUtils.isEmpty(store)) {
                            list = JsonUtils.fromJsonList(store, TempletItem.class);
                        } else {
                            list = new ArrayList<>();
                        }
                        // The new item goes to index 0, so the stored list runs from newest to
                        // oldest. A recreated screen finds its work there already.
                        if (StringUtils.isEmpty(store) || !store.contains(templetItem.getVideoLocalPath_pri())) {
                            list.add(0,templetItem);
                        }
                        kv.encode("MY_PRODUCTS"+UserSession.getUserId(), JsonUtils.toJson(list));

                        // The filter_videos folder under the maker directory for this item's id is
                        // removed once the item is stored.
                        StorageFileUtils.deleteRecursively(new File(StorageFileUtils.getMakerDir() +templetItem.getId()+ "/filter_videos/"));

                    }
                }
            }, 100L);

        }
    }
    @OnClick({R.id.leftIcon, R.id.rightTv, R.id.doShare})
    void OnClick(View view){
        switch (view.getId()){
            case R.id.doShare:
                HashMap<String, String> map=new HashMap<>();
                map.put("templetId", templetId);
                // The share tap is tracked before the dialog opens, with templetId as its only
                // extra parameter.
                StatHelper.trackEventAsync(activity, 2, 6, map);
                showShareDialog();
                break;
            case R.id.leftIcon:
            case R.id.rightTv:
                activity.finish();
                break;
        }
    }

    private void showShareDialog() {
        ShareBean shareBean=new ShareBean();
        shareBean.setImgUrl(templetItem.getVideoLocalPath_pri());
        shareBean.setType(2);
        new ShareDialog(activity, shareBean);
    }
}
