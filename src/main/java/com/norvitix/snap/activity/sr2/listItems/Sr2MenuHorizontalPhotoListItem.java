/*
 * Creates one tile in a horizontal photo strip, either a plain photo or a view-all tile that shows
 * a total count. The thumbnail URL and both click handlers are built once in the constructor.
 * Binding then loads the image and attaches the handlers. A photo tap opens the enlarge screen at
 * the tapped photo's index in the shared list. A view-all tap hands off to the hosting activity.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;

import unnamed.BaseListItem;
import unnamed.DisplayUtils;
import unnamed.PhotoUrlResolver;

public class Sr2MenuHorizontalPhotoListItem extends BaseListItem<Sr2MenuHorizontalPhotoListItem.ViewHolder> {

    public PhotoModel photo;
    /**
     * Checked when a tap happens, not at bind time, so switching it on later stops taps on tiles
     * already shown.
     */
    public boolean isEditMode = false;
    public int totalItemCount;
    private boolean isViewAllItem;
    /**
     * Resolved once in the constructor. A change to the photo model later does not update the
     * tile.
     */
    private final String photoUrl;
    private View.OnClickListener viewAllClick;
    private View.OnClickListener photoClick;
    private ArrayList<PhotoModel> photosList;
    private ViewHolder currentViewHolder;

    public enum Type {
        Normal,
        Menu,
    }

    public Sr2MenuHorizontalPhotoListItem(final Context context, PhotoModel photo, final Fragment fragment, final ArrayList<PhotoModel> photosList, boolean isViewAllItem, boolean isEnablePhotoSelection) {
        this.photo = photo;
        this.isViewAllItem = isViewAllItem;

        // fragment.getActivity() is used here, so the fragment must already be attached when the
        // item is built.
        final PhotoUrlResolver resolver = PhotoUrlResolver.getInstance(fragment.getActivity());
        photoUrl = resolver.resolveUrls(photo.PhotoUrls, photo.PhotoUrl).thumbnail;

        this.photosList = photosList;

        photoClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if (isEditMode) {
                        return;
                    } else {
                        PhotoModel photoModel;
                        // The tag is set to this item's photo during binding. Any other tag makes
                        // the tap do nothing.
                        if (v.getTag() instanceof PhotoModel) {
                            photoModel = (PhotoModel) v.getTag();
                        } else {
                            return;
                        }

                        // Matches by reference, not equals. If the photo is not in the list,
                        // position stays 0. If it appears twice, the last index wins.
                        int position = 0;
                        for (int i = 0; i < photosList.size(); i++) {
                            PhotoModel temp = photosList.get(i);
                            if (temp == photoModel) {
                                position = i;
                            }
                        }

                        // Empty user fields go to the enlarge screen for this scroll action.
                        String userId = "";
                        String HKNorviTixID = "";
                        String userName = "";
                        // The cast needs the fragment to be an OpenSnapSuperFragment, or it throws
                        // ClassCastException.
                        String photoUrl = PhotoUrlResolver.getInstance(fragment.getActivity()).resolveUrls(photoModel.PhotoUrls, photoModel.PhotoUrl).thumbnail;
                        ((OpenSnapSuperFragment) fragment).startEnlargeActivity(v, photoUrl, position, photosList, userId, HKNorviTixID, userName, EnlargeActivity.ScrollAction.SR2_Menu);
                    }

            }
        };

        viewAllClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Sr2Activity context can open the menu photos. Any other context makes
                // the view-all tap do nothing.
                if (context != null && context instanceof Sr2Activity) {
                    ((Sr2Activity)context).photoFragmentMenuClick();
                }

            }
        };
    }

    public void setTotalItemCount(int totalItemCount)
    {
        this.totalItemCount = totalItemCount;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_menu_horizontal_photo;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        currentViewHolder = viewHolder;
        // The image is fitted to 80dp converted to pixels. At a density of 2, that is 160px.
        viewHolder.imageView.setImageUrlFit(photoUrl, DisplayUtils.dpToPxRounded(viewHolder.imageView.getContext(), 80));
        // photoClick is always assigned in the constructor, so this branch always runs.
        if (photoClick != null) {
            viewHolder.imageView.setTag(photo);
            viewHolder.imageView.setOnClickListener(photoClick);
        }
        if (isViewAllItem) {
            // The label shows the full total, such as 12, not the number of photos loaded.
            viewHolder.labelViewAll.setText(DisplayUtils.formatCount(totalItemCount, true));
            viewHolder.layoutViewAll.setVisibility(View.VISIBLE);
            viewHolder.layoutViewAll.setOnClickListener(viewAllClick);
        }else {
            // Hiding the tile in this branch resets recycled holders that last showed a view-all
            // tile.
            viewHolder.layoutViewAll.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        OpenSnapImageView imageView;
        RelativeLayout layoutViewAll;
        TextView labelViewAll;

        public ViewHolder(final View itemView) {
            super(itemView);
            imageView = (OpenSnapImageView)itemView.findViewById(R.id.photo_imageview);
            layoutViewAll = (RelativeLayout)itemView.findViewById(R.id.layout_view_all);
            labelViewAll = (TextView)itemView.findViewById(R.id.label_view_all);
        }
    }
}
