/*
 * Supplies BaseQuickAdapter's load-more footer from load_more_view, naming the views inside it
 * that the adapter shows while loading and once the data ends.
 */
package com.drareto.skiff.Help;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.drareto.skiff.R;

public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
