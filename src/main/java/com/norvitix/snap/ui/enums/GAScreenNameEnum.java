/*
 * Maps each app screen to a dot-separated tag fragment used to build tracking screen names, read
 * through getGaTagName. getRootGaTagName reduces a fragment to its first segment. The SR2 helpers
 * append a shop id to fixed SR2 fragments, and only the Foodpanda helper also uses the receiving
 * constant, by prefixing its root segment. The static helpers stand apart from any constant: they
 * turn paging values into a page-number string, either from the startat and rows request
 * parameters or from plain ints, and isPage1 builds on getPageNum to tell whether a request is on
 * its first page.
 */
package com.norvitix.snap.ui.enums;

import com.sotwtm.util.Log;

import java.util.List;

import org.apache.http.NameValuePair;
import unnamed.ParamUtils;

/**
 * Tag strings need not be unique: CouponFilter and CouponId both hold .Coupon., so a tag cannot be
 * mapped back to a single constant.
 */
public enum GAScreenNameEnum {
    /**
     * Empty tag: getRootGaTagName returns an empty string for it, and the Foodpanda helper called
     * on it adds no prefix.
     */
    Default(""),
    Home(".Home"),
    RECSYSSR1Poi(".recsys.SR1.poi."),
    RECSYSSR1Offer(".recsys.SR1.offer."),
    ViewAllLocation(".ViewAll.Location"),
    ViewAllCuisine(".ViewAll.Cuisine"),
    Explore(".Explore."),
    HomeExplore(".Home.Explore."),
    AdvSearch(".AdvSearch"),
    AdvSearchSR1Page(".AdvSearch.SR1."),
    ORPay(".ORPay."),
    QckSearch(".QckSearch"),
    QckSearchSR1Page(".QckSearch.SR1."),
    OfferSR1Page(".Offer.SR1."),
    MewsSR1Page(".News.SR1."),
    PhotoSR1Page(".Photo.SR1."),
    NearbySR1Page(".Nearby.SR1."),
    BuffetSR1page(".Buffet.SR1."),
    QueueSR1page(".Queue.SR1."),
    QueueTicket(".Queue.ticket."),
    HotpotSR1Page(".Hotpot.SR1."),
    NightMarketSR1Page(".nightMarket.SR1."),
    TMSR1Page(".TM.SR1."),
    TAKEAWAYSR1Page(".Takeaway.SR1."),
    OtherSR1(".Other."),

    DeliverySR1Page(".Delivery.SR1."),
    DeliverySR2Order(".Delivery.order."),
    DeliveryContact(".Delivery.contact"),
    DeliveryAddress(".Delivery.address"),
    DeliveryPayment(".Delivery.payment"),
    DeliverySummary(".Delivery.summary."),
    DeliverySuccess(".Delivery.success."),
    DeliveryStatus(".Delivery.status"),
    DeliverySubmissionFail(".SubmissionFail"),
    DeliveryStatusUnKnown(".StatusUnKnown"),
    DeliveryLoginInfo(".LoginInfo"),
    DeliverySR2OrderDetail(".Delivery.orderDetail."),


    Chart(".Chart"),
    ChartSR1Rating(".Chart.SR1.Rating"),
    ChartSR1Dessert(".Chart.SR1.Dessert"),
    ChartSR1Popular(".Chart.SR1.Popular"),
    ChartSR1Bookmark(".Chart.SR1.Bookmark"),
    Filters(".filters"),
    FiltersPage(".filters."),
    CouponFilter(".Coupon."),
    Maps(".maps"),
    MapNearby(".Map.Nearby"),
    MapOfferNearby(".Map.OfferNearby"),
    MapNearbyBookmark(".Map.Nearby.Bookmark"),
    MapNearbyOfferBookmark(".Map.OfferNearby.Bookmark"),
    /**
     * Unlike most tags this one has no leading dot; getRootGaTagName still returns .SR1 because it
     * adds the dot itself.
     */
    SR1Refined("SR1.refined"),
    Bookmark(".bookmark"),
    BookmarkPage(".bookmark."),

