/*
 * A full-width header cell for the staggered photo grid that shows a title and a formatted
 * location line. Binding stretches the cell across every column, sets the title, and inserts the
 * location into a format string taken from resources. The nested ViewHolder looks up both text
 * views once.
 */
package com.norvitix.snap.activity.home.latest;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.waterfall.WaterfullViewHolder;

import unnamed.BaseListItem;

public class SnapPhotoHeaderListItem extends BaseListItem<SnapPhotoHeaderListItem.ViewHolder> {

    private String headerTitle;
    private String location;
    private Context context;

    public SnapPhotoHeaderListItem(Context context, String headerTitle, String location) {
        this.context = context;
        this.headerTitle = headerTitle;
        this.location = location;
    }

    @Override
    protected int getViewId() {
        return R.layout.norvitix_snap_photo_header;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // The cast requires the item to sit in a RecyclerView laid out by
        // StaggeredGridLayoutManager. Any other layout manager makes this throw a
        // ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
        // Full span stretches the header across all columns, such as the two or three columns set
        // by the latest feed.
        lp.setFullSpan(true);

        viewHolder.headerTitle.setText(headerTitle);
        // The location fills the placeholder in the home_latest_header_in string. The context must
        // be non-null here, or this throws.
        String displayLocation = String.format(context.getText(R.string.home_latest_header_in).toString(), location);
        viewHolder.headerLocation.setText(displayLocation);
    }

    public class ViewHolder extends WaterfullViewHolder {
        public final TextView headerTitle;
        public final TextView headerLocation;

        public ViewHolder(View itemView) {
            super(itemView);

            headerTitle = (TextView) itemView.findViewById(R.id.text_title);
            headerLocation = (TextView) itemView.findViewById(R.id.text_location);
        }
    }
}
