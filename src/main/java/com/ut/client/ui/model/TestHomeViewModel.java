/*
 * Builds WorkManager chains for three video stages (decompress, frame processing and combine) and
 * keeps the LiveData that workManager.e() returns for each stage key, for a screen to observe.
 * Each enqueue method starts a unique chain named by its stage key with
 * ExistingWorkPolicy.REPLACE, so a second call drops the chain still held under that name. The
 * decompress and frame chains start with a cleanup worker and attach all their stage requests
 * after it in one then() call. A Uri parsed from a string is also held for callers in the same
 * package.
 */
package com.ut.client.ui.model;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.net.Uri;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;
import androidx.work.r;

import com.ut.client.model.Deal_DecompressVideoItem;
import com.ut.client.utils.workers.CleanupDealFrameResultWorker;
import com.ut.client.utils.workers.CleanupWorker;
import com.ut.client.utils.workers.CombineVideoWorker;
import com.ut.client.utils.workers.DealFrameWorker;
import com.ut.client.utils.workers.DecompressVideoWorker;

import java.util.ArrayList;
import java.util.List;

import static com.ut.client.utils.Constants.COMBINE_BITMAP_DEAL_TYPE_KEY;
import static com.ut.client.utils.Constants.COMBINE_BITMAP_SIZE_KEY;
import static com.ut.client.utils.Constants.COMBINE_VIDEO_KEY;
import static com.ut.client.utils.Constants.DEAL_FRAMES_KEY;
import static com.ut.client.utils.Constants.DECOMPRESS_BITMAP_NAME_KEY;
import static com.ut.client.utils.Constants.DECOMPRESS_DEAL_TYPE_KEY;
import static com.ut.client.utils.Constants.DECOMPRESS_VIDEO_KEY;

/**
 * Each status field is read once, at construction. It uses the same key constant that the matching
 * enqueue method passes to beginUniqueWork() and addTag(), so a key renamed in Constants changes both sides
 * together.
 */
public class TestHomeViewModel extends ViewModel {
    /**
     * Initialized before the constructor body runs, which is why the constructor can already use
     * it.
     */
    private WorkManager workManager =WorkManager.getInstance();

    private LiveData<List<r>> decompressStatus;

    private LiveData<List<r>> dealFramesStatus;

    private LiveData<List<r>> combineStatus;

    /**
     * Null until setUri is called with a non-empty string, and set back to null by an empty or
     * null one.
     */
    private Uri uri;

    public TestHomeViewModel(){
        decompressStatus = workManager.e(DECOMPRESS_VIDEO_KEY);

        dealFramesStatus = workManager.e(DEAL_FRAMES_KEY);

        combineStatus = workManager.e(COMBINE_VIDEO_KEY);
    }

    /**
     * Replaces any running decompress work with a cleanup step followed by
     * two decompress requests (deal type 1 and 2) for every item.
     * @param decompressVideoItems items to decompress, may be null or empty
     */
    public void enqueueDecompress(ArrayList<Deal_DecompressVideoItem> decompressVideoItems) {

        // 标记原先正在运行的任务取消和添加新的任务
        WorkContinuation continuation = workManager
                .beginUniqueWork(DECOMPRESS_VIDEO_KEY, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(CleanupWorker.class));

        // Collected first so that one then() call makes every request depend on the cleanup
        // request, instead of each waiting on the previous one.
        List<OneTimeWorkRequest> workRequests = new ArrayList<>();
        if (decompressVideoItems!=null && decompressVideoItems.size()>0){
            for (Deal_DecompressVideoItem decompressVideoItem:decompressVideoItems){
                // The deal type is set on the caller's item just before each buildDecompressInput,
                // which reads it at that moment. Two items therefore give four requests with types
                // 1, 2, 1, 2, and every item is left holding type 2.
                decompressVideoItem.setDealType(1);
                OneTimeWorkRequest.Builder request1 = new OneTimeWorkRequest.Builder(DecompressVideoWorker.class);
                request1.setInputData(buildDecompressInput(decompressVideoItem));
                request1.addTag(DECOMPRESS_VIDEO_KEY);
                workRequests.add(request1.build());

                decompressVideoItem.setDealType(2);
                OneTimeWorkRequest.Builder request2 = new OneTimeWorkRequest.Builder(DecompressVideoWorker.class);
                request2.setInputData(buildDecompressInput(decompressVideoItem));
                request2.addTag(DECOMPRESS_VIDEO_KEY);
                workRequests.add(request2.build());
            }
            // Skipped for a null or empty list, which leaves a chain of only the cleanup request;
            // that chain still replaces whatever was held under this name.
            continuation = continuation.then(workRequests);
        }
        continuation.c();
    }

