package com.sx.downlib.listener;

import com.sx.downlib.domain.DoneTaskInfo;
import com.sx.downlib.domain.DowningTaskInfo;

import java.util.List;

/**
 * Callback for persisting finished and in-progress task lists, and for reporting a task added
 * twice.
 */
public interface ITask {

    /**
     * 保存已完成的下载任务
     * @param list
     */
    void updateDoneTask(List<DoneTaskInfo> list);
    /**
     * 保存正在下载的任务
     * @param list
     */
    void updateIngTask(List<DowningTaskInfo> list);

    /**
     * 重复添加
     */
    void repeatAdd(String message);

}
