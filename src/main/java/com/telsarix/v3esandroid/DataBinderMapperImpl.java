/*
 * Resolves data-binding classes for the four layouts this module owns. A static table first turns
 * each layout resource ID into a small local number from 1 to 4. getDataBinder switches on that
 * number, checks the root view's tag string and builds the matching binding. getLayoutId goes the
 * other way, from tag string back to resource ID, and convertBrIdToString turns binding-variable
 * IDs into names. Layouts outside these four are left to the mapper returned by
 * collectDependencies.
 */
package com.telsarix.v3esandroid;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telsarix.v3esandroid.databinding.ActivitySettingAppblockBindingImpl;
import com.telsarix.v3esandroid.databinding.ActivitySettingWebfilteringBindingImpl;
import com.telsarix.v3esandroid.databinding.BrowserItemBinding;
import com.telsarix.v3esandroid.databinding.ItemAppblockBindingImpl;
import com.telsarix.v3osandroid.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYAPPBLOCK = 1;

  private static final int LAYOUT_ACTIVITYWEBFILTER = 2;

  private static final int LAYOUT_ITEMAPPBLOCK = 3;

  private static final int LAYOUT_ITEMWEBFILTER = 4;

  /**
   * Maps a resource ID to a local number. SparseIntArray.get gives 0 for an absent key, which is
   * why the local numbers start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_appblock, LAYOUT_ACTIVITYAPPBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_webfiltering, LAYOUT_ACTIVITYWEBFILTER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_appblock, LAYOUT_ITEMAPPBLOCK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_webfilter, LAYOUT_ITEMWEBFILTER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Lets bindings from the framework's base adapters resolve through their own mapper alongside
    // these layouts.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // An unknown ID yields null from SparseArray.get.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // Example: R.layout.item_webfilter gives 4, and a tag of layout/item_webfilter_0 then produces
    // a BrowserItemBinding. Any other tag on that layout throws IllegalArgumentException.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAPPBLOCK: {
          if("layout/activity_setting_appblock_0".equals(tag)) {
            return new ActivitySettingAppblockBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_appblock is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBFILTER: {
          if("layout/activity_setting_webfiltering_0".equals(tag)) {
            return new ActivitySettingWebfilteringBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_webfiltering is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMAPPBLOCK: {
          if("layout/item_appblock_0".equals(tag)) {
            return new ItemAppblockBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_appblock is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMWEBFILTER: {
          if("layout/item_webfilter_0".equals(tag)) {
            return new BrowserItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_webfilter is invalid. Received: " + tag);
        }
      }
    }
    // Reached for layouts not in the table (local number 0), so other mappers can handle them.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    // This form builds no binding for any layout. It rejects a null or empty array and an untagged
    // first view of a known layout, then returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A tag that is not in the table maps to 0, the same as a null tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  private static class InnerBrLookup {
    /**
     * Index 0 is named _all, pairing with BindingVariables.all.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "browserItem");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/activity_setting_appblock_0", R.layout.activity_setting_appblock);
      sKeys.put("layout/activity_setting_webfiltering_0", R.layout.activity_setting_webfiltering);
      sKeys.put("layout/item_appblock_0", R.layout.item_appblock);
      sKeys.put("layout/item_webfilter_0", R.layout.item_webfilter);
    }
  }
}
