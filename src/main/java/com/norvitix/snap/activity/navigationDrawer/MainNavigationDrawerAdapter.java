/*
 * Supplies the rows of a navigation drawer list from a list of MainNavigationItem values, and
 * reuses inflated rows through a ViewHolder kept in each row's tag. The row at the selected
 * position gets the highlighted text style and the item's iconSelect image. Every other row gets
 * the plain style and iconUnselect. setSelectedPosition only stores the index, so the caller must
 * redraw the list (for example with notifyDataSetChanged) before a change shows.
 */
package com.norvitix.snap.activity.navigationDrawer;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.MainNavigationItem;

import java.util.ArrayList;

public class MainNavigationDrawerAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MainNavigationItem> mMainNavigationItemList;
    /**
     * Defaults to 0, so the first row shows as selected until setSelectedPosition is called.
     */
    private int mCurrentSelectedPosition;

    static class ViewHolder {
        int position;
        TextView titleLabel;
        ImageView iconImageView;
    }

    public MainNavigationDrawerAdapter(Context context, ArrayList<MainNavigationItem> mainNavigationItemList) {
        mContext = context;
        mMainNavigationItemList = mainNavigationItemList;
    }

    @Override
    public int getCount() {
        return mMainNavigationItemList.size();
    }

    @Override
    public MainNavigationItem getItem(int position) {
        return mMainNavigationItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        if (row == null) {
            // The context is cast to FragmentActivity to get its inflater, so the adapter must be
            // built with a FragmentActivity; any other Context makes this cast throw
            // ClassCastException.
            LayoutInflater layoutInflater = ((FragmentActivity) mContext).getLayoutInflater();
            row = layoutInflater.inflate(R.layout.main_drawer_item, parent, false);

            holder = new ViewHolder();
            holder.titleLabel =(TextView)row.findViewById(R.id.titleTextView);
            holder.iconImageView = (ImageView)row.findViewById(R.id.iconImageView);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups, as
            // the else branch shows.
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        MainNavigationItem item = getItem(position);
        holder.titleLabel.setText(item.title);

        // Both branches set the style and the icon because a recycled row may still show the other
        // state from the position it held before.
        if (position == mCurrentSelectedPosition) {
            holder.titleLabel.setTextAppearance(mContext, R.style.h500TextBestRated);
            holder.iconImageView.setImageResource(item.iconSelect);
        } else {
            holder.titleLabel.setTextAppearance(mContext, R.style.h500Text);
            holder.iconImageView.setImageResource(item.iconUnselect);
        }

        return row;
    }

    public void setSelectedPosition(int pos) { mCurrentSelectedPosition = pos; }

}
