/*
 * Binds the fragment's tab layout, view pager and the search bar's back and search buttons from
 * the fragment's root view. The edit container is made clickable through the fragment's onClick.
 * Unlike the activity bindings there is only the two-argument constructor, so the caller must
 * supply the root view.
 */
package com.melnodex.duonews.ui.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class DuoNewsFragment_ViewBinding implements Unbinder {
  private DuoNewsFragment host;

  /**
   * Holds the only view with a listener. It has no matching field in the fragment, so unbind keeps
   * its own reference here to detach the listener.
   */
  private View searchEditContainerView;

  @UiThread
  public DuoNewsFragment_ViewBinding(final DuoNewsFragment host, View source) {
    this.host = host;
    host.mTabLayout = Utils.findRequiredViewAsType(source, R.id.duo_news_tab_layout, "field 'mTabLayout'", TabLayout.class);
    host.mViewPager = Utils.findRequiredViewAsType(source, R.id.duo_news_view_pager, "field 'mViewPager'", ViewPager.class);
    // The back and search buttons are bound as fields only; this binding does not route their
    // clicks to onClick.
    host.mBackBtn = Utils.findRequiredViewAsType(source, R.id.app_bar_search_back_btn, "field 'mBackBtn'", ImageView.class);
    host.mSearchBtn = Utils.findRequiredViewAsType(source, R.id.app_bar_search_do_btn, "field 'mSearchBtn'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.app_bar_search_edit_container, "method 'onClick'");
    searchEditContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    DuoNewsFragment host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.host = null;

    host.mTabLayout = null;
    host.mViewPager = null;
    host.mBackBtn = null;
    host.mSearchBtn = null;

    searchEditContainerView.setOnClickListener(null);
    searchEditContainerView = null;
  }
}
