/*
 * Binds five views from the fragment's inflated layout to its fields, then clears them on unbind;
 * the constructor must run before unbind, and unbind may run only once.
 */
package com.drareto.skiff.View.Fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.drareto.skiff.R;

public class SearchOneFragment_ViewBinding implements Unbinder {
  private SearchOneFragment target;

  public SearchOneFragment_ViewBinding(SearchOneFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent from source or the view is not of the given class, and
    // the quoted field name goes into that error.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.results_list, "field 'mRecyclerView'", RecyclerView.class);
    target.tvHavelode = Utils.findRequiredViewAsType(source, R.id.tv_havelode, "field 'tvHavelode'", TextView.class);
    target.tvLoadingsum = Utils.findRequiredViewAsType(source, R.id.tv_loadingsum, "field 'tvLoadingsum'", TextView.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.mSearchRefresh = Utils.findRequiredViewAsType(source, R.id.searchswipeRefreshLayout, "field 'mSearchRefresh'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    SearchOneFragment target = this.target;
    // A second unbind call lands here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field leaves the fragment holding no references to these views.
    target.mRecyclerView = null;
    target.tvHavelode = null;
    target.tvLoadingsum = null;
    target.appbar = null;
    target.mSearchRefresh = null;
  }
}
