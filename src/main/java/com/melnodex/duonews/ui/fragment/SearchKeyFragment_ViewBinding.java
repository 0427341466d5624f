/*
 * Binds the search-history list, its complete and delete buttons and the container that holds
 * them, and forwards taps on both buttons to the fragment's onClick. The fragment tells the
 * buttons apart by the clicked view, which is the bound button itself. Unbinding nulls the four
 * fields, removes both listeners and is allowed only once.
 */
package com.melnodex.duonews.ui.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class SearchKeyFragment_ViewBinding implements Unbinder {
  private SearchKeyFragment host;

  private View completeBtnView;

  private View deleteBtnView;

  @UiThread
  public SearchKeyFragment_ViewBinding(final SearchKeyFragment host, View source) {
    this.host = host;
    host.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.search_key_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    View view;
    // The description string names both the field and the method, so a layout lacking this id
    // fails with a message pointing at both.
    view = Utils.findRequiredView(source, R.id.search_history_edit_complete, "field 'mCompleteBtn' and method 'onClick'");
    host.mCompleteBtn = Utils.castView(view, R.id.search_history_edit_complete, "field 'mCompleteBtn'", TextView.class);
    completeBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.search_history_edit_do_delete, "field 'mDeleteBtn' and method 'onClick'");
    host.mDeleteBtn = Utils.castView(view, R.id.search_history_edit_do_delete, "field 'mDeleteBtn'", ImageView.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
    // The container is bound after the buttons but gets no listener; it is only a field for the
    // fragment to use.
    host.mDeleteContain = Utils.findRequiredViewAsType(source, R.id.search_key_history_contain, "field 'mDeleteContain'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchKeyFragment host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.host = null;

    host.mRecyclerView = null;
    host.mCompleteBtn = null;
    host.mDeleteBtn = null;
    host.mDeleteContain = null;

    // Listeners are removed through the saved views because the fragment's button fields were set
    // to null just above.
    completeBtnView.setOnClickListener(null);
    completeBtnView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
  }
}
