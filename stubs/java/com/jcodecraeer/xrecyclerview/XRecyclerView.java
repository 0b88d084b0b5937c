// Stand-in for com.jcodecraeer.xrecyclerview.XRecyclerView (not served): RecyclerView, pull-down refresh, load-more footer.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    private static final int TYPE_FOOTER = -4001;
    private final LoadingMoreFooter footView;
    private final Runnable checkLoadMore = this::checkLoadMore;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private int limitNumberToCallLoadMore = 1;
    private boolean loadingMore, noMore, refreshing;
    private float downY;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footView = new LoadingMoreFooter(context);
        footView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public LoadingMoreFooter getDefaultFootView() { return footView; }

    public void setLimitNumberToCallLoadMore(int limit) {
        limitNumberToCallLoadMore = limit;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * Here this only clears the flag, whereas XRecyclerView also collapses its refresh header.
     */
    public void refreshComplete() {
        refreshing = false;
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footView.setState(LoadingMoreFooter.STATE_COMPLETE);
    }

    public void setNoMore(boolean noMore) {
        loadingMore = false;
        this.noMore = noMore;
        footView.setState(noMore ? LoadingMoreFooter.STATE_NOMORE : LoadingMoreFooter.STATE_COMPLETE);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Only once the list is scrolled away from its top: a list that fits the screen loads no more.
        if (dy > 0 || canScrollVertically(-1)) {
            removeCallbacks(checkLoadMore);
            post(checkLoadMore);
        }
    }

    private void checkLoadMore() {
        // A StaggeredGridLayoutManager never triggers load-more in this stub, whereas
        // XRecyclerView also finds the last visible item of staggered grids.
        if (loadingListener == null || wrapAdapter == null || loadingMore || noMore
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int count = wrapAdapter.inner.getItemCount();
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (count > 0 && last >= count - limitNumberToCallLoadMore) {
            loadingMore = true;
            footView.setState(LoadingMoreFooter.STATE_LOADING);
            loadingListener.onLoadMore();
        }
    }

    /** A pull down by 80dp at the top of the list calls onRefresh. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && loadingListener != null
                && !canScrollVertically(-1) && ev.getRawY() - downY > 80 * getResources().getDisplayMetrics().density) {
            // No refresh header is drawn or animated by this stub, whereas XRecyclerView shows its
            // pull-down header during the pull and while refreshing.
            refreshing = true;
            loadingListener.onRefresh();
        }
        return super.dispatchTouchEvent(ev);
    }

    private class WrapAdapter extends Adapter<ViewHolder> {
        final Adapter inner;

        WrapAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() { notifyDataSetChanged(); }
                @Override
                public void onItemRangeChanged(int start, int count) { notifyItemRangeChanged(start, count); }
                @Override
                public void onItemRangeChanged(int start, int count, Object p) { notifyItemRangeChanged(start, count, p); }
                @Override
                public void onItemRangeInserted(int start, int count) { notifyItemRangeInserted(start, count); }
                @Override
                public void onItemRangeRemoved(int start, int count) { notifyItemRangeRemoved(start, count); }
                @Override
                public void onItemRangeMoved(int from, int to, int count) { notifyItemMoved(from, to); }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                return new ViewHolder(footView) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (position < inner.getItemCount()) {
                inner.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, java.util.Collections.emptyList());
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onViewRecycled(@NonNull ViewHolder holder) {
            if (holder.itemView != footView) {
                inner.onViewRecycled(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return position == inner.getItemCount() ? grid.getSpanCount() : 1;
                    }
                });
            }
            inner.onAttachedToRecyclerView(recyclerView);
        }
    }
}
