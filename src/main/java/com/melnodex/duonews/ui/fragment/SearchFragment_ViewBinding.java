/*
 * Assigns the fragment's tab layout and view pager from its root view and clears both in unbind,
 * which throws on a second call.
 */
package com.melnodex.duonews.ui.fragment;

import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment host;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment host, View source) {
    this.host = host;
    host.mTabLayout = Utils.findRequiredViewAsType(source, R.id.search_tab, "field 'mTabLayout'", TabLayout.class);
    host.mViewPager = Utils.findRequiredViewAsType(source, R.id.search_view_pager, "field 'mViewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    SearchFragment host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Setting host to null first marks the binding as spent, so the check above rejects any later
    // unbind.
    this.host = null;

    host.mTabLayout = null;
    host.mViewPager = null;
  }
}
