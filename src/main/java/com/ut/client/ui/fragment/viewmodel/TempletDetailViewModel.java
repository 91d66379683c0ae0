/*
 * Downloads a templet zip, reports progress through a LiveData of ProgressItem, and once the
 * download reports 100 percent schedules an unzip request followed, in mode 1, by video
 * decompression requests through WorkManager. downloadTemplet passes to downloadZip, whose
 * completion override calls startUnzip with the same name. The unzip request takes that name as
 * its TEMPLET_ID while the decompress requests use the templetId field, so setTempletId and
 * setMode must be set before the download finishes. Progress values 0 to 100 are percentages and
 * 201 or 202 mark failures, so observers tell them apart by range.
 */
package com.ut.client.ui.fragment.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;
import androidx.work.r;

import com.d.a.c.d_2;
import com.d.a.j.e_2;
import com.d.a.j.f_2;
import com.d.b.a.b_2;
import com.ut.client.model.Deal_DecompressVideoItem;
import com.ut.client.model.ProgressItem;
import com.ut.client.model.response.TempletListResponse;
import com.ut.client.utils.Logger;
import com.ut.client.utils.StorageFileUtils;
import com.ut.client.utils.http.ApiRequest;
import com.ut.client.utils.workers.DecompressVideoWorker2;
import com.ut.client.utils.workers.UnzipWorker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TempletDetailViewModel extends AndroidViewModel {

    /**
     * Holds the Application passed to the constructor, which outlives any screen and serves the
     * download request and the network check.
     */
    private Context context;
    private b_2 downloadTask;

    private WorkManager workManager;
    private LiveData<List<r>> decompressWork;
    private LiveData<List<r>> unzipWork;

    private String templetId;
    public void setTempletId(String templetId) {
        this.templetId = templetId;
    }

    /**
     * Only mode 1 adds decompress requests in startUnzip; any other value queues the unzip request
     * alone.
     */
    private int mode;
    public void setMode(int mode) {
        this.mode = mode;
    }

    public LiveData<List<r>> getDecompressWork() {
        return decompressWork;
    }

    private final MutableLiveData<ProgressItem> progressLiveData =
            new MutableLiveData<>();
    public MutableLiveData<ProgressItem> getProgressLiveData() {
        return progressLiveData;
    }

    public LiveData<List<r>> getUnzipWork() {
        return unzipWork;
    }

    public TempletDetailViewModel(@NonNull Application application) {
        super(application);
        context = application;
        workManager = WorkManager.getInstance();

        // The string matches both the unique-work name of the whole unzip chain and the tag on
        // each decompress request; UNZIP below is the tag on the unzip request alone.
        decompressWork = workManager.e("DECOMPRESS_VIDEO");

        unzipWork = workManager.c("UNZIP");
    }

    public void downloadTemplet(String url, final String name) {
        downloadZip(url, name);
    }

    private void downloadZip(String url, final String name) {
        // name is used twice: here joined with .zip next to the zips directory, and after
        // completion as the TEMPLET_ID of the unzip request.
        com.d.a.b_2.<File>a(url)
                .a(context)
                .b(new d_2(StorageFileUtils.getZipsDir(), name + ".zip") {
                    @Override
                    public void c(f_2<File> response) {
                        ProgressItem progressItem = new ProgressItem();
                        progressItem.setProgress(100);
                        progressLiveData.setValue(progressItem);
                        Logger.logError("开始解压缩");
                        // Unzipping is queued only from this override, after progress 100 has been
                        // published.
                        startUnzip(name);
                    }

                    @Override
                    public void b(e_2 progress) {
                        super.b(progress);
                        // The cast truncates, so an A of 0.456 is reported as 45 rather than 46.
                        int percent = ((int) (progress.A * 100.0F));
                        ProgressItem progressItem = new ProgressItem();
                        progressItem.setProgress(percent);
                        progressLiveData.setValue(progressItem);
                    }

                    // 201: no network available, 202: any other download error
                    @Override
                    public void b(f_2<File> response) {
                        super.b(response);
                        ProgressItem progressItem = new ProgressItem();

                        // The network check runs when the failure is reported, so a connection
                        // lost mid-download yields 201.
                        if (!ApiRequest.isNetworkAvailable(context)) {
                            progressItem.setProgress(201);
                        } else {
                            progressItem.setProgress(202);
                        }
                        progressLiveData.setValue(progressItem);
                    }

                });
    }


    private void startUnzip(String name) {

        OneTimeWorkRequest.Builder unzipBuilder =
                new OneTimeWorkRequest.Builder(UnzipWorker.class)
                        .setInputData(buildTempletIdData(name))
                        .addTag("UNZIP");

        // REPLACE on DECOMPRESS_VIDEO cancels an unfinished earlier unzip-and-decompress chain, so
        // a new download restarts the whole chain.
        WorkContinuation continuation = workManager
                .beginUniqueWork("DECOMPRESS_VIDEO",
                        ExistingWorkPolicy.REPLACE,
                        unzipBuilder.build());

        ArrayList<Deal_DecompressVideoItem> decompressItems = new ArrayList<>();

        // Mode 1 queues a mask video (type 2) and a cover video (type 1), named by the prefixes
        // mask_ and cover_.
        switch (mode) {
            case 1:
                Deal_DecompressVideoItem maskVideoItem = new Deal_DecompressVideoItem();
                maskVideoItem.setVideoType(2);
                maskVideoItem.setName("mask_");
                decompressItems.add(maskVideoItem);

                Deal_DecompressVideoItem coverVideoItem = new Deal_DecompressVideoItem();
                coverVideoItem.setVideoType(1);
                coverVideoItem.setName("cover_");
                decompressItems.add(coverVideoItem);
                break;
        }

        ArrayList<OneTimeWorkRequest> decompressVideoWorkers = new ArrayList<>();
        // When the list is empty the chain is left as the unzip request alone.
        if (decompressItems.size() > 0) {
            for (Deal_DecompressVideoItem videoItem : decompressItems) {
                // each item is queued twice: deal type 1, then deal type 2
                videoItem.setDealType(1);
                // The deal type is copied into Data when the request is built, so changing it on
                // the same item for the second request leaves the first untouched. With both mode
                // 1 items this yields four requests: mask deal 1 and 2, cover deal 1 and 2.
                OneTimeWorkRequest.Builder decompressBuilder =
                        new OneTimeWorkRequest.Builder(DecompressVideoWorker2.class)
                                .setInputData(buildDecompressData(videoItem))
                                .addTag("DECOMPRESS_VIDEO");
                decompressVideoWorkers.add(decompressBuilder.build());

                videoItem.setDealType(2);
                decompressBuilder =
                        new OneTimeWorkRequest.Builder(DecompressVideoWorker2.class)
                                .setInputData(buildDecompressData(videoItem))
                                .addTag("DECOMPRESS_VIDEO");
                decompressVideoWorkers.add(decompressBuilder.build());
            }
            // All decompress requests depend on the unzip request and may run in parallel once it
            // succeeds.
            continuation = continuation.then(decompressVideoWorkers);
        }
        continuation.c();
    }

    private Data buildDecompressData(Deal_DecompressVideoItem decompressVideoItem) {
        Data.Builder builder = new Data.Builder();
        builder.putInt("VIDEO_TYPE", decompressVideoItem.getVideoType());
        builder.putString("DECOMPRESS_BITMAP_NAME", decompressVideoItem.getName());
        builder.putInt("DECOMPRESS_DEALTYPE", decompressVideoItem.getDealType());
        builder.putString("TEMPLET_ID", templetId);
        return builder.build();
    }

    public void cancelAll() {
        if (downloadTask != null) {
            downloadTask.d();
        }
        if (workManager != null) {
            workManager.b("DECOMPRESS_VIDEO");
        }
    }


    /**
     * Unlike buildDecompressData, this puts the name argument under TEMPLET_ID instead of the
     * templetId field.
     */
    private Data buildTempletIdData(String name) {
        Data.Builder builder = new Data.Builder();
        builder.putString("TEMPLET_ID", name);
        return builder.build();
    }


    private MutableLiveData<TempletListResponse> templetList;
    public LiveData<TempletListResponse> getTempletList() {
        if (templetList == null) {
            templetList = new MutableLiveData<>();
        }
        return templetList;
    }

    private MutableLiveData<TempletListResponse> relatedTempletList;
    public LiveData<TempletListResponse> getRelatedTempletList() {
        if (relatedTempletList == null) {
            relatedTempletList = new MutableLiveData<>();
        }
        return relatedTempletList;
    }

}
