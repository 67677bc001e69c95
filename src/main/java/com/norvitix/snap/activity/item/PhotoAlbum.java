/*
 * Holds the editable state of one photo and turns it into a PhotoPoiData. Sticker, filter and
 * brightness settings are kept in two parallel groups, apply* and temp*, which start with the same
 * defaults; setSticker writes only the temp group. getPhotoData merges this object's dish, price,
 * rating, caption and tag fields with the shared UploadState instance, which supplies the POI,
 * city, publish type and campaign tags. Its result therefore depends on whatever UploadState holds
 * at the moment of the call.
 */
package com.norvitix.snap.activity.item;

import android.content.Context;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.text.style.TextAppearanceSpan;

import com.norvitix.snap.activity.photos.filter.render.Sticker;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2;
import com.norvitix.snap.activity.photos.upload.UploadPhotoFragmentV2;
import com.norvitix.snap.lib.network.models.CampaignTagItem;
import com.norvitix.snap.lib.network.models.PoiModel;
import com.norvitix.snap.lib.network.models.UserModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.CityManager;
import unnamed.PhotoPoiData;
import unnamed.LanguageManager;
import unnamed.StringUtils;
import unnamed.UploadState;

public class PhotoAlbum {
    public String id;
    public String path;
    public long coverID;
    public String name;
    public long count;
    
    /**
     * Pairs a sticker name with its transform; the constructor's fresh Matrix is replaced when
     * setSticker assigns a sticker's matrix.
     */
    public class StickerName {
        public String name;
        public Matrix matrix;
        
        public StickerName() {
            matrix = new Matrix();
        }
    }
    
    /**
     * Applied sticker list; nothing in this class writes it.
     */
    public ArrayList<StickerName> applySticker;
    public Matrix applyMatrix;
    public int[] applyLastPosData3;
    public float[] applyLastPosData2;
    public float[] applyLastPosData1;
    
    /**
     * Working sticker list, replaced wholesale by setSticker.
     */
    public ArrayList<StickerName> tempSticker;
    public Matrix tempmMatrix;
    public int[] tempLastPosData3;
    public float[] tempLastPosData2;
    public float[] tempLastPosData1;
    
    public String taskId;
    public String dishName;
    public String price;
    /**
     * Tagged users; getPhotoData sorts them by userType into two different tag collections.
     */
    public ArrayList<UserModel> userTagList;
    public ArrayList<TextAppearanceSpan> userSpanList;
    /**
     * Free-text tags, sent ahead of the campaign tags in freeTextTags.
     */
    public ArrayList<String> hashTagList;
    /**
     * Only updatedCaption, not this field, is read by getPhotoData.
     */
    public CharSequence caption;
    public String updatedCaption;
    public Location geoLatLong;
    public String originalPath;
    public boolean hasCopy;
    public int rating = 0;
    public boolean isEdited;
    
    public int applyFilterType;
    public int applyBrightnessSeekbarValue;
    public float applyBrightness;
    
    public int tempFilterType;
    public int tempBrightnessSeekbarValue;
    public float tempBrightness;
    
    public String tempSavePath;
    
    /**
     * Chooses the photoSubType in getPhotoData; FOOD, and any type other than PEOPLE, DECOR or
     * MENU, also sends dish name, price and rating.
     */
    public UploadPhotoFragmentV2.PhotoType photoType = UploadPhotoFragmentV2.PhotoType.FOOD;
    public ExifInterface exifInterface;
    public PhotoAlbum() {
        hasCopy = false;
        photoType = UploadPhotoFragmentV2.PhotoType.FOOD;
        rating = 0;
        // Both filter groups start at type -1, seekbar value 50 and brightness 1.0f.
        applyFilterType = -1;
        applyBrightnessSeekbarValue = 50;
        applyBrightness = 1.0f;
        tempFilterType = -1;
        tempBrightnessSeekbarValue = 50;
        tempBrightness = 1.0f;
        isEdited = false;
        // A random UUID without its dashes, which leaves a 32-character hex string.
        taskId = UUID.randomUUID().toString().replace("-", "");
    }
    /**
     * Clears and refills tempSticker, creating it on first use. Each entry shares the sticker's
     * Matrix object rather than a copy, so later changes to that matrix show through here.
     */
    public void setSticker(ArrayList<Sticker> stickers) {
        if (tempSticker == null) {
            tempSticker = new ArrayList<StickerName>();
        }
        tempSticker.clear();
        for (Sticker sticker : stickers){
            StickerName olds = new StickerName();
            olds.name = sticker.name;
            olds.matrix = sticker.matrix;
            tempSticker.add(olds);
        }
    }
    
