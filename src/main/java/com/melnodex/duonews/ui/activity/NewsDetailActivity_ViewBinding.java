/*
 * Looks up the detail screen's web view, back button, video container and error stub from a root
 * view, and stores them in the activity's fields. Back-button clicks go to the activity's onClick.
 * unbind reverses this: it nulls the fields, detaches the listener and may run only once.
 */
package com.melnodex.duonews.ui.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;
import com.melnodex.duonews.widget.LoadingWebView;

public final class NewsDetailActivity_ViewBinding implements Unbinder {
  private NewsDetailActivity host;

  /**
   * Kept apart from the activity's field so that unbind can still remove the click listener after
   * that field is set to null.
   */
  private View backBtnView;

  @UiThread
  public NewsDetailActivity_ViewBinding(NewsDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewsDetailActivity_ViewBinding(final NewsDetailActivity host, View source) {
    this.host = host;
    host.mWebView = Utils.findRequiredViewAsType(source, R.id.news_detail_web_view, "field 'mWebView'", LoadingWebView.class);
    View view;
    // Found as a plain View first so the same reference serves both the typed field and the
    // listener below. The description names both uses in the error raised if the id is absent.
    view = Utils.findRequiredView(source, R.id.news_detail_back_btn, "field 'mBackBtn' and method 'onClick'");
    host.mBackBtn = Utils.castView(view, R.id.news_detail_back_btn, "field 'mBackBtn'", ImageView.class);
    backBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        host.onClick(clickedView);
      }
    });
    host.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.news_detail_video_container, "field 'mVideoContainer'", FrameLayout.class);
    host.mErrorViewStub = Utils.findRequiredViewAsType(source, R.id.news_detail_error, "field 'mErrorViewStub'", ViewStub.class);
  }

  @Override
  public void unbind() {
    NewsDetailActivity host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.host = null;

    host.mWebView = null;
    host.mBackBtn = null;
    host.mVideoContainer = null;
    host.mErrorViewStub = null;

    backBtnView.setOnClickListener(null);
    backBtnView = null;
  }
}
