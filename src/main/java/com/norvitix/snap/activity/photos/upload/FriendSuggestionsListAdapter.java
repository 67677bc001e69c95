package com.norvitix.snap.activity.photos.upload;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.photos.upload.interfaces.PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringUtils;

/**
 * Lists suggested users for the publish page. A row tap reports the row position to the callback,
 * not the UserModel itself.
 */
public class FriendSuggestionsListAdapter extends ArrayAdapter<UserModel> {

    private List<UserModel> listViewList = new ArrayList<UserModel>();
    private PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback callback;
    private String norvitix;
    private String facebook;

    public FriendSuggestionsListAdapter(Context context, List<UserModel> searchList, PublishPageFragmentFriendDefaultAutoCompleteListAdapterCallback callback) {
        super(context, 0, searchList);
        // The same list object is kept here and in the superclass, so getCount and getView always
        // read the caller's list.
        this.listViewList = searchList;
        this.callback = callback;
        // Both labels are resolved once here, so getView does no resource lookups for each row.
        this.norvitix = context.getResources().getString(R.string.find_user_page_tab_bar_norvitix);
        this.facebook = context.getResources().getString(R.string.find_user_page_tab_bar_facebook);
    }

    @Override
    public int getCount() {
        // A null list gives an empty view instead of a crash.
        if (listViewList != null) {
            Log.d("OpenSnap", "listViewlIst.Size" + listViewList.size());
            return listViewList.size();
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_search_user, parent, false);


            holder = new ViewHolder();
            holder.mainLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_container_relative_layout);
            holder.username = (TextView) convertView.findViewById(R.id.list_item_username_text_view);
            holder.info = (TextView) convertView.findViewById(R.id.list_item_user_info);
            holder.profilePic = (AvatarView) convertView.findViewById(R.id.list_item_profile_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // get(position) relies on getCount reporting this same list's size.
        final UserModel model = listViewList.get(position);
        // The listener is set again on every bind, so a recycled row reports its new position and
        // not the old one.
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null){
                    callback.publishPageFragmentFriendDefaultAutoCompleteListAdapterCallback(position);
                }
            }
        });
        holder.username.setText(model.Username);
        // userType 0 shows the norvitix label and 3 shows the facebook label. Any other value
        // clears the label.
        if (model.userType == 0) {
            holder.info.setText(norvitix);
        } else if (model.userType == 3) {
            holder.info.setText(facebook);
        } else {
            holder.info.setText("");
        }

        // The avatar is only bound when AvatarPhoto is non-empty; otherwise a recycled row is set
        // back to the blank avatar with no flag.
        if (!StringUtils.isEmpty(model.AvatarPhoto)) {
            holder.profilePic.setUserModel(model);
        } else {
            holder.profilePic.getAvatarImageView().setImageUrl(null);
            holder.profilePic.getAvatarFlagView().setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        RelativeLayout mainLayout;
        TextView username;
        TextView info;
        AvatarView profilePic;
    }
}
