package com.sx.sxmvapp.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sx.comon.util.OkhttpGetUtil;
import com.sx.comon.util.Params;
import com.sx.sxmvapp.Adapter.LiveAdapter;
import com.sx.sxmvapp.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Paged live list. Page 1 builds the adapter; later pages append into the same LiveBeaInfo and
 * refresh the list.
 */
public class LiveActivity extends AppCompatActivity {
    private TextView titleTv;
    private XRecyclerView rvLiveList;
    private LinearLayout llroot;
    private OkhttpGetUtil okget=new OkhttpGetUtil();
    private int page;
    private LiveAdapter livadapter;
    private LiveBeaInfo liveinfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        intView();
        getData(1);
    }
    private void intView() {
        page=1;
        titleTv =  findViewById(R.id.liveTitle);
        llroot=findViewById(R.id.ll_liveroot);
        titleTv.setText("列表加载中...请稍后.....");
        rvLiveList =  findViewById(R.id.rv_live_list);
        rvLiveList.getDefaultFootView().setLoadingHint("正在加载请稍后");
        rvLiveList.getDefaultFootView().setNoMoreHint("已经到底了");
        rvLiveList.setLimitNumberToCallLoadMore(2);
        rvLiveList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh fetches nothing; it only clears the indicator after 2 seconds.
                rvLiveList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rvLiveList.refreshComplete();
                    }
                },2000);
            }

            @Override
            public void onLoadMore() {
               // The page number is incremented before the fetch, so the first load-more asks for
               // page 2.
               getData(++page);
            }
        });
        if(Params.isNight){
            llroot.setBackground(getResources().getDrawable(R.drawable.back_isnight_down));
        }

    }
    /**
     * Created on the main thread, so messages are handled there. what=1 means the first page is
     * ready or failed; what=2 means a later page came (obj its rows, appended here) or failed.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what){
                case 1:
                    // If the first page is empty, the title keeps its loading text and no adapter
                    // is set; if it failed or has no list, the title says so.
                    if(liveinfo!=null&&liveinfo.getData()!=null&&liveinfo.getData().size()>0){
                        loadData();
                    }else if(liveinfo==null||liveinfo.getData()==null){
                        titleTv.setText("列表加载失败");
                    }
                    break;
                case 2:
                    // A failed later page brings no rows and is asked for again by the next load more.
                    if(msg.obj!=null)liveinfo.getData().addAll((List<LiveBeaInfo.DataBean>) msg.obj);
                    else page--;
                    loadMore();
                    break;
            }
        }
    };
    private void getData(final int pag){
        new Thread() {
            @Override
            public void run() {
                try {
                    // The page number is appended to LIVEURL. For example, page 3 requests LIVEURL
                    // + "3".
                    String url= Params.LIVEURL+pag;
                    byte[] bytes =okget.Okget(url);
                    String re = new String(bytes, StandardCharsets.UTF_8);
                    Gson gson = new Gson();
                    final LiveBeaInfo info = gson.fromJson(re, LiveBeaInfo.class);
                    Message message=new Message();
                    // Page 1 replaces the whole model. Later pages are added, on the main thread, into
                    // the object the adapter was given, so notifying is enough to show them.
                    if(pag==1){
                        liveinfo=info;
                        message.what=1;
                    }else{
                      message.obj=new ArrayList<>(info.getData());
                      message.what=2;
                    }
                    // UI work is handed to the handler because this runs on a background thread.
                    handler.sendMessage(message);
                } catch (Exception e) {
                    // A failed page still ends the loading title or footer.
                    handler.sendEmptyMessage(pag==1?1:2);
                }
            }
        }.start();
    }

    private void loadData() {
        titleTv.setText("直播列表");
        livadapter=new LiveAdapter(this,liveinfo);
        rvLiveList.setLayoutManager(new LinearLayoutManager(this));
        rvLiveList.setAdapter(livadapter);
    }

    private void loadMore() {
        // The adapter is null until a non-empty first page arrives. The footer is reset either
        // way.
        if(livadapter!=null)
            livadapter.notifyDataSetChanged();
        rvLiveList.loadMoreComplete();
    }



}
