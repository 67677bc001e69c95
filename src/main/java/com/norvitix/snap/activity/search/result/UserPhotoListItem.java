/*
 * Displays one user row in a list: name, photo count, avatar, follow button and a horizontal strip
 * of the user's top photos. The constructor builds the strip's photo items once into its own
 * adapter. Each bind attaches that adapter to the view holder and records the holder. The follow
 * and profile click handlers then act on that holder. Following toggles the local flag and passes
 * the user to FollowUserManager with the item's city and language.
 */
package com.norvitix.snap.activity.search.result;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.widget.DividerItemDecoration;
import com.norvitix.snap.activity.widget.ListItemClickListener;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.activity.widget.waterfall.WaterfullView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.FollowUserManager;
import unnamed.LoginLauncher;
import unnamed.MultiTypeListAdapter;
import unnamed.OpenSnapAuth;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class UserPhotoListItem extends BaseListItem<UserPhotoListItem.ViewHolder> {
    public UserModel user;

    private Context context;
    public Fragment fragment;

    public long topicId;

    private int cityId;
    private String langCode;

    public ListItemClickListener<UserPhotoListItem> followOnClickListener;

    /**
     * Replaced on every bind; the click handlers read it, so they always update the holder most
     * recently bound to this item.
     */
    public ViewHolder currentViewHolder;

    /**
     * Filled once by initSubItem and attached to the holder's strip on bind, replacing the empty
     * adapter the holder creates for itself.
     */
    public MultiTypeListAdapter photoAdapter;

    public UserPhotoListItem(Context context, Fragment fragment, UserModel user, long topicId,
                             int cityId, String langCode) {
        this.user = user;
        this.context = context;
        this.fragment = fragment;
        this.topicId = topicId;
        this.cityId = cityId;
        this.langCode = langCode;
        photoAdapter = new MultiTypeListAdapter();

        initSubItem();
    }

    /**
     * Each call appends to photoAdapter without clearing it. Example: PhotoCount 10 with 3 top
     * photos sets offsetExist, so photos 0 and 1 become plain items and photo 2 is built with a
     * display count of 7. With PhotoCount 3 and 3 top photos, all three are plain.
     */
    public void initSubItem() {
        boolean offsetExist = false;
        if ((user.PhotoCount - user.topPhotos.size()) > 0) {
            offsetExist = true;
        }
        for (int i = 0; i < user.topPhotos.size(); i++) {
            PhotoModel photo = user.topPhotos.get(i);
            // The plain path covers every photo except the last one, and covers the last one too
            // when no photos are left over.
            if (i < (user.topPhotos.size() -1) || !offsetExist) {
                HorizontalPhotoListItem item = new HorizontalPhotoListItem(context, photo, user.SnapUserId, user.SSOUserId,fragment, null,
                        false, true);
                item.setPhotoArray(user.topPhotos);
                item.gaType = RestaurantPhotoListItem.GAType.isHomeCooking;
                item.topicID = topicId;
                photoAdapter.add(item);
            }else {
                // Last shown photo also carries the count of photos not shown
                HorizontalPhotoListItem item = new HorizontalPhotoListItem(context, photo, user.SnapUserId, user.SSOUserId,fragment, null,
                        true, true);
                item.setPhotoArray(user.topPhotos);
                item.setDisplayPhotoCount(user.PhotoCount - user.topPhotos.size());
                item.gaType = RestaurantPhotoListItem.GAType.isHomeCooking;
                item.topicID = topicId;
                photoAdapter.add(item);
                break;
            }
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.list_item_user_photo;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View itemView) {
        return new ViewHolder(itemView);
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        currentViewHolder = viewHolder;

        if (user != null) {
            if (user.Username != null) {
                viewHolder.textVieUsername.setText(user.Username);
            }
            // With no top photos the strip is hidden and keeps whatever adapter it already had.
            if (user.topPhotos.size() > 0) {
                viewHolder.waterfullViewPhoto.setAdapter(photoAdapter);
                viewHolder.waterfullViewPhoto.setVisibility(View.VISIBLE);
                // Recycled holders can keep the previous row's scroll offset, so each bind starts
                // the strip at the first photo.
                viewHolder.waterfullViewPhoto.scrollToPosition(0);
            }else {
                viewHolder.waterfullViewPhoto.setVisibility(View.GONE);
            }

            if (user.PhotoCount > 1) {
                viewHolder.textViewPhotoCount.setText(user.PhotoCount + " " + viewHolder.itemView.getResources().getString(R.string.find_user_photos_count));
            }else {
                viewHolder.textViewPhotoCount.setText(user.PhotoCount + " " + viewHolder.itemView.getResources().getString(R.string.find_user_photos_count));
            }

            viewHolder.imageViewAvatar.setUserModel(user);

            // When the manager holds a user with this id, its isFollowed is shown instead of this
            // item's copy, so a follow made on another screen is reflected.
            UserModel updatedUser = FollowUserManager.getInstance().getUser(user.SnapUserId);
            if (updatedUser != null) {
                viewHolder.buttonFollow.setSelected(updatedUser.isFollowed);
            } else {
                viewHolder.buttonFollow.setSelected(user.isFollowed);
            }

            // The signed-in user's own row has no follow button.
            if (!StringUtils.isEmpty(UserPrefs.getUserId()) && UserPrefs.getUserId().equals(user.SnapUserId)) {
                viewHolder.buttonFollow.setVisibility(View.GONE);
            }else {
                viewHolder.buttonFollow.setVisibility(View.VISIBLE);
            }
            viewHolder.buttonFollow.setOnClickListener(followClick);


            if (user.isSnapUser()) {
                viewHolder.layoutFindUser.setOnClickListener(userClick);
                viewHolder.textVieUsername.setOnClickListener(userClick);
            } else {
                // Cleared for non-Snap users so a recycled view does not keep the previous row's
                // profile listener.
                viewHolder.layoutFindUser.setOnClickListener(null);
                viewHolder.textVieUsername.setOnClickListener(null);
            }
        }
    }

    private View.OnClickListener followClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Guests are sent to log in and the follow state stays unchanged.
            if (OpenSnapAuth.isGuest()) {
                LoginLauncher.launch(context);
            } else {
                UserModel user = UserPhotoListItem.this.user;
                // Logged only when the tap turns a follow on, not when it removes one.
                if (!user.isFollowed) {
                    AnalyticsTracker.getInstance().trackEvent(context,"Find.User"
                            ,"FollowUser", "sr:OR; sr: homecooking");
                }
                // The flag and button are updated before FollowUserManager is called, so the UI
                // changes at once.
                user.isFollowed = !user.isFollowed;
                currentViewHolder.buttonFollow.setSelected(user.isFollowed);


                FollowUserManager.getInstance().followUser(context, user, cityId, langCode);

                if (followOnClickListener != null) {
                    followOnClickListener.onClickListener(UserPhotoListItem.this);
                }
            }
        }
    };

    private View.OnClickListener userClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Takes the context from the bound view rather than the one given to the constructor.
            Context context = currentViewHolder.itemView.getContext();
            Intent intent = new Intent(context, ProfileActivity.class);
            intent.putExtra("sso_user_id", user.SSOUserId);
            intent.putExtra("snap_user_id", user.SnapUserId);
            // Sent as the ordinal of ProfileActivity.Index.HomeCooking, so the receiving side must
            // compare ordinals.
            intent.putExtra("index", ProfileActivity.Index.HomeCooking.ordinal());
            context.startActivity(intent);
        }
    };



    /**
     * Sets up a horizontal strip with a divider that has the first divider disabled and an empty
     * adapter. onPopulateViewHolder swaps that adapter for the item's own when the user has
     * photos.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView textVieUsername;
        public final TextView textViewPhotoCount;

        public final Button buttonFollow;
        public final AvatarView imageViewAvatar;

        public final RelativeLayout layoutFindUser;


        WaterfullView waterfullViewPhoto;
        MultiTypeListAdapter photoAdapter;


        public ViewHolder(View view) {
            super(view);
            textVieUsername = (TextView) view.findViewById(R.id.text_view_username);
            textViewPhotoCount = (TextView) view.findViewById(R.id.text_view_photo_count);

            buttonFollow = (Button) view.findViewById(R.id.button_follow);
            imageViewAvatar = (AvatarView) view.findViewById(R.id.avatar_view_user);
            layoutFindUser = (RelativeLayout) view.findViewById(R.id.layout_find_user);

            waterfullViewPhoto = (WaterfullView) view.findViewById(R.id.waterfull_view_photo);
            photoAdapter = new MultiTypeListAdapter();
            DividerItemDecoration divider = new DividerItemDecoration(view.getContext(),
                    0);
            divider.setEnableFirstDivder(false);

            waterfullViewPhoto.setLayoutManager(new LinearLayoutManager(view.getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            waterfullViewPhoto.addItemDecoration(divider);
            waterfullViewPhoto.setAdapter(photoAdapter);

        }
    }
}
