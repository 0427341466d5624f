/*
 * Finds the result list, a loading layout and an error stub under the fragment's root view and
 * stores them in the fragment, with no click handling. Construction throws if any id is missing or
 * of another type. unbind nulls the three fields and throws if the binding was already cleared.
 */
package com.melnodex.duonews.ui.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class SearchResultFragment_ViewBinding implements Unbinder {
  private SearchResultFragment host;

  @UiThread
  public SearchResultFragment_ViewBinding(SearchResultFragment host, View source) {
    this.host = host;
    host.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_result_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The loading view is bound as a RelativeLayout, so the layout's view with this id must be a
    // RelativeLayout or a subclass of it.
    host.mLoadingView = Utils.findRequiredViewAsType(source, R.id.search_result_loading, "field 'mLoadingView'", RelativeLayout.class);
    host.mErrorStub = Utils.findRequiredViewAsType(source, R.id.search_result_error, "field 'mErrorStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    SearchResultFragment host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.host = null;

    host.mRecyclerView = null;
    host.mLoadingView = null;
    host.mErrorStub = null;
  }
}
