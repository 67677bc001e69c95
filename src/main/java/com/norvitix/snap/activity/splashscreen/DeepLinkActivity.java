/*
 * Turns an incoming view Uri into a short URL string, asks the API to resolve it, and opens the
 * screen that matches the resolved request type. onCreate builds the string and sends the request.
 * The success callback passes a non-null result to handleDeepLinkModel, which picks a target by
 * requestType, or by a nonzero photo or offer id, and either starts it directly or goes through
 * one of the prepare helpers. The create helpers wrap the bare ids and keywords from the response
 * into the model objects the search screen reads. The activity finishes itself once the request
 * completes, whether or not a screen was opened.
 */
package com.norvitix.snap.activity.splashscreen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.snap.activity.editorPick.EditorPickDetailActivity;
import com.norvitix.snap.activity.enlarge.EnlargeActivity;
import com.norvitix.snap.activity.offer.item.OfferDetailActivity;
import com.norvitix.snap.activity.search.result.SearchResultActivity;
import com.norvitix.snap.activity.sr2.AllPhotosActivity;
import com.norvitix.snap.activity.sr2.Sr2Activity;
import com.norvitix.snap.activity.superclass.OpenSnapSuperActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailActivity;
import com.norvitix.snap.activity.topic.detail.TopicDetailFragment;
import com.norvitix.snap.lib.network.models.DistrictsModel;
import com.norvitix.snap.lib.network.models.LandmarkModel;
import com.norvitix.snap.lib.network.models.PhotoModel;
import com.norvitix.snap.lib.network.models.SearchTipItemModel;
import com.norvitix.snap.lib.network.models.SubCuisinesModel;
import com.norvitix.snap.lib.network.models.api.DeepLinkModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Set;

import unnamed.ApiCallback;
import unnamed.CityManager;
import unnamed.DeepLinkScheme;
import unnamed.SearchTipsDao;
import unnamed.SnapApiClient;
import unnamed.StringUtils;
import unnamed.TopicSummaryModel;

public class DeepLinkActivity extends OpenSnapSuperActivity {
    /**
     * The ordinal of this enum, not its name, is sent as the "sr1action" extra, so the constant
     * order is part of the contract: POI is 0 and DISH is 1.
     */
    public enum SR1ACTION{
        POI, DISH
    }
    /**
     * Sent by ordinal as the "sr2action" extra: NORMAL is 0, MAP is 1 and PHOTO is 2, so
     * reordering the constants changes what Sr2Activity receives.
     */
    public enum SR2ACTION{
        NORMAL, MAP, PHOTO
    }

    /**
     * These strings are matched against DeepLinkModel.requestType in handleDeepLinkModel, and each
     * one selects a target screen.
     */
    public final String EDITORPICK = "editorPick";
    public final String SR2 = "poi";
    public final String DISH = "dish";
    public final String RESTAURANT = "restaurants";
    public final String PHOTO = "photo";
    public final String SR2MAP = "poi-map";
    public final String SR2PHOTO = "poi-photos";
    public final String SR1KEYWORDPOI = "restaurants-search";
    public final String SR1KEYWORDDISH = "dish-search";
    public final String SR1DISTRICTPOI = "single-restaurants-district";
    public final String SR1DISTRICTPOIMULTI = "multiple-restaurants-district";
    public final String SR1DISTRICTDISH = "single-dish-district";
    public final String SR1DISTRICTDISHMULTI = "multiple-dish-district";
    public final String SR1CUISINEPOI = "single-restaurants-cuisine";
    public final String SR1CUISINEPOIMULTI = "multiple-restaurants-cuisine";
    public final String SR1CUISINEDISH = "single-dish-cuisine";
    public final String SR1CUISINEDISHMULTI = "multiple-dish-cuisine";
    public final String SR1LANDMARKPOI = "single-restaurants-landmark";
    public final String SR1LANDMARKPOIMULTI = "multiple-restaurants-landmark";
    public final String SR1LANDMARKDISH = "single-dish-landmark";
    public final String SR1LANDMARKDISHMULTI = "multiple-dish-landmark";
    public final String SR1ALLPOI = "multiple-restaurants-all";
    public final String SR1ALLDISH = "multiple-dish-all";
    public final String ALLPHOTO = "photo-album";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data Uri is the link that launched this activity; without one there is nothing to
        // resolve, so the activity closes at once.
        Uri uri = getIntent().getData();

