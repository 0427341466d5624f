/*
 * Finds the refresh layout, recycler view and error stub under the fragment's root view and
 * assigns them to the fragment; no listeners are attached. A missing id or a wrong view type makes
 * the constructor throw. unbind nulls the three fields and throws if called twice.
 */
package com.melnodex.duonews.ui.fragment;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class NewsFragment_ViewBinding implements Unbinder {
  private NewsFragment host;

  @UiThread
  public NewsFragment_ViewBinding(NewsFragment host, View source) {
    this.host = host;
    host.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.news_refresh_layout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    host.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.news_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // Bound as a ViewStub, so the field refers to the stub itself rather than the layout it
    // inflates later.
    host.mErrorStub = Utils.findRequiredViewAsType(source, R.id.news_error, "field 'mErrorStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    NewsFragment host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.host = null;

    host.mRefreshLayout = null;
    host.mRecyclerView = null;
    host.mErrorStub = null;
  }
}
