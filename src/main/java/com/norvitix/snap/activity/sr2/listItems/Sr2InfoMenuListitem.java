/*
 * Builds one horizontally scrolling row of menu photos for a list screen, where each photo is a
 * child list item. The caller gives the photos and the restaurant, calls setTotalItemCount, then
 * calls initSubItem to fill the child adapter. onPopulateViewHolder then binds that adapter to the
 * row. When fewer photos are loaded than the total count, the last child becomes a view-all tile
 * that shows the total.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.MultiTypeListAdapter;

public class Sr2InfoMenuListitem extends BaseListItem<Sr2InfoMenuListitem.ViewHolder> {

    private View.OnClickListener photoClick;
    private ListItemClickListener<Sr2InfoMenuListitem> itemCheckListener;
    private Context context;
    private Fragment fragment;
    private String snapUserId;
    private String ssoUserId;
    private int totalItemCount;
    private ArrayList<PhotoModel> photos;
    public MultiTypeListAdapter photoAdapter;
    private final int maxPhotoPerItem = 5;
    /**
     * Public and reassigned on each bind, so it refers to whichever recycled holder last showed
     * this item.
     */
    public ViewHolder currentViewHolder;
    private PoiModel restaurant;
    private String fullRestaurantName;

    public Sr2InfoMenuListitem(ArrayList<PhotoModel> photos, PoiModel restaurant, Context context, Fragment fragment, final ListItemClickListener<Sr2InfoMenuListitem> itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
        this.fragment = fragment;
        this.context = context;
        this.photos = photos;
        // Starts empty and stays empty until initSubItem runs, which decides which adapter
        // onPopulateViewHolder attaches.
        photoAdapter = new MultiTypeListAdapter();
        this.restaurant = restaurant;
    }

    /**
     * Must be called before initSubItem, because the last-item check reads this value. If it is
     * never set, it stays 0, so any non-empty list that is not itself of size 0 gets a view-all
     * tile.
     */
    public void setTotalItemCount(int totalItemCount)
    {
        this.totalItemCount = totalItemCount;
    }

    public void initSubItem()
    {
        Sr2MenuHorizontalPhotoListItem photo;
        for(int i = 0; i< photos.size(); i++)
        {
            PhotoModel photoModel = photos.get(i);
            // Only the final photo can take this branch, and only when the loaded count differs
            // from the total. For example, with 5 photos and a total of 12, indexes 0 to 3 become
            // plain tiles and index 4 becomes a view-all tile labelled with 12. With 12 of 12,
            // every photo is a plain tile.
            if(i >= photos.size() - 1 && photos.size() != totalItemCount)
            {
                // The first boolean marks this child as the view-all tile. The second turns photo
                // selection off.
                photo = new Sr2MenuHorizontalPhotoListItem(context, photoModel, fragment, photos, true, false);
                photo.setTotalItemCount(totalItemCount);
                photoAdapter.add(photo);
                break;
            }else {
                photo = new Sr2MenuHorizontalPhotoListItem(context, photoModel, fragment, photos, false, false);
                photoAdapter.add(photo);
            }
        }
    }


    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_info_menu;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        currentViewHolder = viewHolder;

        // The item's adapter is attached only when it has data. Otherwise the list gets the empty
        // adapter the ViewHolder made in its constructor.
        if(photoAdapter.getDataCount() > 0) {
            viewHolder.waterfullViewPhoto.setAdapter(photoAdapter);
            photoAdapter.notifyDataSetChanged();
        } else {
            viewHolder.waterfullViewPhoto.setAdapter(viewHolder.photoAdapter);
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        WaterfullView waterfullViewPhoto;
        MultiTypeListAdapter photoAdapter;

        public ViewHolder(final View itemView) {
            super(itemView);

            waterfullViewPhoto = (WaterfullView)itemView.findViewById(R.id.waterfull_menu);

            // An empty adapter, so the list has an adapter as soon as the holder exists, before
            // any item is bound.
            photoAdapter = new MultiTypeListAdapter();

            final DividerItemDecoration decoration = new DividerItemDecoration(itemView.getContext(), 0);
            decoration.setEnableFirstDivder(false);

            // A horizontal, non-reversed layout is what makes the child photos scroll sideways in
            // one row.
            waterfullViewPhoto.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            waterfullViewPhoto.addItemDecoration(decoration);

            waterfullViewPhoto.setAdapter(photoAdapter);
        }
    }
}
