/*
 * Typed holder for the views of one app-block list item: a divider, an app icon and an app name
 * text. The static inflate and bind methods delegate to ViewDataBinding, which builds the concrete
 * subclass for item_appblock. Overloads without a component use DataBindingUtil's default one.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.telsarix.v3osandroid.R;

public abstract class ItemAppblockBinding extends ViewDataBinding {

  @NonNull
  public final View divider;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView appName;

  /**
   * Subclasses pass the three views in this order: divider, icon, then name.
   */
  protected ItemAppblockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View divider, ImageView appIcon, TextView appName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.divider = divider;
    this.appIcon = appIcon;
    this.appName = appName;
  }

  @NonNull
  public static ItemAppblockBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller places the returned root view
    // itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAppblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_appblock, null, false, component);
  }

  @NonNull
  public static ItemAppblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // In a list, callers usually pass the parent with attachToRoot false, so the parent's layout
    // parameters apply but the view is not added yet.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemAppblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_appblock, root, attachToRoot, component);
  }

  public static ItemAppblockBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemAppblockBinding bind(@NonNull View view, @Nullable Object component) {
    // Valid only for a view inflated from item_appblock, because the cast depends on the binding
    // found for that layout id.
    return (ItemAppblockBinding)ViewDataBinding.bind(component, view, R.layout.item_appblock);
  }
}
