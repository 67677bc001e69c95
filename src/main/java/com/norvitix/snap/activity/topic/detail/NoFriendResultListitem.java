/*
 * Shows an empty-result block inside a RecyclerView, sized to fill the recycler's visible height
 * minus an optional header. It has a button that opens FindUserActivity and, when users were
 * supplied, a horizontal strip of their avatars. setData and setHeaderHeight only store values;
 * both are read in onPopulateViewHolder, which rebuilds the strip's adapter contents on every
 * bind. Each ViewHolder owns its own nested adapter and horizontal layout manager, created once
 * when the holder is built.
 */
package com.norvitix.snap.activity.topic.detail;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.AvatarListitem;
import com.norvitix.snap.activity.finduser.FindUserActivity;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.BaseListItem;
import unnamed.MultiTypeListAdapter;

public class NoFriendResultListitem extends BaseListItem<NoFriendResultListitem.ViewHolder> {
    private int headerHeight;
    private ArrayList<UserModel> userModels;
    private Context mContext;
    private RecyclerView recyclerView;
    private View.OnClickListener viewOnClickListener;

    public NoFriendResultListitem(Context mContext, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        this.mContext = mContext;

        // One listener is built here and reused for every bind; it launches FindUserActivity with
        // the context passed to the constructor.
        this.viewOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, FindUserActivity.class);
                mContext.startActivity(intent);
            }
        };
    }

    /**
     * Keeps the reference rather than a copy, so changes to the list show up on the next bind.
     */
    public void setData(ArrayList<UserModel> userModels) {
        this.userModels = userModels;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_no_friend_result;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View relatedView) {
        return new ViewHolder(relatedView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {


        // Height is taken from the recycler at bind time: for a 1200 px recycler and a 200 px
        // header the item is 1000 px tall, and a header height of 0 or less gives the full 1200
        // px.
        if (headerHeight > 0) {
            viewHolder.root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, recyclerView.getHeight() - headerHeight));
        }
        else {
            viewHolder.root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, recyclerView.getHeight()));
        }

        if (userModels != null && userModels.size() > 0) {
            viewHolder.foodiesHorView.setVisibility(View.VISIBLE);
            // Clearing first keeps a rebind from appending a second copy of the avatars.
            viewHolder.foodiesAdapter.clear();
            ArrayList<AvatarListitem> avatarList = new ArrayList<AvatarListitem>();
            for (int i = 0, size = userModels.size(); i < size; i++) {
                avatarList.add(new AvatarListitem(userModels.get(i)));
            }
            viewHolder.foodiesAdapter.addAll(avatarList);
            viewHolder.foodiesHorView.setVisibility(View.VISIBLE);
            viewHolder.foodiesHorView.notifyDataSetChanged();
        }
        else {
            // A null or empty list hides the strip but keeps the button.
            viewHolder.foodiesHorView.setVisibility(View.GONE);
        }

        // handle action
        viewHolder.findFoodiesBtn.setOnClickListener(viewOnClickListener);
    }

    public static class ViewHolder extends BaseRecyclerAdapter.BaseViewHolder {
        LinearLayout root;
        Button findFoodiesBtn;
        WaterfullView foodiesHorView;
        MultiTypeListAdapter foodiesAdapter;

        public ViewHolder(View view) {
            super(view);

            this.root = (LinearLayout)view.findViewById(R.id.root);
            this.findFoodiesBtn = (Button)view.findViewById(R.id.find_foodies_btn);

            // init recycler view
            this.foodiesAdapter = new MultiTypeListAdapter();
            this.foodiesHorView = (WaterfullView)view.findViewById(R.id.foodies_hor_recycle_view);
            // Horizontal with reverseLayout false, so avatars run in list order from the start
            // edge.
            this.foodiesHorView.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.HORIZONTAL, false));
            this.foodiesHorView.setAdapter(this.foodiesAdapter);
        }


    }

}
