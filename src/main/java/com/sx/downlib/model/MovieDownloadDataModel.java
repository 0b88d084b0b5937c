/*
 * Carries task rows from a background poster to observers. The LiveData is static, so every
 * instance of this ViewModel hands out the same object, and one postTaskInfo call reaches them
 * all.
 */
package com.sx.downlib.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.sx.downlib.domain.DowningTaskInfo;

import java.util.List;

/**
 * Holds the live task list; DownLoadService posts into it, every screen's model shares it.
 */
public class MovieDownloadDataModel extends ViewModel {
    private static final MutableLiveData<List<DowningTaskInfo>> realTimeTaskInfo = new MutableLiveData<>();

    public MutableLiveData<List<DowningTaskInfo>> getRealTimeTaskInfo() {
        return realTimeTaskInfo;
    }

    public static void postTaskInfo(List<DowningTaskInfo> list) {
        // postValue may be called off the main thread; if several posts land before the main
        // thread runs, observers see only the latest list.
        realTimeTaskInfo.postValue(list);
    }
}