    NewPoiSr1(".NewPoi.SR1."),
    NewPoi(".NewPoi."),


    CouponList(".CouponList"),
    VoucherList(".voucherList"),
    PoiVoucherList(".PoiVoucherList"),
    VoucherRefineList(".VoucherList.SR1"),
    VoucherBookmarkList(".VoucherList.Bookmark"),
    CouponId(".Coupon."),
    VoucherId(".voucher."),
    /**
     * No leading dot here either; its root tag comes out as .voucher.
     */
    VoucherDetail("voucher.detail"),
    MyVoucherId(".MyVoucher."),
    ModeVoucher(".voucherList.restaurant"),
    VoucherPayment(".voucher.payment."),
    VoucherCheckout(".voucher.checkout."),
    VoucherPaymentSuccess(".voucher.paymentSuccess"),
    VoucherPaymentPending(".voucher.paymentPending"),


    MyAvailableVoucher(".MyAvailableVoucher"),
    MyRedeemedVoucher(".MyRedeemedVoucher"),
    MyOthersVoucher(".MyOthersVoucher"),

    BEASR1Page(".BEA.SR1."),
    BEASR1Refined(".BEA.SR1.Refined"),

    AsiaMilesSR1Page(".AsiaMiles.SR1."),
    AsiaMilesSR1Refined(".AsiaMiles.SR1.Refined"),
    Hotnews(".Hotnews"),
    HotnewsId(".Hotnews."),
    LastestReview(".LatestRvw"),
    LastestReviewId(".LatestRvw."),
    LastestReviewEditOrChoice(".LatestRvw.editorchoice."),
    LastestReviewSmile(".LatestRvw.smile."),
    LastestReviewCry(".LatestRvw.cry."),
    LastestReviewDetail(".LatestRvw.detail."),
    QRScan(".QRScan"),
    WriteReview(".WriteRvw"),

    MyBookmarkedOffer(".MyBookmarkedOffer"),
    MyBookmarkedVoucher(".MyBookmarkedVoucher"),
    BookmarkedVoucher(".BookmarkedVoucher"),
    MyBookmarkLandmark(".MyBookmarkLandmark."),
    MyInboxPersonal(".MyInbox.Personal."),
    MyInboxOR(".MyInbox.OR."),
    MybookmarkedPOI(".MyBookmarkedPOI"),

    MybookmarkedCat(".MyBookmarkCat"),
    BookmarkedCat(".BookmarkCat"),

    MyPublishedReview(".MyPublishedReview"),
    MyPendingReview(".MyPendingReview"),
    MyDraftReview(".MyDraftReview"),


    MyPhoto(".MyPhoto"),
    MyBooking(".MyBooking"),
    MyGathering(".MyGathering"),
    MyOrderList(".MyOrderList"),

    MyQR(".myqr"),
    MyQueue(".myqueue"),
    Created(".created"),
    Replied(".replied"),
    Settings(".Settings"),

    Me(".Me"),
    Profile(".Profile"),

    BookingCouponList(".BookingCouponList"),
    BookingOffer(".or.myor.bkmOffer"),
    BookingCouponBookmarkList(".BookingCouponList.bookmark"),
    /**
     * The SR2 helper methods below read these shop-id constants directly and append the shop id
     * after the trailing dot.
     */
    SR2OverviewShopId(".SR2.overview."),
    SR2MapShopId(".SR2.map."),
    SR2PopularDishListShopId(".SR2.popularDish.list."),
    SR2PopularDishDetailShopId(".SR2.popularDish.detail."),
    SR2RMSNoticeboardShopId(".SR2.RMS.noticeboard."),
    SR2RMSShopId(".SR2.RMS.Info."),
    SR2ReviewShopId(".SR2.review."),
    SR2PhotoShopId(".SR2.photo."),
    SR2BuffetShopId(".SR2.Buffet."),
    SR2MenuShopId(".SR2.Menu."),
    SR2TableMapShopId(".SR2.TableMap."),
    SR2FoodpandaShopId(".SR2.FoodPanda."),
    SR2HotpotShopId(".SR2.HotPot."),
    SR2MoreInfo(".SR2.moreinfo."),
    SR2EmenuAll(".SR2.emenu.all."),
    SR2EmenuCustom(".SR2.emenu.custom."),
    SR2EmenuItemDetail(".SR2.emenu.detail."),
    SR2EmenuCategory(".SR2.emenu.cat"),
    SR2EmenuTime(".SR2.emenu.time."),

