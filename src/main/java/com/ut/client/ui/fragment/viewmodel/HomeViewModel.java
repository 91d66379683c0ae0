/*
 * Supplies a home screen with two lists of placeholder template items through LiveData, built
 * locally one second after each load call rather than fetched. Callers set count and page, get the
 * LiveData from its getter, then call the matching load method, whose posted runnable builds count
 * numbered items and publishes them with setValue.
 */
package com.ut.client.ui.fragment.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;

import com.ut.client.model.TempletItem;
import com.ut.client.model.response.TempletListRecommendResponse;
import com.ut.client.model.response.TempletListResponse;

import java.util.ArrayList;

public class HomeViewModel extends ViewModel {

    /**
     * count is both how many items each load builds and the page size used to offset their
     * numbers; at 0 a load publishes an empty list.
     */
    private int count;
    private int page;
    public void setCount(int count) {
        this.count = count;
    }
    public void setPage(int page) {
        this.page = page;
    }

    private MutableLiveData<TempletListResponse> templetList;
    /**
     * Created lazily; loadTemplets writes into this same field when its delay ends, so this getter
     * has to have been called by then.
     */
    public LiveData<TempletListResponse> getTempletList() {
        if (templetList == null) {
            templetList = new MutableLiveData<>();
        }
        return templetList;
    }

    private MutableLiveData<TempletListRecommendResponse> recommendList;
    public MutableLiveData<TempletListRecommendResponse> getRecommendList() {
        if (recommendList == null) {
            recommendList = new MutableLiveData<>();
        }
        return recommendList;
    }

    public void loadTemplets() {

        // new Handler() binds to the calling thread's Looper, so call this from the main thread,
        // which is also where setValue is allowed to run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<TempletItem> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    TempletItem item = new TempletItem();
                    item.setCoverUrl("https://image.51biaoqing.com/000/405/webp/87c96451036d49e685e2da04e2e263cf.webp");
                    // Numbers continue across pages: page 2 with count 10 gives titles ending in
                    // 20 through 29.
                    item.setTitle("我是名称" + (page*count+i));
                    list.add(item);
                }

                TempletListResponse templetListResponse = new TempletListResponse();
                templetListResponse.setData(list);
                templetList.setValue(templetListResponse);
            }
        }, 1000L);
    }

    public void loadRecommendTemplets() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ArrayList<TempletItem> list = new ArrayList<>();
                for (int i = 0; i < count; i++) {
                    TempletItem item = new TempletItem();
                    item.setCoverUrl("https://image.51biaoqing.com/000/405/webp/87c96451036d49e685e2da04e2e263cf.webp");
                    item.setTitle("我是名称" + (page*count+i));
                    list.add(item);
                }

                // Same build as loadTemplets, but wrapped in the recommend response and published
                // to recommendList, which getRecommendList must have created.
                TempletListRecommendResponse templetListResponse = new TempletListRecommendResponse();
                templetListResponse.setData(list);
                recommendList.setValue(templetListResponse);
            }
        }, 1000L);
    }
}
