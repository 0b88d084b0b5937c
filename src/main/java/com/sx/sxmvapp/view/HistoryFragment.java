/*
 * Shows the browsing history stored by HistoryDao as a paged list of 30 rows per page, and opens
 * or deletes entries. Each onResume reloads page one and builds a fresh adapter over the infos
 * list. Scrolling near the end calls loadMore, which appends the next page to that same list and
 * refreshes it. A tap finishes the host activity and loads the URL into a browser WebView, while a
 * long press opens a menu that deletes one entry, or all of them, from both the database and the
 * adapter. Both paths share the hisanlayer field, so taps are ignored while that menu is showing.
 */
package com.sx.sxmvapp.view;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.sx.comon.util.Params;
import com.sx.comon.util.ToastUtil;
import com.sx.downlib.db.HistoryDao;
import com.sx.downlib.domain.HistoryInfo;
import com.sx.sxmvapp.Adapter.HistoryAdapter;
import com.sx.sxmvapp.MyApp;
import com.sx.sxmvapp.R;

import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.Alignment;
import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class HistoryFragment extends Fragment implements HistoryAdapter.OnItemClickListener {


    /**
     * Delete menu from the last long press; null until the first one, and checked by clicked to
     * drop taps while it is on screen.
     */
    private AnyLayer hisanlayer;
    private XRecyclerView histrv;
    private HistoryAdapter adapterh;
    private LinearLayout hislslv;
    private List<HistoryInfo> infos = new ArrayList<>();
    /**
     * Last page requested; it starts at 1 and is pre-incremented before each load-more, so the
     * first load-more asks for page 2.
     */
    private int page;
    /**
     * Held statically so that getInstance hands back the same fragment on every call once it has
     * been created.
     */
    private static HistoryFragment fragment;

    public static HistoryFragment getInstance() {
        if (fragment ==null){
            fragment = new HistoryFragment();
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout attributes from the XML are not
        // applied here.
        View hisview = inflater.inflate(R.layout.layout_history_list, null);
        initView(hisview);
        return hisview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the screen resets paging to the first 30 rows
        // and drops pages loaded earlier.
        intData(1);
    }

    private void initView(View view) {
        page =1;
        histrv= view.findViewById(R.id.rv_histoyr_list);
        hislslv = view.findViewById(R.id.hislist_lv);
        histrv.getDefaultFootView().setLoadingHint("正在加载请稍后");
        histrv.getDefaultFootView().setNoMoreHint("已经到底了");
        // Sets how close to the end of the list, in items, scrolling must get before onLoadMore is
        // called.
        histrv.setLimitNumberToCallLoadMore(2);
        histrv.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh reloads nothing; it only hides the indicator after 2000 ms.
                histrv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        histrv.refreshComplete();
                    }
                }, 2000);
            }
            @Override
            public void onLoadMore() {
                loadMore(++page);
            }
        });
        if (Params.isNight){
            hislslv.setBackgroundColor(ResourcesCompat.getColor(getResources(),R.color.black,null));
        }
    }

    private void intData(int page) {
        this.page = page;
        // Clears a no-more state left by an earlier loadMore, so the footer can load pages again
        // after the reload.
        histrv.setNoMore(false);
        HistoryDao historyDao = HistoryDao.getInstance(getActivity());
        // Reads rows 0 to 29; later pages come from loadMore at offset (page - 1) * 30.
        infos = historyDao.queryLimit(0L, 30L);
        if (infos != null && infos.size() > 0) {
            histrv.setLayoutManager(new LinearLayoutManager(MyApp.getInstance()));
            adapterh = new HistoryAdapter(infos);
            histrv.setAdapter(adapterh);
            adapterh.setOnItemclickListenr(this);
        } else {
            // On empty history no adapter is set, so an adapter from an earlier resume stays in
            // place.
            ToastUtil.show(getContext(), "暂无历史记录");
        }
    }

    private void loadMore(final int page) {
            HistoryDao historyDao = HistoryDao.getInstance(getActivity());
            // Page 2 reads rows 30 to 59, page 3 reads rows 60 to 89, and so on.
            List<HistoryInfo> infosm = historyDao.queryLimit((page - 1) * 30, 30);
            if (infosm != null && infosm.size()>0){
                // Appends to the list the adapter was built with, then tells the adapter to
                // redraw.
                infos.addAll(infosm);
                if (adapterh !=null){
                    adapterh.notifyDataSetChanged();
                }
                histrv.loadMoreComplete();
            }else {
                // An empty page switches the footer to the no-more hint; page is not rolled back.
                histrv.setNoMore(true);
            }
    }

    @Override
    public void clicked(String url) {
        // A tap that arrives while the delete menu is showing is dropped.
        if (hisanlayer !=null){
            if (hisanlayer.isShow()){
                return;
            }
        }
        // Finishes the host activity, then loads the URL into the static WebView of the browser
        // still on screen (the BT site always opens BrowserActivity, whatever Params.isTBS says).
        getActivity().finish();
        if (X5BrowserActivity.mWebView != null && X5BrowserActivity.mWebView.isAttachedToWindow()) {
            X5BrowserActivity.mWebView.loadUrl(url);
        } else {
            BrowserActivity.mWebView.loadUrl(url);
        }
    }

    @Override
    public void longclicked(int vid) {
        // vid is passed to both the DAO and the adapter, so it must identify the same row in each.
        LayerManager.OnLayerClickListener listener = new LayerManager.OnLayerClickListener() {
            @Override
            public void onClick(AnyLayer anyLayer, View v) {
                HistoryDao historyDao = HistoryDao.getInstance(getContext());
                switch (v.getId()){
                    case R.id.tv_deitem:
                        historyDao.delete(vid);
                        adapterh.deleteItem(vid);
                        Toast.makeText(getContext(),"已删除",Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.tv_deall:
                        historyDao.deleteAll();
                        adapterh.deleteAll();
                        Toast.makeText(getContext(),"已清空所有",Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Closes the menu after either button has acted.
                hisanlayer.dismiss();
            }
        };
        // A new layer is built on every long press and stored in hisanlayer before show, so the
        // listener above can dismiss it and clicked can check it.
        hisanlayer = AnyLayer.with(getActivity())
                .contentView(R.layout.delet_hisorbook)
                .alignment(Alignment.Direction.VERTICAL, Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                .onClick(listener,R.id.tv_deitem,R.id.tv_deall)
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
        hisanlayer.show();
    }
}
