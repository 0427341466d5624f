/*
 * Wires the activity's container view into its field and clears it again on unbind. The
 * one-argument constructor searches the window's decor view; unbind may run once only, since a
 * second call finds host null and throws.
 */
package com.melnodex.duonews.ui;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melnodex.duonews.R;

public final class MainNewsActivity_ViewBinding implements Unbinder {
  private MainNewsActivity host;

  @UiThread
  public MainNewsActivity_ViewBinding(MainNewsActivity target) {
    // The decor view is the root of the whole window, so any view in the activity's content can be
    // found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainNewsActivity_ViewBinding(MainNewsActivity host, View source) {
    this.host = host;
    host.mNewsContainer = Utils.findRequiredViewAsType(source, R.id.news_main_container, "field 'mNewsContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    MainNewsActivity host = this.host;
    if (host == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.host = null;

    host.mNewsContainer = null;
  }
}
