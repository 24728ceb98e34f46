/*
 * Stand-in for LoadMoreView of BaseRecyclerViewAdapterHelper 2.x (not served by any registry
 * here): the load-more item at the end of a BaseQuickAdapter list, showing the view of its state.
 */
package com.chad.library.adapter.base.loadmore;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    public void convert(BaseViewHolder holder) {
        holder.getView(getLoadingViewId()).setVisibility(
                mLoadMoreStatus == STATUS_END ? View.GONE : View.VISIBLE);
        holder.getView(getLoadEndViewId()).setVisibility(
                mLoadMoreStatus == STATUS_END ? View.VISIBLE : View.GONE);
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadEndViewId();
}
