/*
 * Feeds a staggered grid of photos from an in-memory list of photo models. Callers append data
 * with addAll. Each bind sets the caption and a thumbnail URL picked by the photo URL resolver.
 * The item listener given at construction is handed to every view holder. Items at positions 0 and
 * 5 stretch across all columns of the grid.
 */
package com.norvitix.snap.activity.home.following;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;
import com.norvitix.snap.lib.network.models.PhotoModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.PhotoUrlResolver;

public class HomeFollowingAdapter extends RecyclerView.Adapter<HomeFollowingAdapter.HomeFollowingViewHolder> {


    private static final int COUNT = 100;
    private final List<PhotoModel> mItems;
    private final Context mContext;
    private int mCurrentItemId = 0;
    private WaterfullViewHolder.OnItemClickListener mOnItemClickListener;

    public HomeFollowingAdapter(Context context, WaterfullViewHolder.OnItemClickListener listener) {

        if (context == null) {
            Logger.warn("Passed in context is null");
        }

        mContext = context;

        mItems = new ArrayList<>();

        mOnItemClickListener = listener;
    }



    /**
     * Only appends and does not notify the adapter, so the caller must trigger a refresh for the
     * new rows to appear; a null list throws.
     */
    public void addAll(List<PhotoModel> data) {
        mItems.addAll(data);
    }


    @Override
    public HomeFollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 inflates the "other" layout and any other type inflates the photo layout.
        // Both bind to the same holder class, so each layout needs the image view id. The title
        // view is optional, since onBindViewHolder checks it for null.
        if (viewType == 0) {

            View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_following_other, parent, false);
            return new HomeFollowingViewHolder(view, mOnItemClickListener);
        }
        else {

            if (mContext == null) {
                Logger.warn("mContext is null");
            }
            if (LayoutInflater.from(mContext) == null) {
                Logger.warn("LayoutInflater is null");
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_home_following_photo, parent, false);
            return new HomeFollowingViewHolder(view, mOnItemClickListener);
        }

    }

    @Override
    public void onBindViewHolder(HomeFollowingViewHolder holder, int position) {


        // A null caption hides the title so a recycled row does not keep the previous item's text.
        if (holder.title != null) {
            if (mItems.get(position).Caption != null) {
                holder.title.setText(mItems.get(position).Caption);
                holder.title.setVisibility(View.VISIBLE);
            }
            else {
                holder.title.setVisibility(View.GONE);
            }
        }

        Logger.debug("os.home", "item's photo URL = " + mItems.get(position).PhotoUrl);
        // The resolver is given both the item's URL list and its single URL, and the thumbnail
        // field of its result is what gets loaded.
        holder.imageView.setImageUrl(PhotoUrlResolver
                .getInstance(holder.itemView.getContext())
                .resolveUrls(mItems.get(position).PhotoUrls, mItems.get(position).PhotoUrl).thumbnail);


        View v = holder.itemView;
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager. Full span is set
        // in both branches because a holder recycled from position 0 or 5 would otherwise keep
        // spanning all columns.
        if (position == 0 || position == 5) {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
            lp.setFullSpan(true);
        } else {
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) v.getLayoutParams();
            lp.setFullSpan(false);
        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public PhotoModel getItem(int position) {
        return mItems.get(position);
    }




    @Override
    public int getItemViewType(int position) {
        PhotoModel object = mItems.get(position);
        if (object instanceof PhotoModel) {
            return 1;
        } else {
            return 0;
        }
    }



    public static class HomeFollowingViewHolder extends WaterfullViewHolder {

        public final OpenSnapImageView imageView;

        public final TextView title;

        public HomeFollowingViewHolder(View itemView, WaterfullViewHolder.OnItemClickListener listener) {
            super(itemView, listener);
            title = (TextView) itemView.findViewById(R.id.textView);
            imageView = (OpenSnapImageView) itemView.findViewById(R.id.home_following_image_view);
        }
    }
}
