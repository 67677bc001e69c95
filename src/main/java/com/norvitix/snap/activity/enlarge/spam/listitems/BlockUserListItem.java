/*
 * Binds one titled row with an on/off switch into a recycler list, and keeps the last bound view
 * holder so the switch can be read or set later.
 */
package com.norvitix.snap.activity.enlarge.spam.listitems;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.Switch.OpenSnapSwitch;

import unnamed.BaseListItem;

public class BlockUserListItem extends BaseListItem<BlockUserListItem.ViewHolder>{
    public String title;
    /**
     * Set on each bind, and getOnOff and setOn both go through it, so the row must have been bound
     * at least once before either is called or they hit a null holder.
     */
    public BlockUserListItem.ViewHolder currentViewHolder;

    public BlockUserListItem(String title ){
        this.title = title;
    }

    @Override
    protected int getViewId() {
        return R.layout.item_block_user;
    }

    @Override
    protected BlockUserListItem.ViewHolder onCreateViewHolder(View v) {
        return new BlockUserListItem.ViewHolder(v);
    }

    @Override
    protected void onPopulateViewHolder(BlockUserListItem.ViewHolder vh) {
        currentViewHolder = vh;
        currentViewHolder.textViewTitle.setText(title);
    }
    public boolean getOnOff(){
        return currentViewHolder.switchOnOff.isCheck();
    }

    public void setOn() {
        currentViewHolder.switchOnOff.setChecked(true);
    }


    /**
     * Looks up the title text and the switch once per inflated row, so binding does not search the
     * view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textViewTitle;
        public final OpenSnapSwitch switchOnOff;

        public ViewHolder(View itemView) {
            super(itemView);
            textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
            switchOnOff = (OpenSnapSwitch) itemView.findViewById(R.id.switchOnOff);

        }
    }
}
