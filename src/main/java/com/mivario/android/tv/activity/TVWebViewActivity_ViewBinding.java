/*
 * Binds the activity's mWebView field to the webView view and nulls it on unbind. The one-argument
 * form searches the window's decor view, so the content view must be set first.
 */
package com.mivario.android.tv.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivario.android.R;

public class TVWebViewActivity_ViewBinding implements Unbinder {
  private TVWebViewActivity target;

  @UiThread
  public TVWebViewActivity_ViewBinding(TVWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TVWebViewActivity_ViewBinding(TVWebViewActivity target, View source) {
    this.target = target;

    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TVWebViewActivity target = this.target;
    // Only the first unbind succeeds: after it target is null, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebView = null;
  }
}
