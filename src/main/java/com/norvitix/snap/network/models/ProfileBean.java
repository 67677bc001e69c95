/*
 * Declares what a user profile offers its screens: getters for identity, contact data, counts and
 * per-country activity lists; setters for a few locally changed values (about, follow state, temp
 * country, booking country codes, tag); and server actions that report through IResponseHandler.
 * Edit actions take a click listener, and updates take a tag object.
 */
package com.norvitix.snap.network.models;

import android.content.Context;
import android.view.View;

import com.norvitix.snap.network.IResponseHandler;

import java.util.List;

/** What a user profile offers its screens: the profile data and the actions on it. */
public interface ProfileBean {
    /**
     * follow and unFollow name the target both by SSO id and by numeric user id, and report a
     * FollowModel through the handler.
     */
    void follow(Context context, String targetSsoId, int userId, IResponseHandler<FollowModel> handler);
    void unFollow(Context context, String targetSsoId, int userId, IResponseHandler<FollowModel> handler);
    void getUserUpcomingServiceCount(int userId);
    String getShortenUrl();
    int getUserTitle();
    int getAgeId();
    int getGenderId();
    int getPhoneAreaCode();
    int getPhoneAreaCodeId();
    int getTempCountryId();
    void setTempCountryId(int mTempCountryId);
    Object getTag();
    void setTag(Object tag);
    boolean isVIP();
    int getUserId();
    int getStatus();
    String getUsername();
    String getFullname();
    String getEmail();
    String getAbout();
    void setAbout(String about);
    int getRegionId();
    String getSsoUserId();
    String getRegisterCountry();
    String getPhone();
    int getUserGrade();
    String getUserGradeName();
    boolean isFollowed();
    void setFollowed(boolean isFollowed);
    String getFacebookId();
    String getHuaweiId();
    String getGoogleId();
    int getIdolCount();
    int getFanCount();
    int getReviewCount();
    int getBookmarkedRestaurantCount();
    int getBookmarkedOfferCount();
    int getBookmarkedVoucherCount();
    int getUploadedPhotoCount();
    int getEventCount();
    void updateBio(String bio, IResponseHandler<UserProfileModel> handler, Object tag);
    List<String> getActiveCountryCodes();
    List<String> getActiveReviewCountryCodes();
    List<String> getActivePhotoCountryCodes();
    List<String> getActiveEventCountryCodes();
    List<String> getActiveVideoCountryCodes();
    void updateAvatarCoverPhoto(String filePath, int type, IResponseHandler<UserProfileModel> handler, Object tag);
    void goToEditCoverPhoto(View.OnClickListener listener);
    void goToEditAvatar(View.OnClickListener listener);
    void goToEditBio(View.OnClickListener listener);
    /**
     * Bookmark activity is listed by region id (Integer), while review, photo, event, video and
     * booking activity use country code strings.
     */
    List<Integer> getActivePoiBookmarkRegionIds();
    List<Integer> getActiveCouponBookmarkRegionIds();
    List<String> getActiveBookingCountryCodes();
    void setActiveBookingCountryCodes(List<String> activeBookingCountryCodes);
    List<Integer> getActiveVoucherBookmarkRegionIds();
}
