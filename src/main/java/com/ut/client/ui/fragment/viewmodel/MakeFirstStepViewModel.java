/*
 * Schedules the background work of the first making step through WorkManager and exposes its state
 * as LiveData. The constructor keeps the LiveData returned for the DEAL_FRAMES and COMBINE_VIDEO
 * names, the same strings that startDealFrames and startCombineVideo use as unique-work names and
 * tags. Input Data is built from templetId and framerate when a start method runs, so both setters
 * must be called first. startDeleteTempPics queues a separate cleanup under its own name.
 */
package com.ut.client.ui.fragment.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;
import androidx.work.r;

import com.ut.client.utils.workers.CleanupDealFrameResultWorker;
import com.ut.client.utils.workers.CombineVideoWorker;
import com.ut.client.utils.workers.DealFrameWorker3;
import com.ut.client.utils.workers.MakeFirstCleanupWorker;

import java.util.ArrayList;
import java.util.List;

public class MakeFirstStepViewModel extends ViewModel {

    private String templetId;
    public void setTempletId(String templetId) {
        this.templetId = templetId;
    }

    private ArrayList<Uri> frameUris = new ArrayList<>();
    public void setFrameUris(ArrayList<Uri> frameUris) {
        this.frameUris = frameUris;
    }

    /**
     * Sent to every frame request as TEMPLET_FRAMERATE; stays 0 if setFramerate is never called.
     */
    private int framerate;
    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    private WorkManager workManager;
    private LiveData<List<r>> dealFramesWork;

    private LiveData<List<r>> combineVideoWork;

    public LiveData<List<r>> getDealFramesWork() {
        return dealFramesWork;
    }

    public LiveData<List<r>> getCombineVideoWork() {
        return combineVideoWork;
    }

    public MakeFirstStepViewModel() {
        workManager = WorkManager.getInstance();

        dealFramesWork = workManager.e("DEAL_FRAMES");

        combineVideoWork = workManager.e("COMBINE_VIDEO");
    }

    // Cleanup runs first, then four frame workers (deal types 1 to 4)
    public void startDealFrames() {

        OneTimeWorkRequest.Builder cleanupBuilder =
                new OneTimeWorkRequest.Builder(CleanupDealFrameResultWorker.class)
                        .setInputData(buildTempletIdData());

        // REPLACE cancels any DEAL_FRAMES chain still pending or running, so a restart begins
        // again at the cleanup request.
        WorkContinuation continuation = workManager
                .beginUniqueWork("DEAL_FRAMES",
                        ExistingWorkPolicy.REPLACE,
                        cleanupBuilder.build());

        ArrayList<OneTimeWorkRequest> dealFrameWorks = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Only the four frame requests carry the DEAL_FRAMES tag; the cleanup request is
            // untagged.
            OneTimeWorkRequest.Builder dealFrameBuilder =
                    new OneTimeWorkRequest.Builder(DealFrameWorker3.class)
                            .setInputData(buildDealFrameData(i+1))
                            .addTag("DEAL_FRAMES");
            dealFrameWorks.add(dealFrameBuilder.build());
        }

        // then() makes all four depend on the cleanup request, so none starts before it succeeds,
        // and they may run in parallel with one another.
        continuation = continuation.then(dealFrameWorks);

        continuation.c();
    }

    public void startCombineVideo() {

        // A single request with no cleanup step; REPLACE on COMBINE_VIDEO drops an earlier combine
        // that has not finished.
        OneTimeWorkRequest.Builder combineVideoBuilder =
                new OneTimeWorkRequest.Builder(CombineVideoWorker.class)
                        .setInputData(buildTempletIdData())
                        .addTag("COMBINE_VIDEO");

        workManager.beginUniqueWork("COMBINE_VIDEO",
                ExistingWorkPolicy.REPLACE,
                combineVideoBuilder.build())
                .c();
    }

    private Data buildTempletIdData() {
        Data.Builder builder = new Data.Builder();
        builder.putString("TEMPLET_ID", templetId);
        return builder.build();
    }

    /**
     * Each frame request gets its own deal type together with the shared id and framerate, read
     * from the fields at build time.
     */
    private Data buildDealFrameData(int dealType) {
        Data.Builder builder = new Data.Builder();
        builder.putInt("COMBINE_BITMAP_DEALTYPE", dealType);
        builder.putString("TEMPLET_ID", templetId);
        builder.putInt("TEMPLET_FRAMERATE", framerate);
        return builder.build();
    }

    public void cancelWork() {
        if (workManager != null) {
            workManager.b("DEAL_FRAMES");
            workManager.b("COMBINE_VIDEO");
        }
    }

    /**
     * Drops the records of finished work, so a later screen starts from empty lists.
     */
    public void pruneWork() {
        if (workManager != null) {
            workManager.pruneWork();
        }
    }


    public void startDeleteTempPics() {
        OneTimeWorkRequest.Builder builder =
                new OneTimeWorkRequest.Builder(MakeFirstCleanupWorker.class)
                        .setInputData(buildTempletIdData())
                        .addTag("DELETE_MAKEFIRST_TEMPPICS");

        // Its own unique name keeps it apart from the frame and combine work; only a repeated call
        // to this method replaces it.
        workManager.beginUniqueWork("DELETE_MAKEFIRST_TEMPPICS",
                ExistingWorkPolicy.REPLACE,
                builder.build())
                .c();
    }
}
