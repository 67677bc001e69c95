package com.norvitix.snap.activity.navigationDrawer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.widget.OpenSnapImageView;
import com.norvitix.snap.activity.widget.avatar.AvatarView;
import com.norvitix.snap.lib.network.models.UserModel;
import com.norvitix.snap.lib.network.pojo.snap.citylist.City;

import unnamed.AnalyticsTracker;
import unnamed.CityManager;
import unnamed.Language;
import unnamed.LanguageManager;
import android.support.v4.content.LocalBroadcastManager;
import unnamed.NorviTixApiClient;
import unnamed.StringUtils;
import unnamed.UserPrefs;

/**
 * Drawer header showing the user's avatar, cover, name, unread count and living city. Its content
 * refreshes from UserPrefs and CityManager whenever the GetInfo broadcast arrives.
 */
public class MainNavigationHeaderView extends FrameLayout {

    private ContentClickListener mListener;

    private OpenSnapImageView coverPhotoImageView;
    private AvatarView avatarImageView;
    private TextView nameLabel;
    private TextView textViewActivityCount;
    private TextView textViewCity;
    private RelativeLayout layoutNotification;
    private RelativeLayout locationClickableArea;

    private Context mContext = null;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public MainNavigationHeaderView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MainNavigationHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public MainNavigationHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // The view's context must be an Activity, or this cast throws.
        LayoutInflater layoutInflater = ((Activity)getContext()).getLayoutInflater();
        // Inflated without a parent, so the layout root's own layout attributes are not applied.
        // addView below gives it this frame's default params.
        View contentView = layoutInflater.inflate(R.layout.main_drawer_header, null);

        avatarImageView = (AvatarView) contentView.findViewById(R.id.imageViewAvatar);
        coverPhotoImageView = (OpenSnapImageView) contentView.findViewById(R.id.imageViewCoverPhoto);
        nameLabel = (TextView)contentView.findViewById(R.id.textViewName);
        textViewActivityCount = (TextView)contentView.findViewById(R.id.textViewActivityCount);
        textViewCity = (TextView)contentView.findViewById(R.id.textViewCity);
        layoutNotification = (RelativeLayout)contentView.findViewById(R.id.layoutNotification);
        locationClickableArea = (RelativeLayout)contentView.findViewById(R.id.loactionClickableArea);

        OnClickListener avatarCoverClick = new OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsTracker.getInstance().trackEvent(mContext, "Profile.Source", "Navi");
                if (mListener != null) {
                    mListener.onAvatarCoverClicked();
                }
            }
        };

        OnClickListener livingCityClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLivingCityClicked();
                }
            }
        };

        avatarImageView.setOnClickListener(avatarCoverClick);
        coverPhotoImageView.setOnClickListener(avatarCoverClick);

        layoutNotification.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onNotificationClicked();
                }
            }
        });

        locationClickableArea.setOnClickListener(livingCityClick);

        // Fills the child views directly through the fields, so it works before contentView is
        // added to this frame.
        update();

        super.addView(contentView);

        // Registered once, at construction. The matching unregister is in onDetachedFromWindow.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver, new IntentFilter(NorviTixApiClient.BroadcastAction.GetInfo.toString()));
    }

    @Override
    protected void onDetachedFromWindow() {

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);

        super.onDetachedFromWindow();
    }

    /**
     * Rebuilds a UserModel from stored preferences on each call rather than keeping one.
     */
    private void update() {
        if (avatarImageView != null) {
            UserModel user = new UserModel();
            user.AvatarPhoto = UserPrefs.getAvatarUrl();
            user.isHomeCookingVip = UserPrefs.isHomeCookingVip();
            user.IsCelebrity = UserPrefs.isCelebrity();
            avatarImageView.setUserModel(user);
        }
        if (coverPhotoImageView != null) {
            coverPhotoImageView.setImageUrlPlaceholder(UserPrefs.getCoverPhotoUrl(), R.drawable.user_default_cover);
        }
        if (nameLabel != null) {
            nameLabel.setText(UserPrefs.getName());
        }

        Language language = LanguageManager.getInstance(getContext().getApplicationContext()).getUiLocale();
        City city = CityManager.getInstance(getContext().getApplicationContext()).getLivingCity();
        // With no living city set, the label is cleared instead of keeping a stale name.
        if (city != null) {
            String cityName = city.getCityName(language);
            textViewCity.setText(cityName);
        } else {
            textViewCity.setText("");
        }
    }

    /**
     * Zero or a negative count hides the badge. The text is only written when the count is
     * positive, so a hidden badge keeps its last number.
     */
    public void updateUnreadActivityCount(int count) {
        if (textViewActivityCount != null) {
            if (count > 0) {
                textViewActivityCount.setVisibility(VISIBLE);
                textViewActivityCount.setText(String.valueOf(count));
            } else {
                textViewActivityCount.setVisibility(GONE);
            }
        }
    }

    public void setContentClickListener(ContentClickListener listener) { mListener = listener; }

    /**
     * Updates at most one image. A non-empty avatar wins, and the cover is applied only when the
     * avatar is empty. A null user changes nothing.
     */
    public void updateAvatarCover(UserModel user) {
        if (user != null) {
            if (!StringUtils.isEmpty(user.AvatarPhoto)) {
                avatarImageView.setUserModel(user);
            } else if (!StringUtils.isEmpty(user.CoverPhoto)) {
                coverPhotoImageView.setImageUrlPlaceholder(user.CoverPhoto, R.drawable.user_default_cover);
            }
        }
    }

    public interface ContentClickListener {
        void onAvatarCoverClicked();
        void onNotificationClicked();
        void onLivingCityClicked();
    }
}
