/*
 * Lists share and notification setting constants with no attached codes, so only names and
 * ordinals tell them apart. Inserting or reordering constants shifts the ordinal of every later
 * one.
 */
package com.norvitix.snap.ui.enums;

public enum ShareEnum {
    Res,
    FBPublishApprovedReview,
    ActivityFeed,
    EmailFeedDefaultChecked,
    EmailFeedDefaultUnchecked,
    FBShareLikes,
    FBShareBookmarks,
    SinaWeiBoApprovedReview,
    SinaWeiBoWantTo,
    FBShareFollows,
    MyPoiOfferNotification,
    NearbyPoiOfferNotification,
    MarketingPromotionNotification,
    MyBookmarkedDistrict,
    MyBookmarkedCuisine,
    EventInvitationNotification,
    MemberEventAndNewsNotification,
    UserSettingTypeNotificationEventBooking,
    UserSettingTypeNotificationEventOffer,
    ORAPITypeUserSettingUpdate,
    MyVoucherNotification
}