        if (uri == null) {
            finish();
            return;
        }

        String shortUrl;
        String scheme = uri.getScheme();

        if (StringUtils.isEmpty(scheme)) {
            finish();
            return;
        } else if (scheme.equals(DeepLinkScheme.SCHEME)) {
            // Parse the path into a short URL
            shortUrl = "/" + uri.getHost() + uri.getPath();
        } else {
            shortUrl = uri.getPath();
        }
        try {
            // The whole path is encoded as one value, slashes included, so "/poi/123" becomes
            // "%2Fpoi%2F123" before any query is appended.
            shortUrl = URLEncoder.encode(shortUrl, "UTF-8");
            // append the query parameters
            if (!StringUtils.isEmpty(uri.getQuery())) {
                // The query is rebuilt from the decoded parameters, and each value is encoded
                // again. getQueryParameter returns only the first value of a repeated name, so
                // ?a=1&a=2 comes out as "?a=1". A value with a space, such as "x y", becomes
                // "x+y".
                Set<String> paramNames = uri.getQueryParameterNames();
                String queryString = "?";
                for (String name:paramNames) {
                    // queryString starts as "?" (length 1), so "&" is added only before the second
                    // and later pairs.
                    if (queryString.length() > 1) {
                        queryString = queryString + "&";
                    }
                    queryString = queryString + name + "=" + URLEncoder.encode(uri.getQueryParameter(name), "UTF-8");
                }
                shortUrl = shortUrl + queryString;
            }
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, the request still goes out with shortUrl as it stood at the
            // point of failure.
            e.printStackTrace();
        }
        // The call is asynchronous. This activity shows nothing of its own until one of the two
        // callbacks runs, and both callbacks end by finishing it.
        SnapApiClient.getInstance().getDeepLink(this, shortUrl, DeepLinkActivity.class, new ApiCallback<DeepLinkModel>() {
            @Override
            public void onSuccess(int statusCode, int internalErrorCode, byte[] rawBody, DeepLinkModel responseData) {
                if (responseData != null) {
                    handleDeepLinkModel(responseData);
                }

                // The target screen, if any, has already been started by this point, so finishing
                // here only removes this activity from the stack.
                finish();
            }

            @Override
            public void onFailure(int statusCode, int internalErrorCode, Exception e, DeepLinkModel errorResponseData) {
                finish();
            }
        });
    }

    /**
     * The branches are tested in order, and the first match wins. The photo branch also fires for
     * any nonzero photoId when none of the earlier types match, even if requestType names a dish
     * or a search. offerId is checked only after every typed case. Any exception thrown while
     * building an intent is caught below and ends the activity.
     */
    private void handleDeepLinkModel(DeepLinkModel responseData){
        try {
            if (EDITORPICK.equals(responseData.requestType)) {
                //editorial pick
                TopicSummaryModel model = new TopicSummaryModel();
                // Only id and seoUrl are filled in from the response, and the model travels as a
                // Serializable extra under "editorPick".
                model.id = responseData.topicId;
                model.seoUrl = responseData.shortUrl;
                Intent intent = new Intent(this, EditorPickDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("editorPick", model);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (SR2.equals(responseData.requestType)) {
                //sr2
                prepareSr2Intent(responseData.orPoiId, responseData.cityId, SR2ACTION.NORMAL);
            } else if (SR2MAP.equals(responseData.requestType)) {
                //map
                prepareSr2Intent(responseData.orPoiId, responseData.cityId, SR2ACTION.MAP);
            } else if (SR2PHOTO.equals(responseData.requestType)) {
                //photo
                prepareSr2Intent(responseData.orPoiId, responseData.cityId, SR2ACTION.PHOTO);
            } else if (PHOTO.equals(responseData.requestType) || responseData.photoId != 0) {
                //enlarge
                prepareEnlargeIntent("" + responseData.photoId);
            } else if (DISH.equals(responseData.requestType)) {
                //dish
                prepareTopicDetailIntent(2, responseData.topicLv3Id, responseData.shortUrls.restaurant, responseData.shortUrls.dish, responseData.cityId);
            } else if (RESTAURANT.equals(responseData.requestType)) {
                //restaurant
                prepareTopicDetailIntent(1, responseData.topicLv3Id, responseData.shortUrls.restaurant, responseData.shortUrls.dish, responseData.cityId);
            } else if (SR1KEYWORDPOI.equals(responseData.requestType) ||
                    SR1DISTRICTPOI.equals(responseData.requestType) ||
                    SR1CUISINEPOI.equals(responseData.requestType) ||
                    SR1LANDMARKPOI.equals(responseData.requestType) ||
                    SR1DISTRICTPOIMULTI.equals(responseData.requestType) ||
                    SR1CUISINEPOIMULTI.equals(responseData.requestType) ||
                    SR1LANDMARKPOIMULTI.equals(responseData.requestType) ||
                    SR1ALLPOI.equals(responseData.requestType)) {
                //sr1
                prepareSr1Intent(responseData, SR1ACTION.POI);
            } else if (SR1KEYWORDDISH.equals(responseData.requestType) ||
                    SR1DISTRICTDISH.equals(responseData.requestType) ||
                    SR1CUISINEDISH.equals(responseData.requestType) ||
                    SR1LANDMARKDISH.equals(responseData.requestType) ||
                    SR1DISTRICTDISHMULTI.equals(responseData.requestType) ||
                    SR1CUISINEDISHMULTI.equals(responseData.requestType) ||
                    SR1LANDMARKDISHMULTI.equals(responseData.requestType) ||
                    SR1ALLDISH.equals(responseData.requestType)) {
                //sr1 dish
                prepareSr1Intent(responseData, SR1ACTION.DISH);
            } else if (ALLPHOTO.equals(responseData.requestType)) {
                //photo album
                Intent intent = new Intent(this, AllPhotosActivity.class);
                // The album screen is told it was opened from a deep link and is given the
                // resolved url and albumId.
                intent.putExtra("previousPage", AllPhotosActivity.FROM_DEEPLINK);
                intent.putExtra("url", responseData.url);
                intent.putExtra("albumId", responseData.albumId);
                startActivity(intent);
            } else if (responseData.offerId != 0) {
                //offer detail
                Intent intent = new Intent(this, OfferDetailActivity.class);
                // The offer screen receives the offer id and city id under its deep-link extra
                // keys.
                intent.putExtra("deepLinkOfferId", responseData.offerId);
                intent.putExtra("deepLinkCityId", responseData.cityId);
                startActivity(intent);
            } else {
                //unsupported request type
                finish();
            }
        } catch (Exception e) {
            // Any failure in dispatch, for example a missing nested field, is printed and the
            // activity closes without opening a target.
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Each keyword string becomes a search tip whose name and keyword are both that string, and
     * the input order is kept. An empty list gives an empty list.
     */
    private ArrayList<SearchTipItemModel> createDeepLinkSearchKeywordModels(ArrayList<String> keywords){
        ArrayList<SearchTipItemModel> models = new ArrayList<SearchTipItemModel>();
        for (String keyword : keywords) {
            SearchTipItemModel model = new SearchTipItemModel();
            model.name = keyword;
            model.keyword = keyword;
            models.add(model);
        }
        return models;
    }

    /**
     * Only the id is set. The rest of the district model is left at its defaults.
     */
    private DistrictsModel createDeepLinkDistrictModel(int districtId){
        DistrictsModel model = new DistrictsModel();
        model.id = districtId;
        return model;
    }

    /**
     * Each landmark id becomes a model with only its id set, in the same order as the input list.
     */
    private ArrayList<LandmarkModel> createDeepLinkLandmarkModel(ArrayList<Integer> landmarks){
        ArrayList<LandmarkModel> list = new ArrayList<LandmarkModel>();
        for (Integer landmark : landmarks) {
            LandmarkModel model = new LandmarkModel();
            model.id = landmark;
            list.add(model);
        }
        return list;
    }

    /**
     * Each cuisine id becomes a sub-cuisine model with only cuisineId set, in the same order as
     * the input list.
     */
    private ArrayList<SubCuisinesModel> createDeepLinkCuisinesModel(ArrayList<Integer> cuisines){
        ArrayList<SubCuisinesModel> models = new ArrayList<SubCuisinesModel>();
        for (Integer cuisine : cuisines) {
            SubCuisinesModel model = new SubCuisinesModel();
            model.cuisineId = cuisine;
            models.add(model);
        }
        return models;
    }

    /**
     * Builds the search-result intent from the response's filter lists. A filter is added to the
     * bundle only when its list is non-null and non-empty, so a link with only q=["noodle"] sends
     * just "selectedSearchTips" plus the action.
     */
    private void prepareSr1Intent(DeepLinkModel responseData, SR1ACTION sr1Action){
        ArrayList<SearchTipItemModel> keywords = null;
        DistrictsModel district = null;
        ArrayList<LandmarkModel> landmarks = null;
        ArrayList<SubCuisinesModel> cuisines = null;

        if (null != responseData.q && responseData.q.size() > 0) {
            keywords = createDeepLinkSearchKeywordModels(responseData.q);
        }
        if (null != responseData.districts && responseData.districts.size() > 0) {
            // Only the first district is used. For districts [5, 7], the district model gets id 5.
            district = createDeepLinkDistrictModel(responseData.districts.get(0));
        }
        if (null != responseData.landmarks && responseData.landmarks.size() > 0) {
            landmarks = createDeepLinkLandmarkModel(responseData.landmarks);
        }
        if (null != responseData.cuisines && responseData.cuisines.size() > 0) {
            cuisines = createDeepLinkCuisinesModel(responseData.cuisines);
        }
        // The keywords are stored as search tips before the search screen opens. keywords is null
        // when the response had no q.
        SearchTipsDao.getInstance(this).saveSearchTips(keywords);
        Intent intent = new Intent();
        intent.setClass(this, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        if (null != district) {
            bundle.putParcelable("selectedDistrict", district);
        }
        if (null != keywords) {
            bundle.putParcelableArrayList("selectedSearchTips", keywords);
        }
        if (null != landmarks) {
            bundle.putParcelableArrayList("selectedLandmarks", landmarks);
        }
        if (null != cuisines) {
            bundle.putParcelableArrayList("selectedSubCuisines", cuisines);
        }
        // POI is sent as 0 and DISH as 1.
        bundle.putInt("sr1action", sr1Action.ordinal());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * An isDish of 2 selects the Dish tab, and any other value selects Poi. handleDeepLinkModel
     * passes 2 for "dish" and 1 for "restaurants".
     */
    private void prepareTopicDetailIntent(int isDish, int topicId, String restaurantUrl,  String dishUrl, int cityId){
        Intent detailIntent = new Intent(this, TopicDetailActivity.class);
        detailIntent.putExtra("selectIndex", isDish == 2 ? TopicDetailFragment.Index.Dish.ordinal() : TopicDetailFragment.Index.Poi.ordinal());
        detailIntent.putExtra("topicLv3Id", topicId);
        detailIntent.putExtra("shortUrlsRestaurant", restaurantUrl);
        detailIntent.putExtra("shortUrlsDish",  dishUrl);
        detailIntent.putExtra("city_id",  cityId);
        // The entry point is sent as the DeepLink ordinal, so the detail screen can tell it was
        // opened from a link.
        detailIntent.putExtra("Point", TopicDetailFragment.Point.DeepLink.ordinal());
        startActivity(detailIntent);
    }

    /**
     * Opens the POI screen only when both ids are nonzero; otherwise the activity finishes without
     * opening anything. The region is looked up from the city and sent as a string, so region 3
     * becomes "3".
     */
    private void prepareSr2Intent(int OrId, int cityId, SR2ACTION sr2Action){
        if (OrId != 0 && cityId != 0) {
            Intent intent = new Intent();
            intent.setClass(this, Sr2Activity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("poiId", OrId);
            int regionId = CityManager.getInstance(this).getRegionIdOfCity(cityId);
            bundle.putString("regionId",  "" + regionId);
            bundle.putInt("sr2action", sr2Action.ordinal());
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            finish();
        }
    }

    /**
     * Opens the enlarge viewer on a one-photo list at position 0. It passes a zero source
     * rectangle, an empty preload and noAnimation true.
     */
    private void prepareEnlargeIntent(String photoId){
        if (photoId != null) {
            Intent intent = new Intent();
            intent.setClass(this, EnlargeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", 0);
            PhotoModel model = new PhotoModel();
            // The id arrives as a decimal string built from the int, so 42 becomes "42".
            model.SnapPhotoId = photoId;

            ArrayList<PhotoModel> list = new ArrayList<PhotoModel>();
            list.add(model);

            bundle.putParcelableArrayList("photos", list);

            int location[] = new int[2];
            location[0] = 0;
            location[1] = 0;
            bundle.putInt("left", location[0]);
            bundle.putInt("top", location[1]);
            bundle.putInt("height", 0);
            bundle.putInt("width", 0);
            bundle.putString("preload", "");
            bundle.putBoolean("noAnimation", true);

            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
