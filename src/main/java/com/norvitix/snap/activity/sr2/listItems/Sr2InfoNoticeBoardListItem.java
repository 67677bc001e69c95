/*
 * Shows one notice-board entry with its title, body, a badge, and a thumbnail, and passes the
 * whole notice to a callback when the row is tapped. Constructor arguments are the only input, and
 * onPopulateViewHolder copies them onto a recycled holder.
 */
package com.norvitix.snap.activity.sr2.listItems;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.lib.network.models.PoiModel;

import unnamed.BaseListItem;
import unnamed.BaseRecyclerAdapter;

public class Sr2InfoNoticeBoardListItem extends BaseListItem<Sr2InfoNoticeBoardListItem.ViewHolder> {

    private PoiModel.NoticeBoardModel mNoticeBoard;

    /**
     * Called from the row's click handler without a null check, so it must be non-null.
     */
    private NoticeBoardClickedListener mListener;

    /**
     * Receives the notice model itself rather than the list item.
     */
    public interface NoticeBoardClickedListener {
        public void onClick(PoiModel.NoticeBoardModel mNoticeBoard);
    }

    public Sr2InfoNoticeBoardListItem(PoiModel.NoticeBoardModel noticeBoard, NoticeBoardClickedListener listener) {
        mNoticeBoard = noticeBoard;
        mListener = listener;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_sr2_info_notice_board;
    }

    @Override
    protected ViewHolder onCreateViewHolder(final View view) {
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder viewHolder) {
        // A null title or body leaves the text the recycled view already had. It does not clear
        // it.
        if(mNoticeBoard.noticeTitle != null) {
            viewHolder.textViewTitle.setText(mNoticeBoard.noticeTitle);
        }

        if(mNoticeBoard.noticeBody != null) {
            viewHolder.textViewDesc.setText(mNoticeBoard.noticeBody);
        }

        // The badge is removed from the layout with GONE, not just hidden, when the flag is false.
        if(mNoticeBoard.showNoticeFlag == true) {
            viewHolder.imageViewNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageViewNew.setVisibility(View.GONE);
        }

        // The photo list must be non-null. The first photo's medium URL is used, and an empty list
        // falls back to a bundled default drawable.
        if(mNoticeBoard.photos.size() > 0){
            viewHolder.imageViewThumbnail.setImageUrl(mNoticeBoard.photos.get(0).urlMedium);
        }else{
            viewHolder.imageViewThumbnail.setImageResource(R.drawable.sr2_notice_board_default);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClick(mNoticeBoard);
            }
        });
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        TextView textViewTitle;

        ImageView imageViewNew;

        TextView textViewDesc;

        OpenSnapImageView imageViewThumbnail;

        public ViewHolder(final View itemView) {
            super(itemView);

            imageViewThumbnail = (OpenSnapImageView)itemView.findViewById(R.id.sr2_notice_board_thumbnail);
            imageViewNew = (ImageView)itemView.findViewById(R.id.imageview_tag);
            textViewTitle = (TextView)itemView.findViewById(R.id.sr2_notice_board_title);
            textViewDesc = (TextView)itemView.findViewById(R.id.sr2_notice_board_desc);
        }
    }
}
