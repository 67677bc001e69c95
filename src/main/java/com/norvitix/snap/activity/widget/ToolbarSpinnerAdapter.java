/*
 * Keeps the caller's list of titles and binds each one to a framework text row. One layout serves
 * the closed spinner and another its drop-down, and both go through bind.
 */
package com.norvitix.snap.activity.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the title spinner shown in a screen's toolbar: one text row per title.
 */
public class ToolbarSpinnerAdapter extends BaseAdapter {

    private final ArrayList<String> mItems;
    private final Context mContext;

    public ToolbarSpinnerAdapter(ArrayList<String> items, Context context) {
        // The list is stored, not copied, so setItem writes into the caller's list, and outside
        // changes show after notifyDataSetChanged.
        mItems = items;
        mContext = context;
    }

    /** Replaces the title at position; call notifyDataSetChanged afterwards. */
    public void setItem(int position, String item) {
        mItems.set(position, item);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public String getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when titles move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bind(int position, View convertView, ViewGroup parent, int layout) {
        // Reuses a recycled row when one is given; both framework layouts hold a TextView with id
        // text1.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position));
        return view;
    }
}
