/*
 * Lists favourite pictures from PicfavoDao in a three-column grid, 30 per page, and on first use
 * imports picture files found on external storage into that database. onCreate sets up the list,
 * then starts a worker thread that either skips straight to loading or scans three folders and
 * adds one record per file. That thread reports to the main-thread handler with messages 1 and 2.
 * Message 2 saves the import flag to the user record and to Params.isAddfavo, so later launches
 * send message 3 and only load. A tap opens the picture in LocalPicPage, and a long press opens a
 * menu that deletes one picture or all of them, both files and database rows.
 */
package com.sx.sxmvapp.view;

import android.animation.Animator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.db.MuserDao;
import com.sx.downlib.db.PicfavoDao;
import com.sx.downlib.domain.MuserInfo;
import com.sx.downlib.domain.PicFavoInfo;
import com.sx.downlib.utils.FileUtils;
import com.sx.sxmvapp.Adapter.PicFavAdapter;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.pic.LocalPicPage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.Alignment;
import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * 图片收藏页面
 */
public class PicFavorActivity extends AppCompatActivity {
    private XRecyclerView rvPicFavList;
    private ImageView backBtn;
    /**
     * Last page requested; loadMore pre-increments it, so the first load-more asks for page 2.
     */
    private int page;
    /**
     * First page read by intData; loadMore appends later pages to this list in place.
     */
    private List<PicFavoInfo> picfavInfos;
    private PicFavAdapter adapter;
    /**
     * Delete menu from the last long press; item taps are ignored while it is showing.
     */
    private AnyLayer menuanylayer;
    /**
     * Set on the worker thread during import and again by intData; loadMore uses it, which only
     * happens after intData has filled the list.
     */
    private PicfavoDao dao;
    /**
     * The null check in case 1 creates it at most once per activity.
     */
    private ProgressDialog mInitDialog = null; //progress dialog displayed during init

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_favor);
        // The list views are set up before the import thread starts, so the handler messages find
        // them ready.
        intView();
        localBanBen();
    }

    private void localBanBen() {
        // File scanning and database inserts run off the main thread, and all UI work is handed to
        // the handler.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Once true, the folders are not scanned again, and message 3 only loads the
                    // list.
                    if (Params.isAddfavo) {
                        handler.sendEmptyMessage(3);
                    } else {
                        dao = PicfavoDao.getInstance(getApplicationContext());
                        String absolutePath = Environment.getExternalStorageDirectory().getPath() + "/shouxin/pic/";
                        ArrayList<String> photoList = new ArrayList<>();
                        FileUtils.searchFiles(absolutePath, ".favorites", false, photoList);
                        // Sent after the first scan but before any insert, so the progress dialog
                        // is up while records are added.
                        handler.sendEmptyMessage(1);
                        if (photoList.size() > 0) {
                            for (int i = 0; i < photoList.size(); i++) {
                                PicFavoInfo info = new PicFavoInfo();
                                // The name is the text between the last '/' and the last '.', e.g.
                                // .../shouxin/pic/cat.favorites gives cat.
                                info.setPicname(photoList.get(i).substring(photoList.get(i).lastIndexOf('/') + 1, photoList.get(i).lastIndexOf('.')));
                                // Imported files get an empty pid and keep their full path as
                                // picpath.
                                info.setPid("");
                                info.setPicpath(photoList.get(i));
                                dao.add(info);
                            }
                        }
                        String absolutePath2 = Environment.getExternalStorageDirectory().getPath() + "/MoviePic/favor/";
                        ArrayList<String> photoList2 = new ArrayList<>();
                        FileUtils.searchFiles(absolutePath2, ".favor", false, photoList2);
                        if (photoList2.size() > 0) {
                            for (int i = 0; i < photoList2.size(); i++) {
                                PicFavoInfo info = new PicFavoInfo();
                                info.setPicname(photoList2.get(i).substring(photoList2.get(i).lastIndexOf('/') + 1, photoList2.get(i).lastIndexOf('.')));
                                info.setPid("");
                                info.setPicpath(photoList2.get(i));
                                dao.add(info);
                            }
                        }
                        // The third folder takes plain .jpg files, which become records the same
                        // way as in the two loops above.
                        String absolutePath3 = Environment.getExternalStorageDirectory().getPath() + "/MoviePic/down/";
                        ArrayList<String> photoList3 = new ArrayList<>();
                        FileUtils.searchFiles(absolutePath3, ".jpg", false, photoList3);
                        if (photoList3.size() > 0) {
                            for (int i = 0; i < photoList3.size(); i++) {
                                PicFavoInfo info = new PicFavoInfo();
                                info.setPicname(photoList3.get(i).substring(photoList3.get(i).lastIndexOf('/') + 1, photoList3.get(i).lastIndexOf('.')));
                                info.setPid("");
                                info.setPicpath(photoList3.get(i));
                                dao.add(info);
                            }
                        }
                        // Sent only after all three folders have been imported.
                        handler.sendEmptyMessage(2);
                    }

                } catch (Exception e) {

                }
            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed on the main thread, so it handles
     * messages there; code 1 shows the import dialog, 2 marks the import finished, and 3 means
     * nothing to import.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (mInitDialog == null) {
                        mInitDialog = ProgressDialog.show(PicFavorActivity.this,
                                "初始化", "旧版本图片导入中，请稍等...", true);
                    }
                    break;
                case 2:
                    if (mInitDialog != null) {
                        mInitDialog.dismiss();
                    }
                    MuserDao muserinfodao = MuserDao.getInstance(PicFavorActivity.this);
                    // The import flag is stored on the user record with id 1 so that it survives
                    // restarts, and it is mirrored in Params.isAddfavo for this run.
                    MuserInfo info = muserinfodao.query(1);
                    info.setIsaddfavo(true);
                    muserinfodao.updata(info);
                    Params.isAddfavo = true;
                    intData(1);
                    // falls through
                case 3:
                    // Builds the first page whether or not an import has just run.
                    intData(1);
                    break;
            }
        }
    };

    private void intView() {
        page = 1;
        rvPicFavList = findViewById(R.id.rv_picfav_list);
        backBtn = findViewById(R.id.pic_FavpicBack);
        rvPicFavList.getDefaultFootView().setLoadingHint("正在加载请稍后");
        rvPicFavList.getDefaultFootView().setNoMoreHint("已经到底了");
        // Sets how close to the end of the list, in items, scrolling must get before onLoadMore is
        // called.
        rvPicFavList.setLimitNumberToCallLoadMore(2);
        rvPicFavList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh reloads nothing; it only hides the indicator after 2000 ms.
                rvPicFavList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rvPicFavList.refreshComplete();
                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                loadMore(++page);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void intData(int page) {
        // Takes the DAO here too, because on the message-3 path the import thread never set it.
        dao = PicfavoDao.getInstance(getApplicationContext());
        // The page argument is not used here; rows 0 to 29 are always read.
        picfavInfos = dao.queryLimit(0L, 30L);
        if (picfavInfos != null && picfavInfos.size() > 0) {
            // Each call replaces any earlier layout manager and adapter with a new 3-column grid
            // and a new adapter.
            rvPicFavList.setLayoutManager(new GridLayoutManager(this,3));
            adapter = new PicFavAdapter(this, picfavInfos, clickListener);
            rvPicFavList.setAdapter(adapter);
        } else {
            ToastUtil.show(this, "暂无收藏图片");
        }
    }

    private void loadMore(final int page) {
        // Page 2 reads rows 30 to 59, page 3 reads rows 60 to 89, and so on.
        List<PicFavoInfo> minfos = dao.queryLimit((page - 1) * 30, 30);
        if (minfos != null && minfos.size() > 0) {
            picfavInfos.addAll(minfos);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            rvPicFavList.loadMoreComplete();
        } else {
            // An empty page switches the footer to the no-more hint set in intView.
            rvPicFavList.setNoMore(true);
        }
    }

    PicFavAdapter.OnItemLongClickListener clickListener = new PicFavAdapter.OnItemLongClickListener() {
        @Override
        public void onItemClick(String picpath) {
            // Taps that reach a picture while the delete menu is showing are ignored.
            if (menuanylayer != null && menuanylayer.isShow()) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), LocalPicPage.class);
            // Passes the picture's file path under the key FILEPATH.
            intent.putExtra("FILEPATH", picpath);
            startActivity(intent);
        }
        @Override
        public void onItemLongClick(int pid, List<PicFavoInfo> infos,int pos,String picpath) {
            LayerManager.OnLayerClickListener click = new LayerManager.OnLayerClickListener() {
                @Override
                public void onClick(AnyLayer anyLayer, View v) {
                    switch (v.getId()){
                        case R.id.tv_deitem:
                            // Removes the database row, the list entry at pos and the file itself,
                            // so pos must still index the picture that was long-pressed.
                            dao.delete(pid);
                            infos.remove(pos);
                            File file = new File(picpath);
                            file.delete();
                            adapter.notifyDataSetChanged();
                            break;
                        case R.id.tv_deall:
                            // Deletes the files under Params base path 0, then every database row,
                            // then the in-memory list and the adapter contents.
                            File favDir = new File(Params.getBasePath(PicFavorActivity.this, 0));
                            FileUtils.delFileUnRoot(favDir);
                            dao.deleteAll();
                            infos.clear();
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(PicFavorActivity.this,"已清空所有",Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    // Closes the menu after either button has acted.
                    menuanylayer.dismiss();
                }
            };
            // A new layer is built per long press and stored in menuanylayer before show, so the
            // listener can dismiss it and onItemClick can check it.
            menuanylayer = AnyLayer.with(PicFavorActivity.this)
                    .contentView(R.layout.delet_hisorbook)
                    .alignment(Alignment.Direction.VERTICAL, Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                    .onClick(click, R.id.tv_deitem, R.id.tv_deall)
                    .contentAnim(new LayerManager.IAnim() {

                        @Override
                        public Animator inAnim(@NonNull View target) {
                            return AnimHelper.createRightInAnim(target);
                        }

                        @Override
                        public Animator outAnim(@NonNull View target) {
                            return AnimHelper.createRightOutAnim(target);
                        }
                    });
            menuanylayer.show();
        }
    };
}
