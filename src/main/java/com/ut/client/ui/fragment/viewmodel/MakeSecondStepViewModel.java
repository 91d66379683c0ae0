/*
 * Schedules the second making step's background work through WorkManager: a sample-frame request
 * for a linked URL and a cleanup of temporary filter videos, each under its own unique name. The
 * constructor keeps the LiveData returned for GET_SAMPLE_FRAMES, the same string used as
 * unique-work name and tag in startGetSampleFrames. setTempletId must come first, since both
 * requests read templetId when built.
 */
package com.ut.client.ui.fragment.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.r;

import com.ut.client.utils.workers.CleanupTempFilterVideosWorker;
import com.ut.client.utils.workers.GetSampleFramesResultWorker;

import java.util.ArrayList;
import java.util.List;

public class MakeSecondStepViewModel extends ViewModel {

    private String templetId;
    public void setTempletId(String templetId) {
        this.templetId = templetId;
    }

    private ArrayList<Uri> frameUris = new ArrayList<>();
    public void setFrameUris(ArrayList<Uri> frameUris) {
        this.frameUris = frameUris;
    }

    private WorkManager workManager;
    private LiveData<List<r>> sampleFramesWork;

    public LiveData<List<r>> getSampleFramesWork() {
        return sampleFramesWork;
    }

    public MakeSecondStepViewModel() {
        workManager = WorkManager.getInstance();

        sampleFramesWork = workManager.e("GET_SAMPLE_FRAMES");

    }

    /**
     * Each call replaces a pending or running GET_SAMPLE_FRAMES request, so only the latest linked
     * URL gets processed.
     */
    public void startGetSampleFrames(String linkedUrl) {
        OneTimeWorkRequest.Builder getSampleFramesBuilder =
                new OneTimeWorkRequest.Builder(GetSampleFramesResultWorker.class)
                        .setInputData(buildNameData(linkedUrl))
                        .addTag("GET_SAMPLE_FRAMES");
        workManager.beginUniqueWork("GET_SAMPLE_FRAMES",
                ExistingWorkPolicy.REPLACE,
                getSampleFramesBuilder.build())
                .c();
    }

    private Data buildTempletIdData() {
        Data.Builder builder = new Data.Builder();
        builder.putString("TEMPLET_ID", templetId);
        return builder.build();
    }

    /**
     * The URL travels under the key nameStr next to the templet id; the worker must look it up by
     * that same key.
     */
    private Data buildNameData(String linkedUrl) {
        Data.Builder builder = new Data.Builder();
        builder.putString("TEMPLET_ID", templetId);
        builder.putString("nameStr", linkedUrl);
        return builder.build();
    }

    public void cancelWork() {
        if (workManager != null) {
            workManager.b("GET_SAMPLE_FRAMES");
        }
    }


    public void startDeleteTempFilterVideos() {
        OneTimeWorkRequest.Builder deleteTempFilterVideosBuilder =
                new OneTimeWorkRequest.Builder(CleanupTempFilterVideosWorker.class)
                        .setInputData(buildTempletIdData())
                        .addTag("DELETE_TEMPFILTERVIDEOS");

        // Uses its own unique name, so it neither cancels nor is cancelled by the sample-frame
        // request.
        workManager.beginUniqueWork("DELETE_TEMPFILTERVIDEOS",
                ExistingWorkPolicy.REPLACE,
                deleteTempFilterVideosBuilder.build())
                .c();
    }
}
