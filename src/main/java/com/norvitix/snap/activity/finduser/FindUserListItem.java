/*
 * Binds one user to a list row showing the username, up to five top-photo thumbnails, the photo
 * count, the avatar and a follow button. Its clicks follow or unfollow the user, open the user's
 * profile, or enlarge a photo. The constructor resolves each top photo's icon URL once into
 * photoLinks and builds the three click listeners. onPopulateViewHolder then fills whatever holder
 * the adapter binds and stores it in currentViewHolder, which the listeners read, so clicks act on
 * the holder last bound. The fragment passed in decides the analytics labels and whether photo
 * enlargement can start, and rows also take part in text filtering by username.
 */
package com.norvitix.snap.activity.finduser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.profile.ProfileActivity;
import com.norvitix.snap.activity.profile.follower.ProfileFollowerFragment;
import com.norvitix.snap.activity.profile.following.ProfileFollowingFragment;
import com.norvitix.snap.activity.superclass.OpenSnapSuperFragment;
import com.norvitix.snap.activity.widget.OpenSnapRecyclerViewAdapter;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;

import unnamed.AnalyticsTracker;
import unnamed.BaseListItem;
import unnamed.FollowUserManager;
import unnamed.LoginLauncher;
import unnamed.OpenSnapAuth;
import unnamed.PhotoUrlResolver;
import unnamed.StringUtils;
import unnamed.UserPrefs;

public class FindUserListItem extends BaseListItem<FindUserListItem.ViewHolder> implements OpenSnapRecyclerViewAdapter.Filterable
{
    /**
     * Set on every bind and read by the follow and profile listeners for the row's context and
     * follow button; it is null until the first bind.
     */
    public ViewHolder currentViewHolder;
    public UserModel user;
    private boolean showFollowButton = true;
    /**
     * Icon URLs in the same order as user.topPhotos, so index i in both refers to the same photo.
     */
    private ArrayList<String> photoLinks = new ArrayList<>();
    private OnClickListener userClick;
    private OnClickListener photoClick;
    private OnClickListener followClick;

    /**
     * Uses no fragment, city 0, no language code, a visible follow button and no listener; with no
     * fragment the click analytics fall to the last, catch-all label and photo clicks never
     * enlarge.
     */
    public FindUserListItem(Context context, UserModel user)
    {
        this(context, user, null, 0, null, true);
    }

    public FindUserListItem(final Context context, UserModel user, final Fragment fragment, final int cityId, final String langCode, boolean showFollowButton)
    {
        this(context, user, fragment, cityId, langCode, showFollowButton, null);
    }

