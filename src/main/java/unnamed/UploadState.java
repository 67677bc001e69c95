/*
 * Holds the state of one photo upload in a process-wide instance: albums, campaign tags by id, a
 * city id, a POI, the publish type and a random upload id. getInstance creates the instance lazily
 * without locking. reset clears the fields and drops the instance, so the next getInstance starts
 * fresh with a new id.
 */
package unnamed;

import android.content.Context;

import com.norvitix.snap.activity.item.PhotoAlbum;
import com.norvitix.snap.activity.photos.upload.UploadPhotoActivityV2;
import com.norvitix.snap.lib.network.models.CampaignTagItem;
import com.norvitix.snap.lib.network.models.PoiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class UploadState {
    public static UploadState instance;
    public static boolean mayRequestStoragePermission = true;

    public static UploadState getInstance(Context context) {
        if (instance == null) {
            instance = new UploadState(context);

            return instance;
        }

        return instance;
    }

    private Context context;

    private ArrayList<PhotoAlbum> albums;

    private HashMap<Integer, CampaignTagItem> campaignTags;

    private String uploadId;

    private int cityId;
    private PoiModel poi;

    private UploadPhotoActivityV2.PUBLISH_TYPE_ENUM publishType;

    public UploadState(Context context) {
        this.context = context.getApplicationContext();

        // uploadId is always empty here, so each new instance gets a fresh 32-character hex id: a
        // UUID with its four dashes removed.
        if (StringUtils.isEmpty(this.uploadId)) {
            this.uploadId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    public int getAlbumCount() {
        if (albums != null) {
            return albums.size();
        }

        return 0;
    }

    public ArrayList<PhotoAlbum> getAlbums() {
        return albums;
    }

    public void setAlbums(ArrayList<PhotoAlbum> albums) {
        this.albums = albums;
    }

    public HashMap<Integer, CampaignTagItem> getCampaignTags() {
        if (this.campaignTags == null) {
            this.campaignTags = new HashMap<Integer, CampaignTagItem>();
        }

        return campaignTags;
    }

    public void setCampaignTags(HashMap<Integer, CampaignTagItem> campaignTags) {
        this.campaignTags = campaignTags;
    }

    /**
     * After reset nulls the id, a caller still holding the old object gets a new id here rather
     * than null.
     */
    public String getUploadId() {
        if (StringUtils.isEmpty(uploadId)) {
            uploadId = UUID.randomUUID().toString().replace("-", "");
        }
        return uploadId;
    }

    public int getCityId() {
        return this.cityId;
    }

    public void setCityId(int id) {
        this.cityId = id;
    }

    public PoiModel getPoi() {
        return poi;
    }

    public void setPoi(PoiModel poi) {
        this.poi = poi;

        if (poi != null) {
            int id;
            // A POI whose city id is 0 takes the city of its region from CityManager; any non-null
            // POI also sets the publish type to OFFICIAL, while a null POI only clears the POI.
            if (poi.CityId != 0) {
                id = poi.CityId;
            } else {
                id = CityManager.getInstance(context).getCityIdOfRegion(poi.regionId);
            }
            setCityId(id);
            setPublishType(UploadPhotoActivityV2.PUBLISH_TYPE_ENUM.OFFICIAL);
        }
    }

    public UploadPhotoActivityV2.PUBLISH_TYPE_ENUM getPublishType() {
        return publishType;
    }

    public void setPublishType(UploadPhotoActivityV2.PUBLISH_TYPE_ENUM publishType) {
        this.publishType = publishType;
    }

    /**
     * cityId is not cleared, but the next getInstance builds a new object where it starts at 0.
     */
    public void reset() {
        albums = null;
        campaignTags = null;
        poi = null;
        publishType = null;
        uploadId = null;
        instance = null;
    }
}
