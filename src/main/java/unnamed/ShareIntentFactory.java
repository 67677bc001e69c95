/*
 * Fills localized string templates from resources with model fields to build share intents for
 * photos, POIs, topics, editors, offers and group photos. Photo and POI intents take their text
 * from the two bundle builders and copy the bundle's message into EXTRA_TEXT. Topic and offer
 * methods fill their bundle inline. Editor and group-photo intents carry only text, plus a subject
 * for editors.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.snap.R;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;

/**
 * Builds ACTION_SEND "text/plain" share intents. Photo, POI, topic and offer intents also carry a
 * "shareObject" bundle with subject, message, caption and link keys, so callers must keep those
 * key names.
 */
public class ShareIntentFactory {

    /**
     * Builds a prefix for the %dishpoi% placeholder: " [Dish] - " when DishName is non-empty,
     * followed by the home-cooking label for POI type 1, the unofficial POI name for type 12, or
     * the official POI name otherwise. With DishName "Soup" and Poi.Name "Cafe" the prefix is "
     * [Soup] - Cafe ".
     */
    public static Bundle buildPhotoShareBundle(final PhotoModel photo, final Context context) {
        Bundle bundle = new Bundle();
        String content = context.getString(R.string.share_photo_content_other);
        String emailSubject = context.getString(R.string.share_photo_email_subject);
        String dishPoi = "";
        if (photo.DishName != null && !StringUtils.isEmpty(photo.DishName))
            dishPoi += " [" + photo.DishName + "] - ";
        if (photo.photoPoiType == 1) {
            dishPoi += context.getString(R.string.profile_homeCooking) + " ";
        } else if (photo.photoPoiType == 12) {
            dishPoi += photo.unOfficialPoi.name + " ";
        } else if (photo.Poi != null) {
            dishPoi += photo.Poi.Name + " ";
        }

        content = content.replace("%dishpoi%", dishPoi);
        // Starts empty so that a null seoUrl puts nothing, rather than the text null, into the
        // message.
        String url = "";
        if (photo.seoUrl != null)
            url = photo.seoUrl;

        // The subject is taken before %link% is filled, so it has the link removed, while the
        // message gets the URL plus a trailing space.
        bundle.putString("subject", content.replace("%link%", ""));
        content = content.replace("%link%", url + " ");
        bundle.putString("emailSubject", emailSubject);
        bundle.putString("message", content);
        bundle.putString("caption", photo.Caption);

        // Unlike the message, the link key holds seoUrl unchanged, so it can be null.
        bundle.putString("link", photo.seoUrl);
        return bundle;
    }

    /**
     * Assembles two texts. The first starts with the POI name, then adds the first district in
     * parentheses and a URL line. The second comes from the address template with %POI% removed
     * and a phone line appended. For example, name Cafe and district Central give "Cafe (Central)"
     * before the URL line.
     */
    public static Bundle buildPoiShareBundle(final PoiModel poi, final Context context) {
        Bundle bundle = new Bundle();
        String content = context.getResources().getString(R.string.sr2_share_poi_content);
        String subject = "";
        if (!StringUtils.isEmpty(poi.Name)) {
            content = content.replace("%POI%", "");
            subject += poi.Name;
            bundle.putString("subject", poi.Name);
        }
        if (poi.districts != null && poi.districts.size() > 0) {
            subject += " (" + poi.districts.get(0).Name + ")";
        }
        if (!StringUtils.isEmpty(poi.Address)) {
            content = content.replace("%ADDRESS%", poi.Address);
        }
        if (!StringUtils.isEmpty(poi.phone)) {
            content += context.getResources().getString(R.string.sr2_share_poi_content_tel).replace("%PHONE%", poi.phone);
        }
        if (!StringUtils.isEmpty(poi.poiUrl)) {
            subject += context.getResources().getString(R.string.sr2_share_poi_content_url).replace("%LINK%", poi.poiUrl);
            bundle.putString("link", poi.poiUrl);
        }

        // The name-based text is stored under message and the address template under caption;
        // createPoiShareIntent reads message for EXTRA_TEXT.
        bundle.putString("message", subject);
        bundle.putString("caption", content);
        return bundle;
    }

