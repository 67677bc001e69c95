/*
 * Data binding mapper for a module with no binding layouts of its own. Its layout lookups are
 * empty, so layout ids and tags resolve to nothing, and the only binding id it names is 0 as
 * "_all". Lookups for other modules are handed to the base adapters mapper returned by
 * collectDependencies.
 */
package com.norvitix.snap.mobile;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
   List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
   result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
   return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a missing key, and the table is empty, so every layoutId
    // returns null here.
    if((0) >= (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId))) {
      return null;
    }
    if((view.getTag()) == (null)) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if((views) == (null)) {
      return null;
    }
    // An empty array has no root view to inspect, so it is treated like an unknown layout.
    if(((0) >= (views.length)) || ((0) >= (INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId)))) {
      return null;
    }
    if((views[(0)].getTag()) == (null)) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag gets 0, the same result as a tag missing from the empty map.
    if((tag) == (null)) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.KEYS.get(tag);
    return (tmpVal == null) ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for any id other than 0.
    String tmpVal = InnerBrLookup.KEYS.get(id);
    return tmpVal;
  }

  static class InnerBrLookup {
    static final SparseArray<String> KEYS = new SparseArray<String>(1);

    static {
      KEYS.put(0, "_all");
    }

    private InnerBrLookup() {}
  }

  static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> KEYS = new HashMap<String, Integer>(0);

    private InnerLayoutIdLookup() {}
  }
}
