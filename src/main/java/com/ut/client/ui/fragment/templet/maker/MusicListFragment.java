/*
 * Shows a horizontal music picker: two fixed entries (no music, and the template's own track),
 * followed by server tracks that loadData appends. Tapping marks the row selected and posts its
 * MusicItem on the EventBus. A server track is posted only once its mp3 exists in the music
 * directory; otherwise downloadMusic fetches it, updating the item's progress, and posts it on
 * completion if that row is still selected. The original track at position 1 is preselected before
 * the first load.
 */
package com.ut.client.ui.fragment.templet.maker;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.d.a.c.d_2;
import com.d.a.j.e_2;
import com.d.a.j.f_2;
import com.ut.client.R;
import com.ut.client.model.MusicItem;
import com.ut.client.model.response.MusicResponse;
import com.ut.client.ui.adapter.MusicListAdapter;
import com.ut.client.ui.fragment.base.BaseListFragment;
import com.ut.client.utils.FileNameUtils;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.StringUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.http.ApiRequests;
import com.ut.client.utils.toast.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MusicListFragment extends BaseListFragment {

    public static MusicListFragment newInstance() {
        return new MusicListFragment();
    }

    private MusicListAdapter adapter;

    /**
     * The loop that builds the fixed items runs over this array, so its length sets how many
     * entries come before the server tracks.
     */
    private String[] musicNames = {"无音乐", "原生"};

    private String[] musicKeys = {"none", "test"};

    private LinearLayoutManager layoutManager;

    private int index;

    /**
     * Used both as the music request parameter and as the folder name for the template's own track
     * in the maker directory.
     */
    private String templetId;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filterlist;
    }

    @Override
    public void initView() {

        applyTitleBarPaddingDefault();

        pageSize = 10;


        disableRefresh();

        Bundle bundle = getArguments();

        if (bundle != null){
            index = bundle.getInt("index");
            templetId = bundle.getString("id");
        }

        layoutManager = new LinearLayoutManager(activity);

        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new MusicListAdapter();

        addHorizontalDividerColor(7, R.color.colorPrimary);

        recyclerView.setAdapter(adapter);

        adapter.setAutoPlay(true);

        adapter.setEmptyView(createLoadingDialogView());

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                MusicListFragment.this.adapter.setSelectedPosition(position);

                // Positions 0 and 1 are the fixed entries and are posted as they are. Position 1
                // already carries its maker-directory path.
                if(position == 0){

                    EventBus.getDefault().post(MusicListFragment.this.adapter.getItem(position));

                }else if(position == 1){

                    EventBus.getDefault().post(MusicListFragment.this.adapter.getItem(position));

                }else{

                    MusicItem item = MusicListFragment.this.adapter.getItem(position);

                    if(!StringUtils.isEmpty(item.getAudioUrl())){

                        // The same name is computed in downloadMusic, so the path checked here is
                        // the path the download writes to.
                        String fileName = FileNameUtils.getFileName(item.getAudioUrl()) + ".mp3";

                        String localPath = StorageFileUtils.getMusicDir() + fileName;

                        File mp3File = new File(localPath);

                        // The path is set before any download starts, so the item posted on
                        // completion already carries it. While its download runs the file is
                        // still partial: the item is posted when the download ends.
                        item.setLocalPath(localPath);

                        // A second tap during a download only changes the selection, and the
                        // completion callback posts the item if it is still selected.
                        if (item.isInDownload_pri()) {

                            return;

                        }

                        if (mp3File.exists()) {

                            EventBus.getDefault().post(item);

                        } else {

                           downloadMusic(position);

                        }

                    }else{

                        ToastUtils.showShort(activity, "数据异常，请尝试其他音乐");

                    }

                }

            }
        });


        ArrayList<MusicItem> musicItems = new ArrayList<>();

        for (int i = 0; i < musicNames.length; i++) {

            MusicItem item = new MusicItem();

            item.setName(musicNames[i]);

            if(i == 1){

                // This track lives in the maker directory under templetId, not in the shared music
                // directory.
                item.setLocalPath(StorageFileUtils.getMakerDir() + templetId + "/music.mp3");

            }

            // Both fixed entries get the same remote cover image.
            item.setCoverUrl("https://image.51biaoqing.com/000/405/webp/87c96451036d49e685e2da04e2e263cf.webp");

            musicItems.add(item);

        }

        adapter.setNewData(musicItems);

        // Preselects the template's own track, so the picker starts on it.
        adapter.setSelectedPosition(1);

        // Triggers loadData, which appends server tracks after the two fixed entries.
        onRefreshData();

    }

    /**
     * Marks the item as downloading at 0 percent and redraws its progress. It then replaces any
     * existing target file with an empty one and starts the download into the music directory
     * under the same file name the click handler checks.
     */
    private void downloadMusic(int position) {

        adapter.getItem(position).setInDownload_pri(true);
        adapter.getItem(position).setDownLoadProgress(0);
        adapter.updateProgress(position);

        String fileName = FileNameUtils.getFileName(adapter.getItem(position).getAudioUrl()) + ".mp3";

        File mp3File = new File(StorageFileUtils.getMusicDir() + fileName);

        try {

            // An existing file is removed and recreated empty before the download begins.
            if (mp3File.exists()) {

                mp3File.delete();

            }

            mp3File.createNewFile();

        } catch (IOException e) {

            e.printStackTrace();

        }

        com.d.a.b_2.a(adapter.getItem(position).getAudioUrl()).a(activity).b(new d_2(StorageFileUtils.getMusicDir(), fileName) {
            @Override
            public void c(f_2<File> response) {

                Logger.logError("下载完成");

                // Clears the downloading flag and redraws the row, so later taps find the file and
                // post it directly.
                adapter.getItem(position).setInDownload_pri(false);
                adapter.notifyItemChanged(position);
                adapter.updateProgress(position);

                // Posts only if the user has not selected another row since the download began.
                if(adapter.getSelectedPosition() == position){

                    EventBus.getDefault().post(adapter.getItem(position));

                }

            }

            @Override
            public void b(e_2 progress) {

                super.b(progress);

                // The value is scaled by 100 and truncated: 0.456 becomes 45.
                int percent = (int) (progress.A * 100);

                Logger.logError("下载进度：" + percent);

                adapter.getItem(position).setDownLoadProgress(percent);
                adapter.updateProgress(position);

            }

            @Override
            public void b(f_2<File> response) {

                super.b(response);

                // A failed download leaves no file behind, so the next tap downloads again.
                mp3File.delete();
                // Clearing the flag lets the next tap start a new download instead of returning
                // early.
                adapter.getItem(position).setInDownload_pri(false);
                adapter.notifyItemChanged(position);

            }
        });

    }

    @Override
    protected void loadData(boolean loadMore) {
        super.loadData(loadMore);

        // The request carries templetId, and its result is appended to the adapter, not swapped
        // in.
        ApiRequests.fetchMusicList(activity, templetId, MusicResponse.class, new ApiRequest.ResultCallback() {
            @Override
            public com.d.a.j.c_2 prepareRequest(com.d.a.j.c_2 params) {
                return params;
            }

            @Override
            public void onSuccess(Object data) {

                MusicResponse response = (MusicResponse) data;

                if(response != null){

                    if(response.getData() != null && response.getData().size() > 0){

                        // addData appends, so server tracks start at position 2, the range the
                        // click handler treats as downloadable.
                        adapter.addData(response.getData());

                    }

                }

            }

            @Override
            public void onError(int code, String msg, Object data) {

            }
        });

    }

}