    public static Intent createPoiShareIntent(final PoiModel poi, final Context context, final Uri croppedImage) {
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        Bundle bundle = buildPoiShareBundle(poi, context);
        shareIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString("message"));
        // An email subject with %poi% replaced by the name is added only when the name is
        // non-empty.
        if (poi != null && !StringUtils.isEmpty(poi.Name)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sr2_share_email_subject).replace("%poi%", poi.Name));
        }
        shareIntent.putExtra("shareObject", bundle);
        return shareIntent;
    }

    public static Intent createPhotoShareIntent(final PhotoModel photo, final Context context, final Uri croppedImage) {
        Intent shareIntent;
        shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        Bundle bundle = buildPhotoShareBundle(photo, context);
        // The text is the message with the link filled in, and the subject comes from the separate
        // email-subject resource.
        shareIntent.putExtra(Intent.EXTRA_TEXT, bundle.getString("message"));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, bundle.getString("emailSubject"));
        shareIntent.putExtra("shareObject", bundle);

        // Each condition compares string literals, so the first branch is the one taken and
        // facebook_id_pro is stored under the Facebook application-id extra.
        if (("PRODUCTION".toUpperCase()).equals("PRODUCTION")) {
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", context.getString(R.string.facebook_id_pro));
        } else if (("PRODUCTION").equals("STAGING")) {
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", context.getString(R.string.facebook_id_pro));
        } else if (("PRODUCTION").equals("UAT")) {
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", context.getString(R.string.facebook_id_uat));
        } else {
            shareIntent.putExtra("com.facebook.platform.extra.APPLICATION_ID", context.getString(R.string.facebook_id_uat));
        }
        return shareIntent;
    }

    /**
     * The link stored in the bundle, and the URL inside the share text, depend on which
     * TopicDetailFragment tab index the caller passes.
     */
    public static Intent createTopicShareIntent(final TopicModel topic, final Context context, final Uri croppedImage,int index) {
        Bundle bundle = new  Bundle() ;
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");


        String topicId;

        topicId = context.getResources().getString(R.string.share_topic_content);

        String url ;

        // index is compared with Index ordinals: the Poi, BookmarkedPoi and Friend tabs use the
        // restaurant URL and every other value uses the dish URL. Reordering that enum changes
        // which URL is picked.
        if (index == TopicDetailFragment.Index.Poi.ordinal() ||
                index == TopicDetailFragment.Index.BookmarkedPoi.ordinal() ||
                index == TopicDetailFragment.Index.Friend.ordinal()){
            url  = topic.seoUrlRestaurant ;
        }else{
            url = topic.seoUrlDish ;
        }
        bundle.putString("link", url);

        // The template is formatted with the topic name first and the chosen URL second.
        String topicUrl = String.format(topicId, topic.name, url);
        bundle.putString("caption", "");



        String subject;
        subject = context.getResources().getString(R.string.share_topic_subject_guest);

        // The bundle subject is "name | app name", while EXTRA_SUBJECT gets the fixed guest
        // subject string, so the two subjects differ.
        bundle.putString("subject", topic.name + " | " + context.getString(R.string.app_name));

        shareIntent.putExtra(Intent.EXTRA_TEXT, topicUrl);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        shareIntent.putExtra("shareObject",bundle);
        return shareIntent;
    }

    /**
     * Formats share_editor_content with the editor's name, then seoUrl. The name alone becomes the
     * subject, and no shareObject bundle is attached.
     */
    public static Intent createEditorShareIntent(final TopicSummaryModel editor, final Context context, final Uri croppedImage) {
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String content = context.getResources().getString(R.string.share_editor_content);

        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(content, editor.name, editor.seoUrl));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, editor.name);
        return shareIntent;
    }

    /**
     * Fills one template twice: offerContent for EXTRA_TEXT and emailContent for the bundle
     * caption, with the same link and POI substitutions in both.
     */
    public static Intent createOfferShareIntent(OfferSnapModel offer, Context context, Uri croppedImage) {
        Bundle bundle = new  Bundle() ;
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String offerContent = context.getResources().getString(R.string.share_offer_content);
        String emailContent = context.getResources().getString(R.string.share_offer_content);
        // The subTitle check decides both texts. When subTitle is non-empty, the share text gets
        // subTitle and the email text gets title; otherwise %title% is removed from both.
        if (!StringUtils.isEmpty(offer.subTitle)) {
            offerContent = offerContent.replace("%title%", offer.subTitle);
            emailContent = emailContent.replace("%title%", offer.title);
        } else {
            offerContent = offerContent.replace("%title%", "");
            emailContent = emailContent.replace("%title%", "");
        }

        // Only the first POI is used, inserted as " - Name (District)"; a null first entry removes
        // the placeholder.
        if (offer.pois != null && offer.pois.size() > 0) {
            PoiModel poi = offer.pois.get(0);
            if (poi != null) {
                offerContent = offerContent.replace("%poidistrict%", " - " + poi.Name + " (" + poi.district.Name + ")");
                emailContent = emailContent.replace("%poidistrict%", " - " + poi.Name + " (" + poi.district.Name + ")");
            } else {
                offerContent = offerContent.replace("%poidistrict%", "");
                emailContent = emailContent.replace("%poidistrict%", "");
            }
        }

        if (!StringUtils.isEmpty(offer.seoUrl)) {
            offerContent = offerContent.replace("%link%", offer.seoUrl);
            emailContent = emailContent.replace("%link%", offer.seoUrl);
        } else {
            offerContent = offerContent.replace("%link%", "");
            emailContent = emailContent.replace("%link%", "");
        }

        // The region suffix is " - " plus the city name in the UI locale when the region id
        // matches a city, and empty otherwise.
        String region;
        if (CityManager.getInstance(context).findCityByRegionId(offer.orRegionId) != null) {
            region = " - " + CityManager.getInstance(context).findCityByRegionId(offer.orRegionId).getCityName(LanguageManager.getInstance(context).getUiLocale());
        } else {
            region = "";
        }

        shareIntent.putExtra(Intent.EXTRA_TEXT, offerContent);
        // The bundle subject uses subTitle plus the region, while EXTRA_SUBJECT uses title, so the
        // two subjects can differ for the same offer.
        bundle.putString("subject", context.getString(R.string.sr2_offer_list_item_title) + " - " + offer.subTitle + region);
        bundle.putString("link", offer.seoUrl);
        bundle.putString("caption", emailContent);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sr2_offer_list_item_title) + " - " + offer.title);
        shareIntent.putExtra("shareObject", bundle);
        return shareIntent;
    }

    /**
     * Formats share_group_photo_content with the URL as its only argument; no subject or bundle is
     * added.
     */
    public static Intent createGroupPhotoShareIntent(String url, final Context context) {
        Intent shareIntent;
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        String content = context.getResources().getString(R.string.share_group_photo_content);

        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(content, url));
        return shareIntent;
    }


}