    ReviewId(".Review."),
    PhotoId(".Photo."),

    NewsfeedPostId(".Newsfeed.Post."),

    MyUpcomingBooking(".MyUpcomingBooking"),
    MyPastBooking(".MyPastBooking"),
    MyPoints(".MyPoints"),
    MyRetentionCoupon(".MyRetentionCoupon"),

    BookingDetail(".BookingDetail"),
    BookingMenu(".TM.Menu.Offer"),
    BookingMenuList(".TM.Menu.Offer.List."),
    RedeemSuccess(".RedeemSuccess"),
    BookingFilter(".BookingOffer.Filter"),
    GplusRegistration(".Gplus.Registration"),
    GplusSuccess(".Gplus.success"),

    MyAlbumRestaurant(".MyAlbumRestaurant"),
    MyAlbumAll(".MyAlbumAll"),
    MyAlbumFood(".MyAlbumFood"),
    MyAlbumMenu(".MyAlbumMenu"),
    MyAlbumDecor(".MyAlbumDecor"),
    MyAlbumOthers(".MyAlbumOthers"),

    AlbumRestaurant(".AlbumRestaurant"),
    AlbumAll(".AlbumAll"),
    AlbumFood(".AlbumFood"),
    AlbumMenu(".AlbumMenu"),
    AlbumDecor(".AlbumDecor"),
    AlbumOthers(".AlbumOthers"),

    PublishedReview(".PublishedReview"),
    Follower(".Follower"),
    Following(".Following"),
    BookmarkedPOI(".BookmarkedPOI."),
    BookmarkedOffer(".BookmarkedOffer"),
    AMLCONNECT(".aml.connect"),
    MyFollower(".MyFollower"),
    MyFollowing(".MyFollowing"),

    TmSuccess(".TM.success."),
    TmBooking(".TM.booking."),





    JobFunction(".job.function"),
    JobSr1(".jobs."),
    PoiJobSr1(".poijobs."),
    JobFilter(".job.filter"),
    JobDetail(".job."),
    JobInfo(".job.info"),
    JobSuccess(".job.success"),
    JobApplied(".job.applied"),
    JobSaved(".job.saved"),
    JobRecord(".job.record"),


    Login(".login"),
    NEWPWDMOBILE(".newpwd.mobile"),
    NEWPWDEMAIL(".newpwd.email"),
    SIGNUPMOBILE(".signup.mobile"),
    SIGNUPSNS(".signup.sns"),
    SIGNUPEMAIL(".signup.email"),

    // NEWSFEED
    NEWSFEEDARTICLE(".Newsfeed.Articles."),
    NEWSFEEDSR1(".Newsfeed.SR1."),
    NEWSFEEDFOLLOWING(".Newsfeed.Followings."),
    NEWSFEEDLIKELIST(".Newsfeed.LikeList."),

    FOLLOWLISTREC(".FollowList.REC"),
    FOLLOWLISTFB(".FollowList.fb"),
    FOLLOWLISTQR(".FollowList.qr"),

    TAKEAWAYORDER(".Takeaway.order."),
    TAKEAWAYBASKET(".Takeaway.basket."),
    TAKEAWAYCHECKOUT(".Takeaway.checkout."),
    TAKEAWAYPAYMENT(".Takeaway.payment."),
    SR2BOOKMARKLIST(".SR2.bookmarklist."),
    TAKEAWAYTHEMELIST(".ThemeList.Takeaway."),
    ORPAYTHEMELIST(".ORPay.SR1."),
    ORPAYOFFER(".ORPay.Offer."),
    ORPAYOFFERINFO(".ORPay.Info"),

