/*
 * Describes one settings list row with a title, an optional subtitle and a click action, which
 * BaseListItem builds through getViewId, onCreateViewHolder and onPopulateViewHolder.
 */
package com.norvitix.snap.activity.setting;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;

import unnamed.BaseListItem;
import unnamed.StringUtils;

public class SettingWaterfulViewItem extends BaseListItem<SettingWaterfulViewItem.ViewHolder> {
    private String title;
    private String subTitle;
    private IteViewClickedListener listener;

    public SettingWaterfulViewItem(String title, String subTitle, IteViewClickedListener listener) {
        super();
        this.title = title;
        this.subTitle = subTitle;
        this.listener = listener;
    }

    /**
     * Leaves subTitle null, so the subtitle view is hidden when the row is populated.
     */
    public SettingWaterfulViewItem(String title, IteViewClickedListener listener) {
        super();
        this.title = title;
        this.listener = listener;
    }

    /**
     * Labels are looked up once in onCreateViewHolder and reused on each populate.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleLabel;
        TextView subtitleLabel;

        public ViewHolder(View v) {
            super(v);
        }
    }

    public interface IteViewClickedListener {
        public void onClick();
    }

    @Override
    protected int getViewId() {
        return R.layout.content_list_content_view_setting;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view) {
        ViewHolder holder = new ViewHolder(view);
        holder.titleLabel = (TextView) view.findViewById(R.id.title_TextView);
        holder.subtitleLabel = (TextView) view.findViewById(R.id.subtitle_TextView);
        return holder;
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder holder) {
        holder.titleLabel.setText(title);
        // The subtitle view is hidden with GONE when StringUtils.isEmpty reports the text empty,
        // so it takes no space; the other branch sets VISIBLE again for a reused holder.
        if (!StringUtils.isEmpty(subTitle)) {
            holder.subtitleLabel.setText(subTitle);
            holder.subtitleLabel.setVisibility(View.VISIBLE);
        } else {
            holder.subtitleLabel.setVisibility(View.GONE);
        }
        // The click handler reads the listener field at click time, so setListener takes effect
        // without repopulating, while a new title or subtitle shows only after
        // onPopulateViewHolder runs again; with a null listener a click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (listener != null) {
                    listener.onClick();
                }

            }
        });
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subtitle) {
        this.subTitle = subtitle;
    }

    public IteViewClickedListener getListener() {
        return listener;
    }

    public void setListener(IteViewClickedListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
