/*
 * Typed holder for the views of the app-block settings layout: its toolbar, icons, description and
 * title texts, the list, the empty-state text and two ConstraintLayout Groups named for the list
 * and its empty state. The static inflate and bind methods go through ViewDataBinding, which
 * builds the concrete subclass for this layout. Callers then read the public final view fields
 * directly. Overloads without a component argument fill in DataBindingUtil's default component.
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

public abstract class ActivitySettingAppblockBinding extends ViewDataBinding {

  @NonNull
  public final Group appBlockList;

  @NonNull
  public final Group appBlockListEmpty;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView noListIcon;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView appBlockDes;

  @NonNull
  public final TextView empty;

  @NonNull
  public final TextView title;

  /**
   * Only subclasses call this. Each view is stored once in a final field, so the references stay
   * fixed for the binding's lifetime.
   */
  protected ActivitySettingAppblockBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Group appBlockList, Group appBlockListEmpty, ImageView icon, ImageView noListIcon,
      RecyclerView list, Toolbar toolbar, TextView appBlockDes, TextView empty, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBlockList = appBlockList;
    this.appBlockListEmpty = appBlockListEmpty;
    this.icon = icon;
    this.noListIcon = noListIcon;
    this.list = list;
    this.toolbar = toolbar;
    this.appBlockDes = appBlockDes;
    this.empty = empty;
    this.title = title;
  }

  @NonNull
  public static ActivitySettingAppblockBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // to a hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingAppblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_appblock, null, false, component);
  }

  @NonNull
  public static ActivitySettingAppblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent lets the inflater use that parent's layout parameters; attachToRoot decides
    // whether the new view is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySettingAppblockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.activity_setting_appblock, root, attachToRoot, component);
  }

  public static ActivitySettingAppblockBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySettingAppblockBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only when the view was inflated from activity_setting_appblock, since the
    // binding is looked up by that layout id.
    return (ActivitySettingAppblockBinding)ViewDataBinding.bind(component, view, R.layout.activity_setting_appblock);
  }
}