    public PhotoPoiData getPhotoData(Context ctx) {
        CityManager cityManager = new CityManager(ctx.getApplicationContext());
        new LanguageManager(ctx.getApplicationContext());
        UploadState uploadState = UploadState.getInstance(ctx);
        
        // A null dishName is sent as an empty string, and an empty or null updatedCaption as an
        // empty caption.
        String dishNameStr = "";
        String captionStr = "";
        if (dishName != null) {
            dishNameStr = dishName;
        }
        if (!StringUtils.isEmpty(updatedCaption)) {
            captionStr = updatedCaption;
        }

        List<String> list = new ArrayList<String>();
        // Each campaign tag is appended to the caption and also kept in a list for freeTextTags.
        // For example, caption "Nice" with tag "Lunch" gives "Nice  #Lunch", with two spaces: one
        // added before the loop and one before the '#'. Tags follow the map's iteration order.
        if (uploadState.getCampaignTags() != null && uploadState.getCampaignTags().size() > 0) {
            captionStr += " ";
            for (Map.Entry<Integer, CampaignTagItem> entry : uploadState.getCampaignTags().entrySet()) {
                list.add(entry.getValue().name);
                captionStr += " #" + entry.getValue().name;
            }
        }
        
        PhotoPoiData photoPoiData = new PhotoPoiData();
        PoiModel poiModel = uploadState.getPoi();
        if (poiModel != null) {
            photoPoiData.snapPoiId = poiModel != null && poiModel.SnapPoiId > 0 ? String.valueOf(poiModel.SnapPoiId) : "";
            
            // A CityId of 0 means the city is looked up from the POI's region instead. If that
            // lookup throws, cityId is not assigned.
            if (poiModel.CityId == 0) {
                try {
                    photoPoiData.cityId = "" + cityManager.getCityIdOfRegion(poiModel.regionId);
                } catch (Exception e) {
                }
            } else {
                photoPoiData.cityId = "" + poiModel.CityId;
            }
        } else {
            // With no POI, the city comes from UploadState.
            photoPoiData.cityId = "" + uploadState.getCityId();
        }
        // Any other publish type leaves photoPoiType unset.
        if (uploadState.getPublishType() == UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.OFFICIAL) {
            photoPoiData.photoPoiType = "poi";
        } else if (uploadState.getPublishType() == UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.UNOFFICIAL) {
            photoPoiData.photoPoiType = "unofficialpoi";
            photoPoiData.unofficialPoiName = poiModel.Name;
        } else if (uploadState.getPublishType() == UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.HOME_COOKING) {
            photoPoiData.photoPoiType = "homecooking";
        }
        
        switch (photoType) {
            case PEOPLE:
                photoPoiData.photoSubType = "selfie";
                break;
            case DECOR:
                photoPoiData.photoSubType = "environment";
                break;
            case MENU:
                photoPoiData.photoSubType = "menu";
                break;
            default:
                photoPoiData.photoSubType = "food";
                photoPoiData.dishName = dishNameStr;
                String priceStr = price;
                if (!StringUtils.isEmpty(priceStr))
                    photoPoiData.price = priceStr;
                // A rating of 0, the default, is not sent.
                if (rating > 0) {
                    photoPoiData.rating = rating;
                }
                break; 
        }
        
        photoPoiData.photoCaption = captionStr;
        if (userTagList != null && userTagList.size() > 0) {
            for (UserModel user : userTagList) {
                // 0: registered user, 3: Facebook user
                if (user.userType == 0) {
                    photoPoiData.osFriendTags.add(user.SSOUserId);
                } else if (user.userType == 3) {
                    photoPoiData.fbFriendTags.put(user.snsUserId, user.Username);
                }
            }
        }
        if (hashTagList != null && hashTagList.size() > 0) {
            for (String lang : hashTagList) {
                photoPoiData.freeTextTags.add(lang);
            }
        }
        // Campaign tags are added after the user's own hashtags.
        for (String campaignTag : list) {
            photoPoiData.freeTextTags.add(campaignTag);
        }
        
        return photoPoiData;
    }
}
