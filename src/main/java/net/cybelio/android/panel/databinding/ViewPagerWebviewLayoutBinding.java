/*
 * Binds the view_pager_webview_layout layout and exposes its full-screen WebView as a final field.
 * Every inflate and bind overload ends in a ViewDataBinding call, with DataBindingUtil's default
 * component passed when the caller gives none. The concrete subclass supplies the WebView to the
 * constructor.
 */
package net.cybelio.android.panel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import net.cybelio.android.panel.R;

public abstract class ViewPagerWebviewLayoutBinding extends ViewDataBinding {
  @NonNull
  public final WebView fullScreenWebview;

  protected ViewPagerWebviewLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, WebView fullScreenWebview) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once from the view found when the layout is bound; the annotation marks it as never
    // null.
    this.fullScreenWebview = fullScreenWebview;
  }

  @NonNull
  public static ViewPagerWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so callers need not pass one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, ViewGroup, boolean, Object)
   */
  @NonNull
  @Deprecated
  public static ViewPagerWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root; with false root only supplies
    // layout params.
    return ViewDataBinding.<ViewPagerWebviewLayoutBinding>inflateInternal(inflater, R.layout.view_pager_webview_layout, root, attachToRoot, component);
  }

  @NonNull
  public static ViewPagerWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, reaching the overload that inflates with no parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.inflate(LayoutInflater, int, Object)
   */
  @NonNull
  @Deprecated
  public static ViewPagerWebviewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and unattached, so the caller must add the root view itself.
    return ViewDataBinding.<ViewPagerWebviewLayoutBinding>inflateInternal(inflater, R.layout.view_pager_webview_layout, null, false, component);
  }

  public static ViewPagerWebviewLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Receives the DataBindingComponent instance as type Object.
   * @Deprecated Use DataBindingUtil.bind(View, Object)
   */
  @Deprecated
  public static ViewPagerWebviewLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    // view must be the root of this layout; the result is cast to this type.
    return (ViewPagerWebviewLayoutBinding)bind(component, view, R.layout.view_pager_webview_layout);
  }
}
