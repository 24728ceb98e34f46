/*
 * Binds the views of a settings fragment's layout to the fragment's fields with ButterKnife and
 * routes taps on eight LinearLayout rows to one handler, target.onViewClicked. The constructor
 * looks up each view by resource id in the given source view and casts it to the field's type. For
 * each clickable row it installs a DebouncingOnClickListener and keeps the row in one of this
 * object's own fields, so unbind can later detach the listener. unbind works once; after it, every
 * bound field on the fragment is null.
 */
package com.drareto.skiff.View.Fragment.About;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drareto.skiff.R;

public class SettingsBetaFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  private SettingsBetaFragment target;

  /**
   * Each ...ClickedView field keeps one of the eight rows that got a listener and is read only by
   * unbind to remove that listener.
   */
  private View themeClickedView;

  private View loadsettingClickedView;

  private View backupClickedView;

  private View recoverClickedView;

  private View searchviewClickedView;

  private View serachloadsumClickedView;

  private View searchtypeClickedView;

  private View imgloadaClickedView;

  /**
   * Precondition: source must contain every id looked up below, or findRequiredView throws with
   * the quoted description in its message, leaving binding half done.
   */
  public SettingsBetaFragment_ViewBinding(final SettingsBetaFragment target, View source) {
    this.target = target;

    // Reused for each row lookup, so each row is copied into its ClickedView field before the next
    // lookup overwrites it.
    View view;
    view = Utils.findRequiredView(source, R.id.theme, "field 'theme' and method 'onViewClicked'");
    target.theme = Utils.castView(view, R.id.theme, "field 'theme'", LinearLayout.class);
    themeClickedView = view;
    // The debouncing listener drops a click that arrives before the previous one has been posted
    // back, so a fast double tap calls onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // All eight rows share this handler, so the clicked view is passed on for onViewClicked to
        // tell them apart by id.
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.loadsetting, "field 'loadsetting' and method 'onViewClicked'");
    target.loadsetting = Utils.castView(view, R.id.loadsetting, "field 'loadsetting'", LinearLayout.class);
    loadsettingClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.backup, "field 'backup' and method 'onViewClicked'");
    target.backup = Utils.castView(view, R.id.backup, "field 'backup'", LinearLayout.class);
    backupClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.recover, "field 'recover' and method 'onViewClicked'");
    target.recover = Utils.castView(view, R.id.recover, "field 'recover'", LinearLayout.class);
    recoverClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    // These TextViews are bound without listeners, so they need no ClickedView field and unbind
    // only nulls them.
    target.themeText = Utils.findRequiredViewAsType(source, R.id.themeText, "field 'themeText'", TextView.class);
    target.loadText = Utils.findRequiredViewAsType(source, R.id.loadText, "field 'loadText'", TextView.class);
    target.tvViewtype = Utils.findRequiredViewAsType(source, R.id.tv_viewtype, "field 'tvViewtype'", TextView.class);
    view = Utils.findRequiredView(source, R.id.searchview, "field 'searchview' and method 'onViewClicked'");
    target.searchview = Utils.castView(view, R.id.searchview, "field 'searchview'", LinearLayout.class);
    searchviewClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvLoadsum = Utils.findRequiredViewAsType(source, R.id.tv_loadsum, "field 'tvLoadsum'", TextView.class);
    // The id and field are spelled serachloadsum, matching the layout id and the fragment field;
    // renaming one without the other breaks the lookup.
    view = Utils.findRequiredView(source, R.id.serachloadsum, "field 'serachloadsum' and method 'onViewClicked'");
    target.serachloadsum = Utils.castView(view, R.id.serachloadsum, "field 'serachloadsum'", LinearLayout.class);
    serachloadsumClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.tvSearchtype = Utils.findRequiredViewAsType(source, R.id.tv_searchtype, "field 'tvSearchtype'", TextView.class);
    view = Utils.findRequiredView(source, R.id.searchtype, "field 'searchtype' and method 'onViewClicked'");
    target.searchtype = Utils.castView(view, R.id.searchtype, "field 'searchtype'", LinearLayout.class);
    searchtypeClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.ImgLoadText = Utils.findRequiredViewAsType(source, R.id.ImgLoadText, "field 'ImgLoadText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imgloada, "field 'imgloada' and method 'onViewClicked'");
    target.imgloada = Utils.castView(view, R.id.imgloada, "field 'imgloada'", LinearLayout.class);
    imgloadaClickedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsBetaFragment target = this.target;
    // Guards against a second unbind, which would otherwise hit the already nulled ClickedView
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work, so a repeated call fails at the check above rather than
    // partway through.
    this.target = null;

    // Nulling the fragment's fields stops it from holding views after its layout is torn down.
    target.theme = null;
    target.loadsetting = null;
    target.backup = null;
    target.recover = null;
    target.themeText = null;
    target.loadText = null;
    target.tvViewtype = null;
    target.searchview = null;
    target.tvLoadsum = null;
    target.serachloadsum = null;
    target.tvSearchtype = null;
    target.searchtype = null;
    target.ImgLoadText = null;
    target.imgloada = null;

    // Each anonymous listener captures the fragment, so removing it stops the row views from
    // keeping the fragment reachable; the field is then nulled so this binding drops the view too.
    themeClickedView.setOnClickListener(null);
    themeClickedView = null;
    loadsettingClickedView.setOnClickListener(null);
    loadsettingClickedView = null;
    backupClickedView.setOnClickListener(null);
    backupClickedView = null;
    recoverClickedView.setOnClickListener(null);
    recoverClickedView = null;
    searchviewClickedView.setOnClickListener(null);
    searchviewClickedView = null;
    serachloadsumClickedView.setOnClickListener(null);
    serachloadsumClickedView = null;
    searchtypeClickedView.setOnClickListener(null);
    searchtypeClickedView = null;
    imgloadaClickedView.setOnClickListener(null);
    imgloadaClickedView = null;
  }
}