    SELFORDERTHEMELIST(".ThemeList.SelfOrder."),
    SELFORDERORDER(".SelfOrder.order."),
    SELFORDERBASKET(".SelfOrder.basket."),
    SELFORDERCHECKOUT(".SelfOrder.checkout."),
    SELFORDERPAYMENT(".SelfOrder.payment."),
    SELFORDERRECORD(".SelfOrder.record."),
    SELFORDEROPENQR(".SelfOrder.qrscan."),
    SELFORDERDETAIL(".SelfOrder.detail."),
    SELFORDERBILL(".SelfOrder.bill."),
    TAKEAWAYDETAIL( ".Takeaway.detail."),

    ExploreReelPhoto(".Explore.Reel.Photo."),
    ReelPhoto(".SR1.Reel.Photo."),
    ReelShare(".SR1.Reel.Photo.Share."),
    ReelComment(".SR1.Reel.Photo.Comment."),
    ReelReport(".SR1.Reel.Photo.Report."),
    RECSYS(".RECSYS."),

    MMS(".MMS."),
    MMSSR1(".Sr1."),
    MMSNEWSFEED(".Newsfeed."),
    MMSMORE(".More."),
    MMSSHOP(".Shop"),

    MEMBERSHIPPOINT(".MembershipPoint"),
    /**
     * Holds a %s format specifier that nothing in this enum fills in, so getGaTagName returns it
     * unformatted.
     */
    MEMBERSHIPBIND(".MembershipPoint.%s"),
    AIACONNECT(".MembershipPoint.AIA.Connect"),
    AIATC(".MembershipPoint.AIA.TC"),
    AIAREDIRECT(".MembershipPoint.AIA.Redirect"),
    AIACAMPAIGN(".MembershipPoint.AIA.Campaign"),
    /**
     * Same %s specifier, placed before the History segment; getRootGaTagName gives
     * .MembershipPoint for this tag and for MEMBERSHIPBIND.
     */
    MEMBERHISTORY(".MembershipPoint.%s.History"),
    AIAVERICATIONSUCCESS(".MembershipPoint.AIA.Verification.Success"),
    AIAVERIFY(".MembershipPoint.AIA.Verify"),

    QUICKACTIONHOTSPOT(".Travel.Hotspots"),
    WHATSAPPSTICKER(".Whatsapp.Sticker"),
    CHARTPREVIEWRATING(".Chart.Preview.Rating"),
    CHARTPREVIEWPOPULAR(".Chart.Preview.Popular"),
    CHARTPREVIEWBOOKMARK(".Chart.Preview.Bookmark"),
    CHARTPREVIEWDESSERT(".Chart.Preview.Dessert"),

    PrmeiumMenuDetail(".PrmeiumMenuDetail"),

    BookingFormOfferLayer(".BookingFormOfferLayer"),
    ;
    private String gaTagName;

    GAScreenNameEnum(String gaTagName) {
        this.gaTagName = gaTagName;
    }

    public String getGaTagName() {
        return gaTagName;
    }

    /**
     * Returns the first non-empty dot-separated segment with a dot put back in front. For
     * .SR2.overview. the split gives an empty string, SR2 and overview, so the result is .SR2; a
     * tag with no segments gives an empty string.
     */
    public String getRootGaTagName() {
        // The dot is escaped because split takes a regular expression, where an unescaped dot
        // matches any character and would leave no segments.
        String[] splitTags = this.gaTagName.split("\\.");
        String rootTag = "";
        for (String s : splitTags) {

            // Skips the empty segment that a leading dot produces at index 0.
            if (s != null && s.length() > 0) {
                rootTag = "." + s;
                break;
            }
        }
        return rootTag;
    }

