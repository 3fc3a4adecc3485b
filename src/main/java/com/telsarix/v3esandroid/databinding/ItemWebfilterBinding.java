/*
 * Typed holder for one web-filter list item, exposing a divider, an app icon and an app name text,
 * plus a bindable BrowserItem variable. The setter is abstract, so a concrete subclass decides how
 * a new browser value is stored and rebound, while the getter here returns the stored field.
 * Instances come from the static inflate and bind methods, which delegate to ViewDataBinding for
 * item_webfilter.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.telsarix.v3osandroid.R;
import app.antivirus.db.BrowserItem;

public abstract class ItemWebfilterBinding extends ViewDataBinding {

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  @Bindable
  protected BrowserItem mWebFilterBrowser;

  /**
   * Subclasses pass the views in divider, icon, name order.
   */
  protected ItemWebfilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView appIcon, TextView appName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.appIcon = appIcon;
    this.appName = appName;
  }

  /**
   * Abstract so that the generated subclass can store the value and schedule a rebind. Passing
   * null is allowed.
   */
  public abstract void setWebFilterBrowser(@Nullable BrowserItem webFilterBrowser);

  @Nullable
  public BrowserItem getWebFilterBrowser() {
    // Returns whatever value the subclass last stored, which is null before any browser has been
    // set.
    return mWebFilterBrowser;
  }

  @NonNull
  public static ItemWebfilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached from any parent, so the caller must add the returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemWebfilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_webfilter, null, false, component);
  }

  @NonNull
  public static ItemWebfilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Giving the list's parent with attachToRoot false applies its layout parameters without
    // adding the view yet.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemWebfilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_webfilter, root, attachToRoot, component);
  }

  public static ItemWebfilterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemWebfilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is valid only for a view inflated from item_webfilter.
    return (ItemWebfilterBinding)ViewDataBinding.bind(component, view, R.layout.item_webfilter);
  }
}