    public FindUserListItem(final Context context, UserModel user, final Fragment fragment, final int cityId, final String langCode, boolean
            showFollowButton, final ProfileFollowerFragment.OnFragmentInteractionListener listener)
    {
        this.showFollowButton = showFollowButton;
        this.user = user;
        // user and user.topPhotos must be non-null here; URLs are resolved only now, so photoLinks
        // keeps the count and order topPhotos had at construction.
        for (int i = 0; i < user.topPhotos.size(); i++)
        {
            PhotoModel photo = user.topPhotos.get(i);
            photoLinks.add(PhotoUrlResolver.getInstance(context).resolveUrls(photo.PhotoUrls,photo.PhotoUrl).icon);
        }

        followClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The context comes from the last bound holder's view at click time.
                final Context context = currentViewHolder.itemView.getContext();
                // A guest is sent to login and nothing else changes: no toggle, no request, no
                // listener call.
                if (OpenSnapAuth.isGuest())
                {
                    LoginLauncher.launch(context);

                }
                else
                {
                    UserModel user = FindUserListItem.this.user;
                    // The follow event is recorded only on the step from not followed to followed,
                    // before the toggle; unfollowing records nothing. Any fragment that is not a
                    // FindUserSuggestedFragment, null included, gets the second label.
                    if(!user.isFollowed){
                        if(fragment instanceof FindUserSuggestedFragment){
                            AnalyticsTracker.getInstance().trackEvent(context, "Find.User", "FollowUser", "sr: OR; sr: finduser");
                        }else{
                            AnalyticsTracker.getInstance().trackEvent(context, "Find.User", "FollowUser", "sr: FB; sr: finduser");
                        }
                    }
                    // Example: isFollowed false becomes true, the button turns selected, and
                    // FollowUserManager and the listener both receive the user with the new state,
                    // so the model is toggled before either call.
                    user.isFollowed = !user.isFollowed;
                    currentViewHolder.buttonFollow.setSelected(user.isFollowed);
                    FollowUserManager.getInstance().followUser(context, user, cityId, langCode);
                    if(listener != null){
                        listener.onFollowButtonClicked(user.SSOUserId,user.isFollowed);
                    }
                }

            }
        };

        userClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in this order and the first match picks the label; these calls use
                // the constructor's context, while the intent below uses the row view's context.
                if(fragment instanceof ProfileFollowingFragment){
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Profile.Following");
                }else if(fragment instanceof ProfileFollowerFragment){
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "Profile.Follower");
                }else if(fragment instanceof FindUserSuggestedFragment){
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "FindUser.OR");
                }else{
                    AnalyticsTracker.getInstance().trackEvent(context, "Profile.Source", "FindUser.FB");
                }
                Context context = currentViewHolder.itemView.getContext();
                Intent intent = new Intent(context, ProfileActivity.class);
                // ProfileActivity receives both ids under these extra keys.
                intent.putExtra("sso_user_id", FindUserListItem.this.user.SSOUserId);
                intent.putExtra("snap_user_id", FindUserListItem.this.user.SnapUserId);
                context.startActivity(intent);
            }
        };

        photoClick = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tag that is not a PhotoModel does nothing. Matching is by reference, so an
                // equal but distinct object keeps index 0; the third photo's own object yields
                // index 2.
                int index = 0;
                if (v.getTag() instanceof PhotoModel)
                {
                    PhotoModel topPhoto = (PhotoModel) v.getTag();

                    for (int i = 0; i < FindUserListItem.this.user.topPhotos.size(); i++)
                    {
                        if (FindUserListItem.this.user.topPhotos.get(i) == topPhoto)
                        {
                            index = i;
                            break;
                        }
                    }
                    AnalyticsTracker.getInstance().trackEvent(context, "Find.User", "Enlarge.photo");
                    // The event above is recorded even when the fragment is not an
                    // OpenSnapSuperFragment and no enlarge view starts.
                    if(fragment instanceof OpenSnapSuperFragment){
                        ((OpenSnapSuperFragment)fragment).startEnlargeActivity(v, PhotoUrlResolver.getInstance(context).resolveUrls(
                                topPhoto.PhotoUrls,topPhoto.PhotoUrl).icon, index, FindUserListItem.this.user.topPhotos,
                                "Find.User", "Enlarge.photo", "", EnlargeActivity.ScrollAction.NONE);
                    }
                }
            }
        };
    }

    /**
     * Set only by the six-string constructor, which leaves user null; such an item binds nothing
     * but the holder and never matches a filter.
     */
    protected FindUserViewItem item;

    public FindUserListItem(String snapUserId, String userName, String photoUrl, String photoCount, String OPUserId, String isFollowed)
    {
        item = new FindUserViewItem(snapUserId, userName, photoUrl, photoCount, OPUserId, isFollowed);
    }

    /** A user matches a query that his user name contains, in any case. */
    @Override
    public boolean matchesFilter(String query)
    {
        // query.toLowerCase() runs only when user and Username are non-null, and both sides are
        // lowercased with the default locale.
        return user != null && user.Username != null && user.Username.toLowerCase().contains(query.toLowerCase());
    }

    @Override
    protected int getViewId()
    {
        // Every row uses this layout, so each id the ViewHolder looks up must exist in it.
        return R.layout.find_user_list_item;
    }

    @Override
    protected ViewHolder onCreateViewHolder(View view)
    {
        return new ViewHolder(view);
    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder)
    {
        // Stored before the null check so the listeners always see the latest bound holder.
        currentViewHolder = holder;
        if (user != null)
        {
            if (user.Username != null)
            {
                holder.textVieUsername.setText(user.Username);
            }

            if (photoLinks.size() > 0)
            {
                holder.layoutTopPhotos.setVisibility(View.VISIBLE);

                // Slots 1 to 5 take links 0 to 4 in order; links past the fifth get no slot. Each
                // filled slot is tagged with its PhotoModel so photoClick can find the index.
                for (int i = 0; i < photoLinks.size(); i++)
                {
                    if (i == 0)
                    {
                        holder.imageView1.setImageUrl(photoLinks.get(i));
                        holder.imageView1.setVisibility(View.VISIBLE);
                        holder.imageView1.setTag(user.topPhotos.get(i));
                        holder.imageView1.setOnClickListener(photoClick);
                    }
                    else if (i == 1)
                    {
                        holder.imageView2.setImageUrl(photoLinks.get(i));
                        holder.imageView2.setVisibility(View.VISIBLE);
                        holder.imageView2.setTag(user.topPhotos.get(i));
                        holder.imageView2.setOnClickListener(photoClick);
                    }
                    else if (i == 2)
                    {
                        holder.imageView3.setImageUrl(photoLinks.get(i));
                        holder.imageView3.setVisibility(View.VISIBLE);
                        holder.imageView3.setTag(user.topPhotos.get(i));
                        holder.imageView3.setOnClickListener(photoClick);
                    }
                    else if (i == 3)
                    {
                        holder.imageView4.setImageUrl(photoLinks.get(i));
                        holder.imageView4.setVisibility(View.VISIBLE);
                        holder.imageView4.setTag(user.topPhotos.get(i));
                        holder.imageView4.setOnClickListener(photoClick);
                    }
                    else if (i == 4)
                    {
                        holder.imageView5.setImageUrl(photoLinks.get(i));
                        holder.imageView5.setVisibility(View.VISIBLE);
                        holder.imageView5.setTag(user.topPhotos.get(i));
                        holder.imageView5.setOnClickListener(photoClick);
                    }
                }

                // Holders are recycled, so slots past the link count are hidden to keep an earlier
                // row's photos from showing. Example: 3 links fill slots 1 to 3 and hide 4 and 5;
                // with 5 or more links no branch runs and all five stay visible.
                if (photoLinks.size() == 1)
                {
                    holder.imageView2.setVisibility(View.GONE);
                    holder.imageView3.setVisibility(View.GONE);
                    holder.imageView4.setVisibility(View.GONE);
                    holder.imageView5.setVisibility(View.GONE);
                }
                else if (photoLinks.size() == 2)
                {
                    holder.imageView3.setVisibility(View.GONE);
                    holder.imageView4.setVisibility(View.GONE);
                    holder.imageView5.setVisibility(View.GONE);
                }
                else if (photoLinks.size() == 3)
                {
                    holder.imageView4.setVisibility(View.GONE);
                    holder.imageView5.setVisibility(View.GONE);
                }
                else if (photoLinks.size() == 4)
                {
                    holder.imageView5.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.layoutTopPhotos.setVisibility(View.GONE);
            }

            if (user.PhotoCount > 1)
            {
                holder.textViewPhotoCount.setText(user.PhotoCount + " " + holder.itemView.getResources().getString(R.string.find_user_photos_count));
            }
            else
            {
                holder.textViewPhotoCount.setText(user.PhotoCount + " " + holder.itemView.getResources().getString(R.string.find_user_photos_count));
            }

            holder.imageViewAvatar.setUserModel(user);

            // A user held by FollowUserManager for this SnapUserId decides the selected state;
            // otherwise the item's own model does.
            UserModel currentUserModel = FollowUserManager.getInstance().getUser(user.SnapUserId);
            if (currentUserModel != null)
            {
                holder.buttonFollow.setSelected(currentUserModel.isFollowed);
            }
            else
            {
                holder.buttonFollow.setSelected(user.isFollowed);
            }

            // The follow button is hidden on the signed-in user's own row and when showFollowButton
            // is false. With no stored user id, it otherwise shows on every row.
            if(!showFollowButton || (!StringUtils.isEmpty(UserPrefs.getUserId())&&UserPrefs.getUserId().equals(user.SnapUserId)))
            {
                holder.buttonFollow.setVisibility(View.GONE);
            }
            else
            {
                holder.buttonFollow.setVisibility(View.VISIBLE);
            }

            // Set on every bind, even when the button is hidden.
            holder.buttonFollow.setOnClickListener(followClick);

            // For other users the listeners are cleared, since a recycled holder would otherwise
            // keep the previous row's profile click.
            if (user.isSnapUser())
            {
                holder.layoutFindUser.setOnClickListener(userClick);
                holder.textVieUsername.setOnClickListener(userClick);
            }
            else
            {
                holder.layoutFindUser.setOnClickListener(null);
                holder.textVieUsername.setOnClickListener(null);
            }
        }
    }

    /**
     * Looks up every row view once when the holder is created; as an inner class each holder also
     * keeps a reference to the item that created it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public final RelativeLayout layoutFindUser;
        public final TextView textVieUsername;
        public final TextView textViewPhotoCount;
        public final Button buttonFollow;
        public final AvatarView imageViewAvatar;

        public final OpenSnapImageView imageView1;
        public final OpenSnapImageView imageView2;
        public final OpenSnapImageView imageView3;
        public final OpenSnapImageView imageView4;
        public final OpenSnapImageView imageView5;

        public final LinearLayout layoutTopPhotos;

        public ViewHolder(View view)
        {
            super(view);
            textVieUsername = (TextView) view.findViewById(R.id.find_user_name);
            textViewPhotoCount = (TextView) view.findViewById(R.id.find_user_photo_count);
            buttonFollow = (Button) view.findViewById(R.id.find_user_follow);
            imageViewAvatar = (AvatarView) view.findViewById(R.id.find_user_avartar);

            imageView1 = (OpenSnapImageView) view.findViewById(R.id.find_user_photo1);
            imageView2 = (OpenSnapImageView) view.findViewById(R.id.find_user_photo2);
            imageView3 = (OpenSnapImageView) view.findViewById(R.id.find_user_photo3);
            imageView4 = (OpenSnapImageView) view.findViewById(R.id.find_user_photo_4);
            imageView5 = (OpenSnapImageView) view.findViewById(R.id.find_user_photo5);


            layoutTopPhotos = (LinearLayout) view.findViewById(R.id.find_user_photos_layout);
            layoutFindUser = (RelativeLayout) view.findViewById(R.id.find_user_item_layout);
        }
    }
}
