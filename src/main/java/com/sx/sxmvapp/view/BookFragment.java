/*
 * Shows the saved favorites as a list. A tap finishes the host activity and loads the favorite's
 * URL into a browser's static web view, and a long press opens a popup that removes one favorite
 * or all of them. onCreateView builds the adapter from the FavorDao rows, and onResume attaches
 * that adapter and registers this fragment as its click listener. FlushData swaps in a new list,
 * but only once the adapter exists.
 */
package com.sx.sxmvapp.view;

import android.animation.Animator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sx.comon.util.Params;
import com.sx.downlib.db.FavorDao;
import com.sx.downlib.domain.FavorInfo;
import com.sx.sxmvapp.Adapter.BookAdapter;
import com.sx.sxmvapp.MyApp;
import com.sx.sxmvapp.R;

import java.util.ArrayList;
import java.util.List;

import per.goweii.anylayer.Alignment;
import per.goweii.anylayer.AnimHelper;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.LayerManager;

public class BookFragment extends Fragment implements BookAdapter.OnItemClickListener {
    private RecyclerView bookrv;
    private LinearLayout booklv;
    private List<FavorInfo> infos = new ArrayList<>();
    private BookAdapter adapter;
    private AnyLayer bkanlayer;
    private boolean iscklong;
    /**
     * Held statically, so every call to getInstance, including each BookOrHis creation, returns
     * the same fragment object.
     */
    private static BookFragment fragment;

    public static BookFragment getInstance() {
        if (fragment == null) {
            fragment = new BookFragment();
        }
        return fragment;
    }
    /**
     * Does nothing before onCreateView has created the adapter, so a list pushed earlier is
     * dropped.
     */
    public void FlushData(List<FavorInfo> favorInfos){
        if (adapter!=null){
            adapter.setTaskData(favorInfos);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params from the XML are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.layout_book_list, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume and reattaches the same adapter and listener, so calling it again
        // is harmless.
        initData();
    }

    private void initData() {
        bookrv.setAdapter(adapter);
        adapter.setOnItemclickListenr(this);
    }

    private void initView(View view) {
        booklv = view.findViewById(R.id.bklist_lv);
        bookrv = view.findViewById(R.id.rv_book_list);
        bookrv.setLayoutManager(new LinearLayoutManager(MyApp.getInstance()));
        // The adapter starts on the empty field list, and DAO rows replace it only when the query
        // returns a non-empty list.
        adapter = new BookAdapter(infos);
        List<FavorInfo> favorInfos = FavorDao.getInstance(getActivity()).queryAll();
        if (favorInfos != null && favorInfos.size() > 0) {
            adapter.setTaskData(favorInfos);
        }

        // Only night mode touches the background; otherwise the layout's own color is kept.
        if (Params.isNight) {
            booklv.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, null));

        }
    }

    @Override
    public void clicked(String url) {

        // While the delete popup is on screen, row taps are ignored, so a tap meant to close the
        // popup does not open a URL.
        if (bkanlayer != null && bkanlayer.isShow()) {

            return;
        }
        // The static mWebView of the browser still on screen receives the URL after this activity
        // is finished (the BT site always opens BrowserActivity, whatever Params.isTBS says).
        getActivity().finish();
        // The X5 web view is used only when it exists and is attached to a window; otherwise
        // BrowserActivity's web view gets the URL.
        if (X5BrowserActivity.mWebView != null && X5BrowserActivity.mWebView.isAttachedToWindow()) {
            X5BrowserActivity.mWebView.loadUrl(url);
        } else {
            BrowserActivity.mWebView.loadUrl(url);
        }
    }

    @Override
    public void longclicked(final int sid) {

        // Each branch deletes from both the DAO and the adapter, so the stored favorites and the
        // visible list stay in step.
        LayerManager.OnLayerClickListener listener = new LayerManager.OnLayerClickListener() {
            @Override
            public void onClick(AnyLayer layer, View v) {
                FavorDao dao = FavorDao.getInstance(getContext());
                switch (v.getId()) {
                    case R.id.tv_deitem:
                        dao.delete(sid);
                        adapter.deleteItem(sid);
                        Toast.makeText(getContext(), "已取消收藏", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.tv_deall:
                        dao.deleteAll();
                        adapter.deleteAll();
                        Toast.makeText(getContext(), "已删除所有", Toast.LENGTH_SHORT).show();
                        break;
                }
                // Runs after either button, so the popup closes whichever action was taken.
                bkanlayer.dismiss();
            }
        };

        // A new layer is built on each long press and replaces the field, which is what clicked
        // checks; it slides in and out from the right.
        bkanlayer = AnyLayer.with(getActivity())
                .contentView(R.layout.delet_hisorbook)
                .alignment(Alignment.Direction.VERTICAL, Alignment.Horizontal.CENTER, Alignment.Vertical.BELOW, true)
                .onClick(listener, R.id.tv_deitem, R.id.tv_deall)
                .contentAnim(new LayerManager.IAnim() {
                    @Override
                    public Animator inAnim(View contentView) {
                        return AnimHelper.createRightInAnim(contentView);
                    }

                    @Override
                    public Animator outAnim(View contentView) {
                        return AnimHelper.createRightOutAnim(contentView);
                    }
                });
        bkanlayer.show();
    }
}
