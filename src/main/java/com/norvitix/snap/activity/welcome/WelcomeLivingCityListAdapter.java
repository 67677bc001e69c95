/*
 * Backs an expandable list in which groups come by index from the country list. Each group's
 * children are looked up in the map by that country's id on every call, so counts, items, ids and
 * views all go through the same cities lookup. Rows reuse the platform's simple list item layouts.
 * Names are taken in the locale LanguageManager gives at the moment of binding.
 */
package com.norvitix.snap.activity.welcome;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.norvitix.snap.lib.network.pojo.snap.citylist.City;
import com.norvitix.snap.lib.network.pojo.snap.citylist.Country;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.LanguageManager;

/**
 * Living city list: countries as groups, their cities (keyed by country id) as children, named
 * in the UI language. It reads the given collections, so filling them after construction fills
 * the list.
 */
public class WelcomeLivingCityListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    /**
     * Held by reference, not copied; after a caller changes the list or map, the list redraws only
     * once notifyDataSetChanged is called.
     */
    private final ArrayList<Country> mGroups;
    private final HashMap<Integer, ArrayList<City>> mChildren;

    public WelcomeLivingCityListAdapter(Context context, ArrayList<Country> groups,
                                        HashMap<Integer, ArrayList<City>> children) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
    }

    private List<City> cities(int groupPosition) {
        // A country with no entry in the map gets a fresh empty list, so it shows as a group with
        // zero children rather than failing, and the map itself is left unchanged.
        List<City> list = mChildren.get(mGroups.get(groupPosition).getCountryId());
        return list == null ? new ArrayList<City>() : list;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return cities(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return cities(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are country ids and child ids are city ids, so each must be unique within its
        // level.
        return mGroups.get(groupPosition).getCountryId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return cities(groupPosition).get(childPosition).getCityId();
    }

    @Override
    public boolean hasStableIds() {
        // True tells the list that an id stays with the same country or city across data changes.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast holds because both platform layouts have a
        // TextView as their root.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_expandable_list_item_1, parent, false));
        // The name is looked up in the UI locale on each bind, so a language change shows on the
        // next redraw.
        view.setText(mGroups.get(groupPosition).getCountryName(LanguageManager.getInstance(mContext).getUiLocale()));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        view.setText(cities(groupPosition).get(childPosition).getCityName(LanguageManager.getInstance(mContext).getUiLocale()));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
