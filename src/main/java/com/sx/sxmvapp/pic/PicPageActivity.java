/*
 * Shows a swipeable gallery of pictures, either remote URLs tied to a post id or local file paths,
 * and for remote pictures lets the user like, comment, read comments, favorite or download the
 * visible one. Network, database and file work run on plain background threads that report back
 * through the handler's message codes (8 counts, 5 like, 6 save finished, 7 favorite state, 3
 * comment sent, 2 login needed), and only the handler touches the views. The page listener keeps
 * nowUrlsPoint and nowitemmd5 pointing at the visible picture, and the favorite lookup, download
 * and save code all read those two fields. Four PhotoViews are recycled across every page of the
 * pager.
 */
package com.sx.sxmvapp.pic;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.sx.comon.util.MD5Utils;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.db.PicfavoDao;
import com.sx.downlib.domain.PicFavoInfo;
import com.sx.downlib.utils.FileUtils;
import com.sx.sxmvapp.Adapter.DialogGbookAdapter;
import com.sx.sxmvapp.R;
import com.sx.sxmvapp.util.DownPicOkhttp;
import com.sx.sxmvapp.util.RegUser;
import com.sx.sxmvapp.view.DanMaKuSendDialog;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PicPageActivity extends AppCompatActivity implements View.OnClickListener, RegUser.OnItemClickListener {
    private ViewPager mViewpage;
    /**
     * Sent as the Referer header on every remote image request; read from the PICREF extra in
     * intData.
     */
    private String picRef = "";
    private TextView picNumView;
    /**
     * Pages of the gallery, one per "#"-separated entry; for example "a.jpg#b.jpg" gives two
     * pages.
     */
    private String[] picurls;
    private String pid;
    private String PicRef;
    private OkhttpGetUtil okget = new OkhttpGetUtil();
    /**
     * Comment, favorite and like counts from the server; after the user's own action the labels
     * show these plus one, while the fields themselves are never changed.
     */
    private int plnum = 0;
    private int favnum = 0;
    private int zannum = 0;
    /**
     * Lookup key of the visible picture: the MD5 of its URL, with ".gif" appended for gif URLs;
     * stored as picname in the favorites table.
     */
    private String nowitemmd5;
    private int nowUrlsPoint = 0;
    private boolean iszan;
    /**
     * Set once a comment has been posted, so the compose button refuses a second comment in this
     * activity.
     */
    private boolean ispinlun;
    private ImageView tvDianZan;
    private TextView plNumView;
    private TextView tvFavoView;
    private TextView tvZanView;
    private DanMaKuSendDialog mDialog;
    private ImageView tvShoucang;
    private BottomSheetDialog mbottomSheet;
    private LinearLayout linearLayout;
    private ImageView tvDown;
    private DanmuBean mdanmu;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread; the worker threads only build and send messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    // Counts stay at 0 when the server response lacked the "danmubea" marker.
                    plNumView.setText("" + plnum);
                    tvFavoView.setText("" + favnum);
                    tvZanView.setText("" + zannum);
                    break;
                case 5:
                    // Shows the fetched count plus one instead of incrementing zannum, so a second
                    // like shows the same number.
                    tvZanView.setText("" + (zannum + 1));
                    iszan = true;
                    tvDianZan.setImageResource(R.drawable.pic_zan);
                    ToastUtil.show(PicPageActivity.this, "点赞应该成功啦Y(^_^)Y");
                    break;
                case 6:
                    // Every toFavoOrDown run ends here, whatever the outcome, including "already
                    // done" and failures; only a save that succeeded (arg1 1) reports zan=1 to the
                    // server.
                    mFavoOrDownDig.dismiss();
                    ToastUtil.show(PicPageActivity.this, msg.obj.toString());
                    if (msg.arg1 == 1) dianZan(1);
                    break;
                case 7: //判断收藏
                    // arg1 1 and 2 come from the local favorites lookup; arg1 3 comes from
                    // dianZan(1) after the server accepted the report, and bumps the shown
                    // favorite count.
                    switch (msg.arg1) {
                        case 1:
                            tvShoucang.setImageResource(R.drawable.pic_collect);
                            break;
                        case 2:
                            tvShoucang.setImageResource(R.drawable.pic_uncollect);
                            break;
                        case 3:
                            tvFavoView.setText((1 + favnum) + "");
                            tvShoucang.setImageResource(R.drawable.pic_collect);
                            break;
                    }
                    break;
                case 3:
                    // Shows plnum plus one; the comment dialog is closed only on success, since a
                    // failed post sends no message.
                    plNumView.setText("" + (plnum + 1));
                    mDialog.dimss();
                    ispinlun = true;
                    break;
                case 2:
                    // Reached when no user name is known; opens registration or login with this
                    // activity as the RegUser listener.
                    ToastUtil.show(PicPageActivity.this, "登录/注册后即可评论啦Y(^_^)Y");
                    RegUser regUser = new RegUser();
                    regUser.setOnItemclickListenr(PicPageActivity.this);
                    regUser.userreg(PicPageActivity.this, true, Params.isYS, false);
                    break;
            }
        }
    };
    /**
     * Pool of at most four views shared by all pages; MyAdapter picks one by position % 4.
     */
    private List<PhotoView> mViews = new ArrayList<>();
    DanMaKuSendDialog.OnClickListener DigonClickListener = new DanMaKuSendDialog.OnClickListener() {
        @Override
        public void onPutDanmu(String content) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        Message message = new Message();
                        // A null Params.USERNAME means not logged in, so message 2 asks for login
                        // instead of posting.
                        if (Params.USERNAME == null) {
                            message.what = 2;
                        } else {
                            okget = new OkhttpGetUtil();
                            // The user name and text are URL-encoded; pid is appended as it is.
                            okget.Okget(Params.GBOOKADDURL + "?uname=" + URLEncoder.encode(Params.USERNAME) + "&pid=" + pid + "&coment=" + URLEncoder.encode(content));
                            message.what = 3;
                        }

                        handler.sendMessage(message);
                    } catch (Exception e) {
                    }


                }
            }.start();
        }
    };
    /**
     * Shown by toFavoOrDown and dismissed only by handler case 6.
     */
    private static ProgressDialog mFavoOrDownDig;
    /**
     * Tracks whether the page counter is shown; each photo tap flips it.
     */
    private boolean isVisi = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_page);
        //获取PID，与 PICREF 引用不要弄反了
        pid = getIntent().getStringExtra("PID");
        PicRef = getIntent().getStringExtra("PICREF");
        intVi();
        // Without PID, pages come from local paths in FILEPATH and no server lookup is made; the
        // bar of counts, favorite and download, which need the server, is hidden.
        if (pid == null) {
            // FILEPATH holds "#"-separated local paths, loaded by Glide without a Referer header.
            picurls = getIntent().getStringExtra("FILEPATH").split("#");
            linearLayout.setVisibility(View.GONE);
            addviewpic();
        } else {
            intData();
        }

    }

    private void intVi() {
        picNumView = findViewById(R.id.tv_picNum);
        plNumView = findViewById(R.id.pinglunNum);
        tvFavoView = findViewById(R.id.shoucangNum);
        tvZanView = findViewById(R.id.dianzanNum);
        tvDianZan = findViewById(R.id.dianzan);
        tvShoucang = findViewById(R.id.shoucang);
        tvDown = findViewById(R.id.pic_down);
        linearLayout = findViewById(R.id.dibu);
        mViewpage = findViewById(R.id.vp_main_viewpager);

    }

    private void intData() {
        // PICURLS holds "#"-separated remote URLs for this post.
        picurls = getIntent().getStringExtra("PICURLS").split("#");
        picRef = getIntent().getStringExtra("PICREF");

        addviewpic();

        //获取弹幕数量，赞数量和收藏数量 的开始
        new Thread() {
            @Override
            public void run() {
                try {
                    // The body is parsed only if it contains "danmubea"; otherwise counts stay 0
                    // and mdanmu stays null, so the comment sheet will not open. Any exception,
                    // such as a malformed count, skips message 8 entirely.
                    byte[] bytes = okget.Okget(Params.GBBOOKURL + pid);
                    String gbookbean = new String(bytes, StandardCharsets.UTF_8);

                    if (gbookbean.contains("danmubea")) {
                        Gson gson = new Gson();
                        mdanmu = gson.fromJson(gbookbean, DanmuBean.class);
                        plnum = Integer.parseInt(mdanmu.getPnum());
                        favnum = Integer.parseInt(mdanmu.getFnum());
                        zannum = Integer.parseInt(mdanmu.getZnum());

                    }


                    Message message = new Message();
                    message.what = 8;
                    handler.sendMessage(message);


                } catch (Exception e) {

                }
            }
        }.start();
        //获取弹幕与赞的 结束

    }

    private void addviewpic() {

        // Pool size matches the % 4 in MyAdapter; a three-picture gallery creates only three
        // views.
        int viewCount = 4;
        if (picurls.length < 4) {
            viewCount = picurls.length;
        }

        for (int i = 0; i < viewCount; i++) {
            GlideUrl glideUrl = new GlideUrl(picurls[i], new LazyHeaders.Builder()
                    .addHeader("Referer", picRef)
                    .build());

            PhotoView photoView = new PhotoView(this);

            // Initial load into the pooled view; instantiateItem loads again for whichever
            // position the view is used by.
            Glide.with(PicPageActivity.this).load(pid == null ? picurls[i] : glideUrl).fitCenter().into(photoView);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                }
            });


            mViews.add(photoView);
        }
        final int picNum = picurls.length;
        picNumView.setText("1/" + picNum);
        mViewpage.setAdapter(new MyAdapter());

        mViewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // True when the last scroll gesture reached SETTLING, meaning the pager actually moved
            // to a new page.
            private boolean flag;
            private int point;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Kept for the idle check, which needs to know whether the last page is showing.
                point = position;
                int current = position + 1;
                if (current == picNum) {
                    picNumView.setText(picNum + "/" + picNum);
                } else {
                    picNumView.setText(current + "/" + picNum);
                }

                // Must be updated before selecetisFavOrZan, which keys the lookup on this index.
                nowUrlsPoint = position;
                //马上判断是否收藏了
                selecetisFavOrZan();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Closing on a swipe past the end: on the last page a drag that cannot move
                    // goes DRAGGING then IDLE without SETTLING, leaving flag false, so the
                    // activity finishes. Arriving at the last page passes through SETTLING, so it
                    // does not close. With one picture, point 0 already matches, so any drag
                    // closes it.
                    case ViewPager.SCROLL_STATE_IDLE:
                        if ((picNum) == (point + 1)) {
                            if (!flag) { // 已经在最后一个位置了，再向右滑动，就进入这个判断，但是第一次进入不算，需要向右滑动才算//此处我 进行判断 是否向右滑动了
                                finish();
                            }
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        flag = false;
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        flag = true;
                        break;
                }
            }
        });

        // Computes nowitemmd5 for page 0 before any favorite or download click can read it.
        selecetisFavOrZan();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dianzan:
                dianZan(0);
                break;
            case R.id.pinglun:
                showBottomSheetDialog();
                break;
            // Opens the comment composer, whose send callback is DigonClickListener; blocked after
            // a successful post.
            case R.id.liuyanA:
                if (ispinlun) {
                    ToastUtil.show(PicPageActivity.this, "已发送过，或未获取到UID(;¬_¬)");
                    return;
                }
                mDialog = new DanMaKuSendDialog(this, true);
                mDialog.setOnClickListener(DigonClickListener);
                mDialog.show();

                break;
            case R.id.gb_close:
                mbottomSheet.dismiss();
                break;
            case R.id.shoucang:
                // 开启新线程 进行判断是否已收藏了 ，在正常操作下不点收藏按钮的话，就 不显示正在保存中
                toFavoOrDown(true);

                break;
            case R.id.pic_down:
                toFavoOrDown(false);
                break;
        }
    }

    private void selecetisFavOrZan() {
        // Both the lookup and the save use this key, so a picture saved once is recognized again
        // from any gallery showing the same URL.
        nowitemmd5 = MD5Utils.stringToMD5(picurls[nowUrlsPoint]);
        if (picurls[nowUrlsPoint].endsWith(".gif") || picurls[nowUrlsPoint].endsWith(".GIF")) {
            nowitemmd5 = nowitemmd5 + ".gif";
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Database query kept off the main thread; null or empty results both count as not
                // saved.
                PicfavoDao dao = PicfavoDao.getInstance(PicPageActivity.this);

                List<PicFavoInfo> info = dao.queryForFeilds("picname", nowitemmd5);

                Message message = new Message();
                message.what = 7;
                if (info != null && info.size() > 0) {
                    message.arg1 = 1;
                } else {
                    message.arg1 = 2;
                }

                handler.sendMessage(message);


            }
        }).start();

    }

    //下载文件的操作
    private void toFavoOrDown(boolean IsFavo) {
        // The dialog blocks interaction until handler case 6 dismisses it.
        if (IsFavo) {
            mFavoOrDownDig = ProgressDialog.show(this, "收藏夹:", "图片正在保存中，请稍等...", true);
        } else {
            mFavoOrDownDig = ProgressDialog.show(this, "下载器:", "图片正在下载中，请稍等...", true);
        }


        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 6;

                // mFilename appends the file suffix only to its own parameter, so the field keeps
                // the bare key and the row stored below matches later lookups.
                final String path = mFilename(nowitemmd5, IsFavo);
                File file = new File(path);
                // An existing file counts as already done: nothing is downloaded, no row is added
                // and arg1 stays 0, so no favorite is reported.
                if (!file.exists()) { // 不存在,继续执行下载操作 ，否则不执行
                    DownPicOkhttp down = new DownPicOkhttp();
                    // Reset first so the poll below cannot see a finished flag from an earlier
                    // use.
                    down.setIsok(false);
                    down.picDown(PicPageActivity.this, picurls[nowUrlsPoint], path, IsFavo);
                    int i = 0;
                    // Checks the finished flag once per second; with Params.OUTTIME of 10 it gives
                    // up after the tenth check.
                    while (!down.getIsok()) { //not true
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {

                        }
                        i++;
                        if (i == Params.OUTTIME) break;
                    }
                    // A successful download is recorded the same way as a favorite, and case 6
                    // then calls dianZan(1), which ends in message 7 arg1 3 and lights the
                    // favorite icon too.
                    if (down.getIsok()) {
                        message.obj = "成功!";
                        message.arg1 = 1;
                        PicfavoDao dao = PicfavoDao.getInstance(PicPageActivity.this);
                        PicFavoInfo info = new PicFavoInfo();
                        info.setPicname(nowitemmd5);
                        info.setPid(pid);
                        info.setPicpath(path);
                        dao.add(info);
                    } else {
                        message.obj = "失败!";
                    }

                } else {
                    message.obj = "操作过哦!如果要删除,请在用户中心长按图片删除";
                }

                handler.sendMessage(message);

            }
        }).start();
    }

    /**
     * Builds the target path under the base folder: "favor" with a ".favor" suffix for favorites,
     * "down" with ".jpg" for downloads; gif keys keep ".gif". For example a key "k" saved as a
     * favorite gives base/favor/k.favor.
     */
    private String mFilename(String nowitemmd5, boolean isFavo) {

        String target;
        // mkdir creates only the last folder level, so this needs the base path's parent to exist.
        File toDir = new File(Params.getBasePath(PicPageActivity.this, 0));
        if (!toDir.exists()) {
            toDir.mkdir();
        }

        File file;
        if (isFavo) {

            if (!nowitemmd5.endsWith(".gif")) {
                nowitemmd5 = nowitemmd5 + ".favor";
            }
            file = new File(Params.getBasePath(PicPageActivity.this, 0));
            target = Params.getBasePath(PicPageActivity.this, 0) + File.separator + "favor" + File.separator + nowitemmd5;

            try {
                FileUtils.isExistDir(Params.getBasePath(PicPageActivity.this, 0) + File.separator + "favor");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {

            if (!nowitemmd5.endsWith(".gif")) {
                nowitemmd5 = nowitemmd5 + ".jpg";
            }
            file = new File(Params.getBasePath(PicPageActivity.this, 0), "down");
            target = Params.getBasePath(PicPageActivity.this, 0) + File.separator + "down" + File.separator + nowitemmd5;

            try {
                FileUtils.isExistDir(Params.getBasePath(PicPageActivity.this, 0) + File.separator + "down");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // For favorites this is the base folder again; for downloads it is base/down.
        if (!file.exists()) {
            file.mkdir();
        }

        return target;
    }

    private void dianZan(int iszanOrshouzang) {
        new Thread() {
            @Override
            public void run() {

                try {
                    // Reports to the server before the UI is told; an exception posts no message,
                    // so the labels are left unchanged.
                    okget.Okget(Params.GBZANORFAV + "?pid=" + pid + "&zan=" + iszanOrshouzang);
                    Message message = new Message();
                    if (iszanOrshouzang == 0) { //0 是赞，1 是 收藏
                        message.what = 5;
                    } else {
                        message.arg1 = 3;
                        message.what = 7;
                    }
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.start();
    }

    private void showBottomSheetDialog() {
        // Nothing to show until intData has parsed a response with a comment list.
        if (mdanmu == null) return;
        if (mdanmu.getDanmubea() == null) return;
        // Built once and reused, so the count and list reflect the state at the first opening, not
        // comments posted later.
        if (mbottomSheet == null) {
            mbottomSheet = new BottomSheetDialog(this);

            View view = LayoutInflater.from(this).inflate(R.layout.gbook_layout, null);
            RelativeLayout relativeLayout = view.findViewById(R.id.rl_cent_showgb);
            ImageView mclose = view.findViewById(R.id.gb_close);
            mclose.setOnClickListener(this::onClick);
            if (Params.isNight)
                relativeLayout.setBackground(getResources().getDrawable(R.drawable.brow_nigth_menu));
            TextView pinlun_Num = view.findViewById(R.id.pinlun_Num);
            pinlun_Num.setText("共" + plnum + "条");

            handleList(view);

            mbottomSheet.setContentView(view);
            // Makes the sheet container transparent so the inflated layout's own background,
            // including the night drawable, shows through.
            mbottomSheet.getWindow().findViewById(R.id.design_bottom_sheet).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mbottomSheet.show();

    }

    private void handleList(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.gbook_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The current user name goes to the adapter along with the comment list from mdanmu.
        DialogGbookAdapter adapter = new DialogGbookAdapter(mdanmu.getDanmubea(), Params.USERNAME);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void cleck(boolean isClick, int index) {

    }

    @Override
    public void exit(boolean isexit) {
        ToastUtil.show(this, "已取消");
    }

    @Override
    public void regAndlogin(boolean isreg, boolean isLogin, boolean isAnmo) {

        RegUser regUser = new RegUser();
        regUser.setOnItemclickListenr(this);
        regUser.userreg(this, isreg, isLogin, isAnmo);

    }

    class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // All pictures count as pages, even though only four views exist.
            return picurls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // 将当前的position添加到container中
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Maps a page to a pooled view: with six pictures, page 5 uses view 1. This holds only
            // while the pager never holds two pages with the same remainder at once, which the
            // default of one page kept on each side ensures.
            int index = position % 4;
            String posurl = picurls[position];

            PhotoView pho = mViews.get(index);

            GlideUrl glideUrl = new GlideUrl(posurl, new LazyHeaders.Builder()
                    .addHeader("Referer", picRef)
                    .build());

            Glide.with(PicPageActivity.this).load(pid == null ? posurl : glideUrl).fitCenter().into(pho);

            // Tapping a photo hides or shows the page counter.
            pho.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView view, float x, float y) {
                    if (!isVisi) {
                        isVisi = true;
                        picNumView.setVisibility(View.VISIBLE);
                    } else {
                        isVisi = false;
                        picNumView.setVisibility(View.INVISIBLE);
                    }
                }
            });
            container.addView(pho);
            return pho;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Uses the same mapping as instantiateItem, so it removes the view that position
            // added.
            int index = position % 4;
            container.removeView(mViews.get(index));

        }
    }
}
