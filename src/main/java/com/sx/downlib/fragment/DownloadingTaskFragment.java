/*
 * Shows the unfinished download tasks stored in DowningTaskDao and lets the user play, pause,
 * resume or delete them. The adapter reports taps through clicked(), which picks an action by tag
 * and writes the new status to the DAO before reloading the list from queryAll(). FlushData is the
 * refresh entry: forLisDownDate reads progress from M3U8DownloadTaskHelper for URLs containing
 * ".m3u8" and from XLTaskHelper for the rest. It moves finished tasks into DoneTaskDao, then
 * starts waiting tasks until three are running. initView, called from onCreateView, must run
 * before onResume's initData, which attaches the adapter built there.
 */
package com.sx.downlib.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dueeeke.videocontroller.activity.PlayerActivity;
import com.sx.downlib.DownloadMainActivity;
import com.sx.downlib.R;
import com.sx.downlib.TaskLibHelper;
import com.sx.downlib.adapter.DowningTaskAdapter;
import com.sx.downlib.db.DoneTaskDao;
import com.sx.downlib.db.DowningTaskDao;
import com.sx.downlib.domain.DoneTaskInfo;
import com.sx.downlib.domain.DowningTaskInfo;
import com.sx.downlib.m3u8down.M3U8DownloadTaskHelper;
import com.sx.downlib.m3u8down.M3u8FileInfo;
import com.sx.downlib.presenter.DownLoadPresenter;
import com.sx.downlib.utils.BroadCastUtils;
import com.sx.downlib.utils.FileUtils;
import com.sx.downlib.view.DeleteDialog;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingTaskFragment extends Fragment implements DowningTaskAdapter.OnItemClickListener{
    private RecyclerView downing;
    private DowningTaskAdapter adapter;
    /**
     * Single shared instance handed out by getInstance; it is kept in a static field, so the same
     * object is reused across calls.
     */
    private static DownloadingTaskFragment fragment;
    /**
     * Empty list given to the adapter at construction; the adapter's data is later replaced
     * through setTaskData.
     */
    private List<DowningTaskInfo> infos=new ArrayList<>();
    private DoneTaskDao doneTaskDao;
    private DowningTaskDao downingTaskDao;
    private DownLoadPresenter presenter;
    /**
     * Tag values the adapter passes to clicked(): play, tap, long press and restart.
     */
    private static final int Player=0;
    private static final int DianJi=1;
    private static final int LongAn=2;
    private static final int  NewStart=3;
    /**
     * Creates the instance on first call only; the check is not synchronized, and every later call
     * returns that same object.
     */
    public static DownloadingTaskFragment getInstance(){
        if (fragment==null){
            fragment=new DownloadingTaskFragment();
        }
        return fragment;
    }
    private String mVideoSource = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        View view=inflater.inflate(R.layout.task_list_ing,null);
        initView(view);
        return view;
    }
    /**
     * Builds the adapter and preloads stored rows, but does not attach it to the RecyclerView;
     * initData does that on resume.
     */
    private void initView(View view){
        downing=view.findViewById(R.id.rv_downing_task);
        downing.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter=new DowningTaskAdapter(infos);
        if (downingTaskDao==null)
            downingTaskDao=DowningTaskDao.getInstance(getContext());
        List<DowningTaskInfo> datas=downingTaskDao.queryAll();
        // On a null or empty query the adapter keeps the empty infos list it was built with.
        if (datas!=null&&datas.size()>0){
            adapter.setTaskData(datas);
        }
    }
    /**
     * Runs on every onResume, so the adapter and its click listener are set again each time the
     * fragment resumes.
     */
    private void initData() {
        downing.setAdapter(adapter);
        adapter.setOnItemclickListenr(this);
    }

    @Override
    public void clicked(DowningTaskInfo info, int tag) {
        if (downingTaskDao==null)
            downingTaskDao=DowningTaskDao.getInstance(getContext());
        switch (tag){
            case Player://播放
                Intent intent=new Intent(getActivity(), PlayerActivity.class);
                // m3u8 tasks play from the stored file path, other tasks from the proxy URL; if
                // neither applies the intent carries no "bfdz" extra.
                if (info.getTaskUrl().contains(".m3u8"))
                    intent.putExtra("bfdz", info.getFilePath());
                else if (info.getProxyPlayUrl()!=null){
                    intent.putExtra("bfdz", info.getProxyPlayUrl());
                }
                intent.putExtra("title", info.getTitle());
                startActivity(intent);
                break;
            case DianJi:
                // Statuses 0 and 4 are started: status 1 is saved before the presenter restarts
                // the task, so the next refresh counts it as running.
                if (info.getStatu()==0||info.getStatu()==4){
                    info.setStatu(1);
                    downingTaskDao.updata(info);
                    if (presenter!=null)
                        presenter.restartNormalTask(info);
                    info.setStatu(1);
                    Toast.makeText(getContext(), "下载已开始", Toast.LENGTH_SHORT).show();
                }else {
                    // Any other status except 6 pauses: m3u8 tasks are stopped in their helper,
                    // other tasks are removed from the XL engine, and status 4 is saved. Tapping a
                    // status-6 task only reloads the list.
                    if (info.getStatu()!=6){//6为等待下载
                        if (info.getTaskUrl().contains(".m3u8")) {
                            M3U8DownloadTaskHelper.instance().stopTask(info.getTaskId());
                        }else
                            XLTaskHelper.instance().removeTask(Long.parseLong(info.getTaskId()));
                        info.setStatu(4);
                        downingTaskDao.updata(info);
                        Toast.makeText(getContext(), "已暂停下载", Toast.LENGTH_SHORT).show();
                    }
                }
                // Reloads from the DAO so the list shows the status written above.
                if (adapter!=null){
                    adapter.setTaskData(downingTaskDao.queryAll());
                }
                break;
            case LongAn:
                longclicked(info);
                break;
            // Restarts the task through the presenter without changing its stored status.
            case NewStart:
                if (presenter!=null){
                    presenter.restartNormalTask(info);
                }
                break;
        }

    }

    /**
     * Shows the delete dialog; its three buttons cancel, delete the task and its files, or delete
     * only the record, each acting on the captured info.
     */
    public void longclicked(DowningTaskInfo info) {
        Dialog dialog=DeleteDialog.getInstance(getActivity(),R.layout.delete_alert_layout);
        dialog.show();
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.deleteTaskAndFile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downingTaskDao==null)
                    downingTaskDao=DowningTaskDao.getInstance(getActivity());
                // The row is removed before anything else; if the adapter is null the method
                // returns here, so no engine stop or file deletion happens and the dialog stays
                // open.
                downingTaskDao.delete(info.getId());
                if (adapter==null)
                    return;
                adapter.deleteItem(info.getId());
                if (info.getTaskUrl()!=null&&info.getTaskUrl().contains(".m3u8")){
                    M3U8DownloadTaskHelper.instance().stopTask(info.getTaskId());
                    // Deletes the whole folder of the playlist file, e.g.
                    // "/sdcard/dl/abc/index.m3u8" gives the directory "/sdcard/dl/abc/".
                    String dir=info.getFilePath().substring(0,info.getFilePath().lastIndexOf("/")+1);
                    File file=new File(dir);
                    boolean success= FileUtils.delFileUnRoot(file);
                    if (success){
                        Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "删除失败,请手动前往下载目录删除哦~", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // The XL engine receives the file path. When that path is null, the row is
                    // deleted again and the method returns, so no toast, broadcast or dismiss
                    // follows.
                    XLTaskHelper.instance().deleteTask(Long.parseLong(info.getTaskId()), info.getFilePath());
                    if (info.getFilePath()==null){
                        downingTaskDao.delete(info.getId());
                        return;
                    }
                    File file = new File(info.getFilePath());//删除成功或失败
                    // The return value of delete() is ignored; the second exists() check decides
                    // which message is shown.
                    if (file.exists()) file.delete();
                    if (file.exists()){
                        Toast.makeText(getActivity(), "删除失败,请手动前往下载目录删除哦~", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getActivity(), "删除成功~", Toast.LENGTH_SHORT).show();
                    }
                }
                // Both deletion branches end by sending the "UPDATE_MEMERY_SIZE" action before
                // closing the dialog.
                BroadCastUtils.sendIntentBroadCask(getActivity(),new Intent(), "UPDATE_MEMERY_SIZE");
                dialog.dismiss();
            }
        });
        // Removes only the database record: m3u8 tasks are stopped, but the XL engine is not
        // called here and files remain on disk.
        dialog.findViewById(R.id.deleteTask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (downingTaskDao==null)
                    downingTaskDao=DowningTaskDao.getInstance(getActivity());
                downingTaskDao.delete(info.getId());
                if (info.getTaskUrl().contains(".m3u8")){
                    M3U8DownloadTaskHelper.instance().stopTask(info.getTaskId());
                }
                Toast.makeText(getActivity(), "已删除", Toast.LENGTH_SHORT).show();
                BroadCastUtils.sendIntentBroadCask(getActivity(),new Intent(), "UPDATE_MEMERY_SIZE");
                // The dialog is dismissed only when the adapter exists.
                if (adapter!=null){
                    adapter.deleteItem(info.getId());
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    @Override
    public void onResume() {
        super.onResume();
        initData();
    }
    public void setPresenter(DownLoadPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The passed list is ignored; data is always reloaded from the DAO.
     */
    public void FlushData(List<DowningTaskInfo> infos){
        forLisDownDate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    /**
     * Updates each stored task from its engine and counts running tasks in currDown. Rows are
     * removed with list.remove(i--) so the index stays on the next unvisited row.
     */
    private void forLisDownDate(){
        if (downingTaskDao==null)
            downingTaskDao=DowningTaskDao.getInstance(TaskLibHelper.getContexts());
        List<DowningTaskInfo> list=downingTaskDao.queryAll();
        if (list==null||list.size()==0){
            return;
        }
        int currDown=0;
        for (int i = 0; i <list.size() ; i++) {
            // Rows with no URL are dropped from both the DAO and the working list.
            if (list.get(i).getTaskUrl()==null){//如果任务地址为空直接删除
                downingTaskDao.delete(list.get(i).getId());
                list.remove(i--);
                continue;
            }
            if (list.get(i).getStatu()==1&&list.get(i).getTaskUrl().contains(".m3u8")){
                String taskId=list.get(i).getTaskId();
                M3u8FileInfo m3u8FileInfo= M3U8DownloadTaskHelper.instance().getTaskInfo(taskId);
                // With no engine entry, the task is saved as status 0, which makes it a candidate
                // for startNextPro at the end of this same pass.
                if (m3u8FileInfo==null){
                    list.get(i).setStatu(0);
                    downingTaskDao.updata(list.get(i));
                    continue;
                }else {
                    // m3u8 tasks with a live engine entry are counted in currDown; XL tasks are
                    // counted below while the engine reports them running.
                    currDown++;//记录下载个数
                }
                // m3u8 progress is counted in segments, not bytes: 40 of 120 segments stores total
                // "120" and received "40".
                list.get(i).setTotalSize(String.valueOf(m3u8FileInfo.getTotalTs()));
                list.get(i).setReceiveSize(String.valueOf(m3u8FileInfo.getCurTs()));
                list.get(i).setSpeed(m3u8FileInfo.getSpeed());
                downingTaskDao.updata(list.get(i));
                // Finished when the total is known and reached, e.g. 120 of 120; the decrement
                // undoes the earlier count, so a finished task leaves no running slot taken.
                if (m3u8FileInfo.getTotalTs()!=0&&m3u8FileInfo.getTotalTs()<=m3u8FileInfo.getCurTs()){//下载完成
                    currDown--;
                    synchronized (DownloadMainActivity.class) {
                        // The task is cleared from the engine before its record moves to
                        // DoneTaskDao and leaves DowningTaskDao.
                        M3U8DownloadTaskHelper.instance().clearTask(m3u8FileInfo.getTaskid());
                        DoneTaskInfo taskInfo=new DoneTaskInfo();
                        taskInfo.setPostImgUrl(list.get(i).getPostImgUrl());
                        taskInfo.setTaskUrl(list.get(i).getTaskUrl());
                        taskInfo.setReceiveSize(String.valueOf(m3u8FileInfo.getCurTs()));
                        taskInfo.setTotalSize(String.valueOf(m3u8FileInfo.getTotalTs()));
                        taskInfo.setLocalPath(list.get(i).getLocalPath());
                        taskInfo.setFilePath(list.get(i).getFilePath());
                        taskInfo.setTitle(list.get(i).getTitle());
                        taskInfo.setTaskId(list.get(i).getTaskId());
                        taskInfo.setUrlMd5(list.get(i).getUrlMd5());
                        if (doneTaskDao==null)
                            doneTaskDao=DoneTaskDao.getInstance(TaskLibHelper.getContexts());
                        doneTaskDao.add(taskInfo);
                        downingTaskDao.delete(list.get(i).getId());
                        //发送广播
                        Intent intent=new Intent();
                        // The completion broadcast "TASK_COMMPLETE" carries the row id and title.
                        intent.putExtra("TASK_ID_KEY",list.get(i).getId());
                        intent.putExtra("PLAY_TITLE_KEY",list.get(i).getTitle());
                        BroadCastUtils.sendIntentBroadCask(TaskLibHelper.getContexts(),intent,
                                "TASK_COMMPLETE");
                        try {
                            Uri uri = Uri
                                    .parse("file://" + list.get(i).getLocalPath() + "/" + list.get(i).getTitle());
                            Intent recever = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            recever.setData(uri);
                            BroadCastUtils.sendIntentBroadCask(TaskLibHelper.getContexts(),recever,
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        } catch (Exception e ) {
                            e.printStackTrace();
                        }
                        // Removed only after the broadcasts, because they still read list.get(i).
                        list.remove(i--);
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(TaskLibHelper.getContexts(), notification);
                        if (r!=null) r.play();
                    }
                }
            }else if (!list.get(i).getTaskUrl().endsWith(".m3u8")&&list.get(i).getStatu()==1){
                // A running non-m3u8 row without a task id cannot be queried in the engine, so it
                // is deleted.
                if (list.get(i).getTaskId()==null){//TaskId为空
                    downingTaskDao.delete(list.get(i).getId());
                    list.remove(i--);
                    continue;
                }
                XLTaskInfo xlTaskInfo= XLTaskHelper.instance().getTaskInfo(Long.parseLong(list.get(i).getTaskId()));
                list.get(i).setTotalSize(String.valueOf(xlTaskInfo.mFileSize));
                // The stored status is overwritten by the engine's status, so currDown counts the
                // task only if the engine reports 1.
                list.get(i).setStatu(xlTaskInfo.mTaskStatus);
                list.get(i).setReceiveSize(String.valueOf(xlTaskInfo.mDownloadSize));
                list.get(i).setSpeed(FileUtils.FormetFileSize(xlTaskInfo.mDownloadSpeed,3));
                downingTaskDao.updata(list.get(i));
                if (list.get(i).getStatu()==1)
                    currDown++;//记录下载个数
                // Complete when both sizes are nonzero and the file size equals the received size
                // just written from mDownloadSize, e.g. 52428800 against "52428800".
                if (xlTaskInfo.mDownloadSize!=0){
                    if (xlTaskInfo.mFileSize!=0) {
                        if (xlTaskInfo.mFileSize== Long.parseLong(list.get(i).getReceiveSize())){//下载完成
                            if (list.get(i).getStatu()==1)
                                currDown--;
                            synchronized (DownloadingTaskFragment.class) {
                                // Torrent tasks are removed from the engine on completion, and
                                // startMagNetNextPro may start a waiting torrent task.
                                if (list.get(i).getTorrentPath()!=null&&list.get(i).getTorrentPath().endsWith(".torrent")){
                                    XLTaskHelper.instance().removeTask(Long.parseLong(list.get(i).getTaskId()));
                                    startMagNetNextPro();
                                }
                                DoneTaskInfo taskInfo=new DoneTaskInfo();
                                taskInfo.setPostImgUrl(list.get(i).getPostImgUrl());
                                taskInfo.setTaskUrl(list.get(i).getTaskUrl());
                                taskInfo.setReceiveSize(String.valueOf(xlTaskInfo.mFileSize));
                                taskInfo.setTotalSize(String.valueOf(xlTaskInfo.mDownloadSize));
                                taskInfo.setLocalPath(list.get(i).getLocalPath());
                                taskInfo.setFilePath(list.get(i).getFilePath());
                                taskInfo.setTitle(list.get(i).getTitle());
                                taskInfo.setTaskId(list.get(i).getTaskId());
                                taskInfo.setUrlMd5(list.get(i).getUrlMd5());
                                DoneTaskDao.getInstance(TaskLibHelper.getContexts()).add(taskInfo);
                                downingTaskDao.delete(list.get(i).getId());
                                //发送广播
                                Intent intent=new Intent();
                                intent.putExtra("TASK_ID_KEY",list.get(i).getId());
                                intent.putExtra("PLAY_TITLE_KEY",list.get(i).getTitle());
                                BroadCastUtils.sendIntentBroadCask(TaskLibHelper.getContexts(),intent,"TASK_COMMPLETE");
                                try {
                                    Uri uri = Uri
                                            .parse("file://" + list.get(i).getLocalPath() + "/" + list.get(i).getTitle());
                                    Intent recever = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    recever.setData(uri);
                                    BroadCastUtils.sendIntentBroadCask(TaskLibHelper.getContexts(),recever,
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                } catch (Exception e ) {
                                    e.printStackTrace();
                                }
                                list.remove(i--);
                                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                                Ringtone r = RingtoneManager.getRingtone(TaskLibHelper.getContexts(), notification);
                                if (r!=null) r.play();
                            }
                        }
                    }
                }
            }
            // The adapter is refreshed from the working list after every row, so removals show as
            // the loop goes.
            if (adapter!=null&&list!=null)
                adapter.setTaskData(list);
        }
        // Keeps up to three tasks running: with currDown 1, startNextPro(2) starts two status-0
        // rows, and its fresh DAO list replaces the adapter data.
        if (currDown<3) {//status==1正在下载
            if (adapter != null) {
                adapter.setTaskData(startNextPro(3 - currDown));
            }
        }
    }

    /**
     * 开启下一个下载任务
     */
    private List<DowningTaskInfo> startNextPro(int count) {
        // Walks the DAO rows in query order, saves each status-0 row as 1 and restarts it,
        // stopping once count rows are started. It returns the whole list, untouched rows
        // included.
        List<DowningTaskInfo> list=downingTaskDao.queryAll();
        int num=0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getStatu()==0){
                list.get(i).setStatu(1);
                downingTaskDao.updata(list.get(i));
                if (presenter!=null)
                    presenter.restartNormalTask(list.get(i));
                if (++num>=count){
                    return list;
                }
            }

        }
        return list;
    }
    /**
     * 开启磁力下载下一个任务
     */
    private void startMagNetNextPro() {
        // Looks only at rows with a torrent path: if any has status 1, nothing starts; otherwise
        // the last status-6 row found is restarted.
        List<DowningTaskInfo> list=downingTaskDao.queryAll();
        int index=-1;
        boolean NoDown=true;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTorrentPath()!=null){
                if (list.get(i).getStatu()==1){
                    NoDown=false;//如果还有其他正在下载则退出
                    break;
                }
                if (list.get(i).getStatu()==6){//等待下载
                    // index is overwritten on each match, so the last waiting row in query order
                    // wins.
                    index=i;
                }
            }
        }
        if (index!=-1&&NoDown){//取出一个到重新下载
            if (presenter!=null)
                presenter.restartNormalTask(list.get(index));
        }
    }
}
