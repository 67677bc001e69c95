package com.norvitix.snap.activity.share;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.ListItemClickListener;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

/**
 * One app the share intent can go to: its icon and label. shareItem names the app's activity
 * (package and class) that receives the intent.
 */
public class ShareListItem extends BaseListItem<ShareListItem.ViewHolder> {

    public final ActivityInfo shareItem;
    public final CharSequence label;
    public final Drawable icon;
    private final ListItemClickListener<ShareListItem> clickListener;

    public ShareListItem(ActivityInfo shareItem, CharSequence label, Drawable icon,
                         ListItemClickListener<ShareListItem> clickListener) {
        this.shareItem = shareItem;
        this.label = label;
        this.icon = icon;
        this.clickListener = clickListener;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_share;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.imageViewIcon.setImageDrawable(icon);
        holder.textViewName.setText(label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClickListener(ShareListItem.this);
                }
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        final ImageView imageViewIcon;
        final TextView textViewName;

        public ViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.share_icon);
            textViewName = (TextView) itemView.findViewById(R.id.share_name);
        }
    }
}
