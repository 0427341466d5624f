/*
 * Binds the search bar's back button, search button, key text, key edit box and delete button to
 * the activity's fields. Clicks on every one of them except the edit box go to the activity's
 * single onClick, which must tell them apart by the clicked view. unbind clears the five fields,
 * then the four listeners, and throws if called a second time.
 */
package com.melnodex.duonews.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class NewsSearchActivity_ViewBinding implements Unbinder {
  private NewsSearchActivity host;

  /**
   * One field per clickable view, holding the reference unbind needs to remove that view's
   * listener once the typed fields are cleared.
   */
  private View backBtnView;

  private View searchBtnView;

  private View keyTextView;

  private View deleteBtnView;

  @UiThread
  public NewsSearchActivity_ViewBinding(NewsSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsSearchActivity_ViewBinding(final NewsSearchActivity host, View source) {
    this.host = host;
    View view;
    view = Utils.findRequiredView(source, R.id.app_bar_search_back_btn, "field 'mBackBtn' and method 'onClick'");
    host.mBackBtn = Utils.castView(view, R.id.app_bar_search_back_btn, "field 'mBackBtn'", ImageView.class);
    backBtnView = view;
    // Each listener is a DebouncingOnClickListener, so a second tap that arrives before the first
    // has been handled and reset is ignored rather than reaching onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_bar_search_do_btn, "field 'mSearchBtn' and method 'onClick'");
    host.mSearchBtn = Utils.castView(view, R.id.app_bar_search_do_btn, "field 'mSearchBtn'", TextView.class);
    searchBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_bar_search_key_text, "field 'mKeyTv' and method 'onClick'");
    host.mKeyTv = Utils.castView(view, R.id.app_bar_search_key_text, "field 'mKeyTv'", TextView.class);
    keyTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
    // The edit box gets only a field and no listener, so tapping or typing in it never calls
    // onClick through this binding.
    host.mKeyEt = Utils.findRequiredViewAsType(source, R.id.app_bar_search_key_edit, "field 'mKeyEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.app_bar_search_delete, "field 'mDeleteBtn' and method 'onClick'");
    host.mDeleteBtn = Utils.castView(view, R.id.app_bar_search_delete, "field 'mDeleteBtn'", ImageView.class);
    deleteBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    NewsSearchActivity host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields below so that a repeated unbind hits the check above instead of
    // clearing everything twice.
    this.host = null;

    host.mBackBtn = null;
    host.mSearchBtn = null;
    host.mKeyTv = null;
    host.mKeyEt = null;
    host.mDeleteBtn = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
    searchBtnView.setOnClickListener(null);
    searchBtnView = null;
    keyTextView.setOnClickListener(null);
    keyTextView = null;
    deleteBtnView.setOnClickListener(null);
    deleteBtnView = null;
  }
}
