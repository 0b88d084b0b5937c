/*
 * Shows a paged, scrolling list of pictures fetched as JSON from Params.PicUrl and filtered by a
 * type picked from a menu or by a search keyword. Each fetch runs getData on its own thread and
 * parses the reply with Gson into PicBeaInfo. It then hands back to the main thread: the list
 * change is posted first and a Handler message follows, so the list is updated before
 * handleMessage runs. The fields page, kewwd and nowtype hold the query now shown, and load more
 * and refresh reuse them. Jump, search, type choice and refresh reload the list with code 1, and
 * scrolling to the end appends with code 2.
 */
package com.sx.sxmvapp.pic;

import android.animation.Animator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.sxmvapp.Adapter.PicMenuAdpater;
import com.sx.sxmvapp.Adapter.PicassoAdapter;
import com.sx.sxmvapp.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import per.goweii.anylayer.Alignment;
import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

/**
 * Implements PicMenuAdpater.onClickItemList so that a type picked in the menu arrives in
 * onClickItem.
 */
public class PicassoActivity extends AppCompatActivity implements View.OnClickListener, PicMenuAdpater.onClickItemList {
    private OkhttpGetUtil okget = new OkhttpGetUtil();
    private PicassoAdapter picadapter;
    private LinearLayout piccentlv;
    private AnyLayer jumpanlayer;
    private AnyLayer anyLayerMenu;
    private AnyLayer serchlayer;
    private ImageView backBtn;
    private ImageView serchBtn;
    private ImageView jumPgBtn;
    private ImageView menuBtn;
    private ImageView menuRefshBtn;
    private PicMenuAdpater menuadapter;
    private XRecyclerView rvPicList;
    /**
     * Holds the accumulated results. Once set, the adapter is built on this same object, so later
     * fetches clear it and append to it in place on the main thread instead of replacing it.
     */
    private PicBeaInfo picUrlinfo;
    private int page;//页数  壁纸
    /**
     * Search keyword sent as wd on every fetch, so load more and refresh keep the search. An empty
     * value means no keyword.
     */
    private String kewwd;
    /**
     * Type now shown, sent as t. It starts empty and is set only when results for a type arrive.
     */
    private String nowtype = "";
    /**
     * Input field of the jump or search layer used most recently; both layers inflate the same
     * layout.
     */
    private EditText etKey;
    /**
     * Time in milliseconds of the last accepted refresh press. Starting at 0 lets the first press
     * through.
     */
    private long RefshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picasso);
        intVie();
        getintData();

    }


    private void intVie() {

        // Starts at 1 to match the first page that getintData fetches.
        page = 1;
        kewwd = "";
        piccentlv=findViewById(R.id.pic_centlv);
        rvPicList = findViewById(R.id.rv_pic_list);
        rvPicList.getDefaultFootView().setLoadingHint("正在加载请稍后");
        rvPicList.getDefaultFootView().setNoMoreHint("已经到底了");
        rvPicList.setLimitNumberToCallLoadMore(2);
        rvPicList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

                // Pull to refresh fetches nothing; it only ends the refresh indicator after two
                // seconds.
                rvPicList.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        rvPicList.refreshComplete();

                    }
                }, 2000);
            }

            @Override
            public void onLoadMore() {
                // Pre-increments page so that the next page is requested with code 2, which
                // appends. An empty or failed reply gives the page back in handleMessage.
                getData(nowtype, ++page, 2, kewwd);
            }

        });

        //夜晚模式
        if (Params.isNight){

            // In night mode the content area gets a night background.
            piccentlv.setBackground(getResources().getDrawable(R.drawable.back_isnight_down));
        }


        backBtn = findViewById(R.id.pic_backHome);
        jumPgBtn = findViewById(R.id.im_jumppg);
        serchBtn = findViewById(R.id.im_serchpic);
        menuBtn = findViewById(R.id.pic_imMenu);
        menuRefshBtn=findViewById(R.id.pic_refsh);

        backBtn.setOnClickListener(this);
        jumPgBtn.setOnClickListener(this);
        serchBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        menuRefshBtn.setOnClickListener(this);

    }

    /**
     * A PICDATA extra carrying a JSON reply is shown without any fetch. Without it, the first page
     * of the empty type and empty keyword is fetched.
     */
    private void getintData() {
        //界面初始
        String picDatainfo = getIntent().getStringExtra("PICDATA");
        if (picDatainfo == null) {
            getData(nowtype, 1, 1, kewwd);
        } else {
            Gson gson = new Gson();
            PicBeaInfo picBeaInfo = gson.fromJson(picDatainfo, PicBeaInfo.class);
            // An empty list in the extra only shows the toast. arg1 stays 0, so page is not
            // touched.
            if (picBeaInfo.getData().size() < 1) {

                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);

                return;
            }

            // On first entry picUrlinfo is still null, so the parsed reply becomes the list.
            if (picUrlinfo != null) {
                picUrlinfo.getData().addAll(picBeaInfo.getData());
            } else {
                picUrlinfo = picBeaInfo;
            }
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Fetches one page for type, pg and key on a new thread. loadType is 1 to replace the list and
     * 2 to append, and it comes back as the message code. For example, type "", pg 2 and key ""
     * ask for PicUrl?t=&pg=2&wd=.
     */
    private void getData(String type, int pg, int loadType, String key) {

        new Thread() {
            @Override
            public void run() {

                try {
                    String Key = "";

                    if (!TextUtils.isEmpty(key)) {
                        // Only a non-empty keyword is URL-encoded; otherwise wd is sent empty.
                        Key = URLEncoder.encode(key);
                    }

                    System.out.println("===getKey===" + Params.PicUrl + "?t=" + type + "&pg=" + pg + "&wd=" + Key);

                    byte[] bytedata = okget.Okget(Params.PicUrl + "?t=" + type + "&pg=" + pg + "&wd=" + Key);
                    // The reply bytes are read as UTF-8 JSON.
                    String infoData = new String(bytedata, StandardCharsets.UTF_8);

                    Gson gson = new Gson();
                    PicBeaInfo picBeaInfo = gson.fromJson(infoData, PicBeaInfo.class);

                    // An empty result only shows a toast (code 3) and returns before touching
                    // picUrlinfo, so whatever list is on screen stays as it is; an empty load more
                    // gives its page back (arg1 2).
                    if (picBeaInfo.getData().size() < 1) {

                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = loadType;
                        handler.sendMessage(msg);

                        return;
                    }
                    // The list is changed on the main thread, where the adapter reads it. A change
                    // of type or a reload (code 1: jump, search, type, refresh) clears the
                    // accumulated list before the new results are appended; nowtype then records
                    // the type now shown.
                    handler.post(() -> {
                        if (nowtype != type || loadType == 1) {
                            if (picUrlinfo != null) {
                                picUrlinfo.getData().clear();
                            }

                            nowtype = type;
                        }
                        if (picUrlinfo != null) {
                            picUrlinfo.getData().addAll(picBeaInfo.getData());
                        } else {
                            picUrlinfo = picBeaInfo;
                        }
                    });

                    // Sent after the post above on the same handler, so the main thread applies
                    // the list change before it handles this code.
                    Message msg = new Message();
                    msg.what = loadType;
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    // a failed fetch ends like an empty one
                    handler.sendMessage(handler.obtainMessage(3, loadType, 0));
                }
            }
        }.start();

    }

    /**
     * Builds a new adapter on picUrlinfo each time code 1 arrives with data, which also redraws a
     * list that was cleared and refilled.
     */
    private void loadData() {
        picadapter = new PicassoAdapter(this, picUrlinfo);
        rvPicList.setLayoutManager(new LinearLayoutManager(this));
        rvPicList.setAdapter(picadapter);

    }


    /**
     * Redraws the appended rows if an adapter exists yet, and always ends the footer's loading
     * state.
     */
    private void loadMore() {
        if (picadapter != null) {
            picadapter.notifyDataSetChanged();
        }
        rvPicList.loadMoreComplete();
    }

    /**
     * Runs on the main thread; the fetch threads post here so that all view work happens on the UI
     * thread. Codes: 1 first load or reload, 2 load more, 3 no data or a failed fetch (arg1 the
     * load type).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null or empty list leaves the view as it is.
                    if (picUrlinfo == null || picUrlinfo.getData().size() <= 0) {

                    } else {
                        loadData();
                    }
                    break;
                case 2:
                    loadMore();
                    break;

                case 3:
                    ToastUtil.show(PicassoActivity.this, "抱歉~暂未获取到数据");
                    // an empty or failed load more must end too, or no later list can load more,
                    // and the next one asks for the same page again
                    if (msg.arg1 == 2) page--;
                    rvPicList.loadMoreComplete();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.pic_backHome:
                finish();
                break;

            //点击跳页
            case R.id.im_jumppg:
                showJump();
                break;

            //点击搜索
            case R.id.im_serchpic:
                showSerch(v);
                break;

            //点击选择类型
            case R.id.pic_imMenu:
                showType(v);
                break;

            case R.id.pic_refsh:
                long nowtime = System.currentTimeMillis();

                // Presses less than 10 seconds apart are refused. For example, RefshTime 20000 and
                // a press at 25000 give 5000, so the press is refused.
                if (nowtime - RefshTime < 10000) {
                    ToastUtil.show(this, "不要刷新太频繁啦~");
                } else {
                    RefshTime = nowtime;
                    // Refetches the current page with code 1, so the list is replaced by that
                    // single page.
                    getData(nowtype, page, 1, kewwd);
                    ToastUtil.show(this, "已刷新");
                }
                break;

        }

    }


    //跳转
    private void showJump() {
        LayerManager.OnLayerClickListener click = new LayerManager.OnLayerClickListener() {
            @Override
            public void onClick(AnyLayer anyLayer, View v) {
                // etKey is set only once the layer has been shown below, so a click before that
                // does nothing.
                if (etKey == null) {
                    return;
                }
                try {
                    // The typed number becomes page before the fetch, so a later load more
                    // continues from it.
                    page = Integer.parseInt(etKey.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // empty or out-of-range page input
                    return;
                }
                // Code 1 makes the jumped-to page replace the list once it arrives; a page with
                // no data leaves the list as it is.
                getData(nowtype, page, 1, kewwd);
                jumpanlayer.dismiss();
            }
        };
        //设置图层
        if (jumpanlayer == null) {
            // The layer is built only on the first jump and reused after that.
            jumpanlayer = AnyLayer.with(this).contentView(R.layout.pic_sech_jump).alignment(Alignment.Direction.VERTICAL,
                    Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                    .onClick(click, R.id.seach_jump, R.id.keypage_pic)
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View target) {
                            return AnimHelper.createRightInAnim(target);
                        }

                        @Override
                        public Animator outAnim(View target) {
                            return AnimHelper.createRightOutAnim(target);
                        }
                    });

        }

        etKey = (EditText) jumpanlayer.getView(R.id.keypage_pic);
        // Restricts the field to digits each time, because the search layer uses the same layout
        // for text.
        etKey.setInputType(InputType.TYPE_CLASS_NUMBER);
        jumpanlayer.show();
    }


    //搜索
    private void showSerch(View view) {
        LayerManager.OnLayerClickListener click = new LayerManager.OnLayerClickListener() {
            @Override
            public void onClick(AnyLayer anyLayer, View v) {

                // Reads the field from this layer, because etKey may still point at the jump
                // layer's field.
                etKey = (EditText) serchlayer.getView(R.id.keypage_pic);
                if (etKey == null) {
                    return;
                }
                String key = etKey.getText().toString().trim();
                kewwd = key;
                page = 1;
                // A search drops the type. It fetches page 1 of type "" with the keyword and
                // replaces the list.
                getData("", page, 1, kewwd);
                serchlayer.dismiss();
            }
        };
        //设置图层
        if (serchlayer == null) {
            serchlayer = AnyLayer.with(this).contentView(R.layout.pic_sech_jump).alignment(Alignment.Direction.VERTICAL,
                    Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                    .onClick(click, R.id.seach_jump, R.id.keypage_pic)
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View target) {
                            return AnimHelper.createRightInAnim(target);
                        }

                        @Override
                        public Animator outAnim(View target) {
                            return AnimHelper.createRightOutAnim(target);
                        }
                    });

        }
        serchlayer.show();
    }

    //显示菜单
    private void showType(View view) {

        if (anyLayerMenu == null) {
            // Built once, anchored to the view passed on the first call.
            anyLayerMenu = AnyLayer.target(view).contentView(R.layout.pica_menu_layout).alignment(Alignment.Direction.VERTICAL,
                    Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                    .contentAnim(new LayerManager.IAnim() {
                        @Override
                        public Animator inAnim(View target) {
                            return AnimHelper.createTopInAnim(target);
                        }

                        @Override
                        public Animator outAnim(View target) {
                            return AnimHelper.createTopOutAnim(target);
                        }
                    });

        }
        anyLayerMenu.show();
        RecyclerView rvmenu = (RecyclerView) anyLayerMenu.getView(R.id.pic_menu_list);
        LinearLayoutManager mentlin = new LinearLayoutManager(this);
        mentlin.setOrientation(RecyclerView.VERTICAL);
        rvmenu.setLayoutManager(mentlin);
        // A new menu adapter is made on each show and given the current nowtype.
        menuadapter = new PicMenuAdpater(this, nowtype);

        rvmenu.setAdapter(menuadapter);
    }

    @Override
    public void onClickItem(String type) {
        // Choosing a type clears the keyword and reloads from page 1. nowtype changes only when
        // the reply arrives.
        page = 1;
        kewwd = "";
        getData(type, page, 1, kewwd);
        if (menuadapter!=null){

            menuadapter.notifyDataSetChanged();
        }
        anyLayerMenu.dismiss();
    }

}