    /**
     * Reads SR2OverviewShopId rather than this constant, so the result is the same whichever
     * constant it is called on; shop 123 gives .SR2.overview.123. The other SR2 helpers below
     * follow the same pattern with their own constant, except the Foodpanda one.
     */
    public String getSR2OverViewGaTag(int shopId) {
        return SR2OverviewShopId.getGaTagName() + shopId;
    }

    public String getSR2ReviewGaTag(int shopId) {
        return SR2ReviewShopId.getGaTagName() + shopId;
    }

    public String getSR2PhotoGaTag(int shopId) {
        return SR2PhotoShopId.getGaTagName() + shopId;
    }

    public String getSR2MenuGaTag(int shopId) {
        return SR2MenuShopId.getGaTagName() + shopId;
    }

    public String getSR2BuffetGaTag(int shopId) {
        return SR2BuffetShopId.getGaTagName() + shopId;
    }

    public String getSR2TableMapGaTag(int shopId) {
        return SR2TableMapShopId.getGaTagName() + shopId;
    }

    /**
     * Unlike the other SR2 helpers, this one prefixes the root tag of the receiving constant: Home
     * with shop 7 gives .Home.SR2.FoodPanda.7, and Default gives .SR2.FoodPanda.7.
     */
    public String getSR2FoodpandaGaTag(int shopId) {
        return getRootGaTagName() + SR2FoodpandaShopId.getGaTagName() + shopId;
    }

    public String getSR2HotpotGaTag(int shopId) {
        return SR2HotpotShopId.getGaTagName() + shopId;
    }

    /**
     * Returns an empty string when params is null, when either startat or rows is absent, or when
     * computing the page fails; isPage1 treats that empty result as page one.
     */
    public static String getPageNum(List<NameValuePair> params) {
        if (params == null) {
            return "";
        }
        if (!ParamUtils.containsParam(params, "startat")) {
            return "";
        }
        if (!ParamUtils.containsParam(params, "rows")) {
            return "";
        }
        int startAt;
        int rows;
        String pageNum = "";
        try {
            startAt = Integer.parseInt(ParamUtils.getParamValue(params, "startat"));
            rows = Integer.parseInt(ParamUtils.getParamValue(params, "rows"));
            // Integer division runs before Math.ceil, so the page is (startAt + rows) / rows
            // rounded down: startat 20 with rows 10 gives 3, and startat 5 with rows 10 gives 1.
            pageNum = Integer.toString((int) Math.ceil((startAt + rows) / rows));
        } catch (Exception ex) {
            // Catches non-numeric values and a rows value of zero, which throws
            // ArithmeticException; pageNum then stays empty.
            Log.w(GAScreenNameEnum.class.getName(), "Calculate the page number encountered error. " + ex);
        }

        return pageNum;
    }

    /**
     * Rounds startAt / rows up and does not drop a zero page below 1. With startAt 25 and rows 10
     * the division gives 2, plus 1 for the remainder, so 3; startAt 20 gives 2, where getPageNum
     * returns 3 for the same values.
     */
    public static String getPageNumForGA(int startAt, int rows) {
        try {
            int page = startAt / rows;
            if (startAt % rows > 0) {
                page += 1;
            }
            // A zero page, as from startAt 0, becomes page 1; a page below zero is left as it is.
            page = page == 0 ? page + 1 : page;
            return String.valueOf(page);
        } catch (Exception ex) {
        }

        // Reached only when the division throws, which happens when rows is zero; page 1 is the
        // fallback.
        return String.valueOf(1);
    }

    /**
     * Returns false only when getPageNum yields a number above 1; missing params, a failed
     * calculation and pages 0 or 1 all count as page one.
     */
    public static boolean isPage1(List<NameValuePair> params) {
        String pageNum = getPageNum(params);
        if (pageNum.length() > 0) {
            try {
                int numPage = Integer.parseInt(pageNum);
                if (numPage > 1) {
                    return false;
                }
            } catch (Exception ex) {
                Log.w(GAScreenNameEnum.class.getName(), "Convert the page number from string to integer, encountered error. " + ex);
            }
        }

        return true;
    }

}