    public void enqueueDealFrames(String filterName,int size) {
        WorkContinuation continuation = workManager
                .beginUniqueWork(DEAL_FRAMES_KEY, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(CleanupDealFrameResultWorker.class));
        List<OneTimeWorkRequest> workRequests = new ArrayList<>();
        for (int i=0;i<2;i++){
            OneTimeWorkRequest.Builder request1 = new OneTimeWorkRequest.Builder(DealFrameWorker.class);
            // i + 1 turns loop indexes 0 and 1 into deal types 1 and 2, and both requests carry
            // the same size.
            request1.setInputData(buildCombineInput(i+1,size));
            request1.addTag(DEAL_FRAMES_KEY);
            workRequests.add(request1.build());
        }
        continuation.then(workRequests).c();
    }

    /**
     * Unlike the other two stages there is no cleanup step, so the unique chain holds only this
     * one request.
     */
    public void enqueueCombine(String videoType) {
        OneTimeWorkRequest.Builder combineBuilder = new OneTimeWorkRequest.Builder(CombineVideoWorker.class);
        combineBuilder.addTag(COMBINE_VIDEO_KEY);
        workManager
                .beginUniqueWork(COMBINE_VIDEO_KEY,
                        ExistingWorkPolicy.REPLACE,
                        combineBuilder.build()).c();
    }

    /**
     * Package-private, like setUri and getUri, so only classes in this package can call it.
     */
    void cancelDecompress(){
        workManager.b(DECOMPRESS_VIDEO_KEY);
    }

    /**
     * 传参数进WorkRequest
     */
    private Data buildDecompressInput(Deal_DecompressVideoItem decompressVideoItem) {
        Data.Builder builder = new Data.Builder();
        // Copies the item's name and its current deal type into the Data, so later changes to the
        // item do not alter a request already built.
        builder.putString(DECOMPRESS_BITMAP_NAME_KEY, decompressVideoItem.getName());
        builder.putInt(DECOMPRESS_DEAL_TYPE_KEY, decompressVideoItem.getDealType());
        return builder.build();
    }

    /**
     * Used by enqueueDealFrames; each call builds a new Data holding one deal type and the frame
     * size.
     */
    private Data buildCombineInput(int dealType,int size) {
        Data.Builder builder = new Data.Builder();
        builder.putInt(COMBINE_BITMAP_DEAL_TYPE_KEY, dealType);
        builder.putInt(COMBINE_BITMAP_SIZE_KEY, size);
        return builder.build();
    }

    private Uri parseUri(String imageUriString) {
        Uri imageUri = null;
        // TextUtils.isEmpty is true for null as well as for an empty string, so both give a null
        // Uri.
        if (!TextUtils.isEmpty(imageUriString)) {
            imageUri = Uri.parse(imageUriString);
        }
        return imageUri;
    }

    void setUri(String uriString) {
        uri = parseUri(uriString);
    }

    Uri getUri() {
        return uri;
    }

    /**
     * Each getter returns the instance created in the constructor, so repeated calls never create
     * a new LiveData.
     */
    public LiveData<List<r>> getDecompressStatus(){
        return decompressStatus;
    }

    public LiveData<List<r>> getDealFramesStatus(){
        return dealFramesStatus;
    }

    public LiveData<List<r>> getCombineStatus(){
        return combineStatus;
    }
}
