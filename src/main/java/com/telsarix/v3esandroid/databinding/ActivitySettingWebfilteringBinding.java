/*
 * Typed holder for the views of the web-filtering settings layout: its toolbar, icons, title,
 * description and empty texts, the list and two ConstraintLayout Groups named for the list and its
 * empty state. Instances come from the static inflate and bind methods, which delegate to
 * ViewDataBinding so that the concrete subclass for this layout is built. Callers use the public
 * final fields directly. The overloads that omit a component use DataBindingUtil's default
 * component.
 */
package com.telsarix.v3esandroid.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.telsarix.v3osandroid.R;

public abstract class ActivitySettingWebfilteringBinding extends ViewDataBinding {

  @NonNull
  public final Group webFilterList;

  @NonNull
  public final Group webFilterListEmpty;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView noListIcon;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView webFilteringDes;

  /**
   * Only subclasses call this. The parameter order differs from the app-block binding, since empty
   * and title come before webFilteringDes, and subclasses must pass views in exactly this order.
   */
  protected ActivitySettingWebfilteringBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Group webFilterList, Group webFilterListEmpty, ImageView icon,
      ImageView noListIcon, RecyclerView list, Toolbar toolbar, TextView empty, TextView title,
      TextView webFilteringDes) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webFilterList = webFilterList;
    this.webFilterListEmpty = webFilterListEmpty;
    this.icon = icon;
    this.noListIcon = noListIcon;
    this.list = list;
    this.toolbar = toolbar;
    this.empty = empty;
    this.title = title;
    this.webFilteringDes = webFilteringDes;
  }

  @NonNull
  public static ActivitySettingWebfilteringBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller is responsible for adding the
    // returned root view.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingWebfilteringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_webfiltering, null, false, component);
  }

  @NonNull
  public static ActivitySettingWebfilteringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplying a parent gives the inflater its layout parameters; attachToRoot decides whether
    // the view is also added to that parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingWebfilteringBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_webfiltering, root, attachToRoot, component);
  }

  public static ActivitySettingWebfilteringBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingWebfilteringBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_setting_webfiltering, because
    // the binding is resolved by that layout id.
    return (ActivitySettingWebfilteringBinding)ViewDataBinding.bind(component, view, R.layout.activity_setting_webfiltering);
  }
}
