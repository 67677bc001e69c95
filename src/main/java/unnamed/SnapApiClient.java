/*
 * Wraps the app's server endpoints in one lazily created client. Each public method turns its
 * arguments into an endpoint enum plus, as needed, a keyed values map, query pairs and a JSON
 * body, then hands them to the inherited request or requestFull. With them goes an anonymous
 * ApiRequestListener that turns the raw response bytes into a model and calls ApiCallback
 * onSuccess or onFailure. Most handlers parse on the listener's own thread, while some parse
 * inside an AsyncTask and report from onPostExecute. The addHeaders override adds a bearer token,
 * language and user agent; sessionStart, the bookmark calls and getUserInfo read or write the
 * shared UserPrefs and OpenSnapAuth state.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.norvitix.snap.network.ApiResponse;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.models.ExploreCity;
import com.norvitix.snap.lib.network.models.SearchTipPoiModel;
import com.norvitix.snap.lib.network.models.SocialFeedModel;
import com.norvitix.snap.lib.network.models.TopicModel;
import com.norvitix.snap.lib.network.models.UnreadMsgModel;
import com.norvitix.snap.lib.network.models.api.ActivitesNewsApiModel;
import com.norvitix.snap.lib.network.models.api.BookmarkInfoApiModel;
import com.norvitix.snap.lib.network.models.api.BookmarksUpdateApiModel;
import com.norvitix.snap.lib.network.models.api.CampaignTagApiModel;
import com.norvitix.snap.lib.network.models.api.CommentApiModel;
import com.norvitix.snap.lib.network.models.api.ConditionApiModel;
import com.norvitix.snap.lib.network.models.api.CuisinesApiModel;
import com.norvitix.snap.lib.network.models.api.DeepLinkModel;
import com.norvitix.snap.lib.network.models.api.DistrictsApiModel;
import com.norvitix.snap.lib.network.models.api.EditorPickApiModel;
import com.norvitix.snap.lib.network.models.api.EditorPickInfoApiModel;
import com.norvitix.snap.lib.network.models.api.FilterStatisticApiModel;
import com.norvitix.snap.lib.network.models.api.FindUsersApiModel;
import com.norvitix.snap.lib.network.models.api.FollowerApiModel;
import com.norvitix.snap.lib.network.models.api.FollowingApiModel;
import com.norvitix.snap.lib.network.models.api.HomeFeedApiModel;
import com.norvitix.snap.lib.network.models.api.HomeMenuApiModel;
import com.norvitix.snap.lib.network.models.api.HomeSliderApiModel;
import com.norvitix.snap.lib.network.models.api.LandmarkApiModel;
import com.norvitix.snap.lib.network.models.api.LikedUserApiModel;
import com.norvitix.snap.lib.network.models.api.LivingCitiesApiModel;
import com.norvitix.snap.lib.network.models.api.NewFollowingApiModel;
import com.norvitix.snap.lib.network.models.api.NewPoiApiModel;
import com.norvitix.snap.lib.network.models.api.OfferPromotionApiModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapListModel;
import com.norvitix.snap.lib.network.models.api.OfferSnapModel;
import com.norvitix.snap.lib.network.models.api.PhotoDetailApiModel;
import com.norvitix.snap.lib.network.models.api.PoiStatusApiModel;
import com.norvitix.snap.lib.network.models.api.PostCommentApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPhotoApiModel;
import com.norvitix.snap.lib.network.models.api.SearchPopularApiModel;
import com.norvitix.snap.lib.network.models.api.SearchRestaurantApiModel;
import com.norvitix.snap.lib.network.models.api.SearchTipsApiModel;
import com.norvitix.snap.lib.network.models.api.SearchUserApiV3Model;
import com.norvitix.snap.lib.network.models.api.SocialFeedApiModel;
import com.norvitix.snap.lib.network.models.api.SortOptionsApiModel;
import com.norvitix.snap.lib.network.models.api.TopicApiModel;
import com.norvitix.snap.lib.network.models.api.TopicListApiModel;
import com.norvitix.snap.lib.network.models.api.UserActivityListModel;
import com.norvitix.snap.lib.network.models.api.UserInfoApiModel;
import com.norvitix.snap.lib.network.pojo.snap.SnapSessionV2Pojo;
import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds only endpoint-specific request builders and response parsers. request and requestFull are
 * inherited from ApiClient and are not defined in this class, so URL building and sending happen
 * outside it. Every public method returns void and reports through its ApiCallback. The second
 * onSuccess argument is 0 except where a method states otherwise.
 */
public class SnapApiClient extends ApiClient
{
    /**
     * Shared client, set once by getInstance. The constructor is private, so this field is the
     * only way other code reaches an instance.
     */
    private static SnapApiClient instance;
    /**
     * Monitor held only while getInstance builds the client, so the construction step runs in at
     * most one thread at a time.
     */
    private static Object instanceLock = new Object();

    /**
     * Country argument passed by most calls. getLikedUsers, getPhotoDetail, getRelatedPhotos and
     * getNewFollowings pass UserPrefs.getRegisterCountry() instead. getOfferSr2, bookmarkOffer,
     * getOfferDetail and getOfferPromotions map a numeric id through
     * CountryCodeMapper.parseCountry. The offer-batch updateBookmarks passes the caller's
     * CountryCode.
     */
    private static CountryCode unspecifiedSource = CountryCode.Unspecified;

    /**
     * Returns the single client, building it on the first call. Callers may come from any thread,
     * hence the double check around the lock below.
     */
    public static SnapApiClient getInstance()
    {
        // This unlocked check lets every call after the first return without taking the lock.
        if (instance == null)
        {
            // Only the first callers, the ones that saw a null instance, ever reach this lock.
            synchronized (instanceLock)
            {
                // Checked again under the lock because two threads can both pass the outer check.
                // Only the first to enter builds the client, and the second then finds it set.
                if (instance == null)
                    instance = new SnapApiClient();
            }
        }
        // Every caller receives the same object, so any state held by ApiClient is shared by all
        // of them.
        return instance;
    }

    /**
     * Private so that callers go through getInstance. All setup is left to ApiClient's
     * constructor.
     */
    private SnapApiClient()
    {
        super();
    }

    /**
     * Called with a Context but does not use it.
     */
    @Override
    protected ArrayList<Pair<String, String>> getBaseParams(Context context)
    {
        // Returns a fresh empty list on every call, so this class adds no base query pairs of its
        // own. Each method supplies its own pairs instead.
        return new ArrayList<>();
    }

    /**
     * Fills the caller's map in place and returns that same map, so the result and the argument
     * are one object.
     */
    @Override
    public Map<String, String> addHeaders(HashMap<String, String> headers, ServerConfig.ApiEndpoint endpointEnum)
    {
        // Every listed case falls through to default, so session start, guest session start,
        // server config and all other endpoints follow the same Authorization rule.
        switch(endpointEnum){
            case SessionStart:
            case SessionStartGuest:
            case GetServerConfigs:
            default:
                // An Authorization value already in the map is kept. Only when the key is absent
                // is a bearer header built from OpenSnapAuth.getAccessToken(); for example, a
                // token abc gives the value "Bearer abc".
                if( !headers.containsKey("Authorization") )
                    headers.put("Authorization", "Bearer " + OpenSnapAuth.getAccessToken());
                break;
        }

        // Language and user agent are written after the switch, so they overwrite any value the
        // caller put under those two keys.
        headers.put("Accept-Language", super.getLanguage().getCode() );
        // getUserAgent is inherited or defined outside this class; whatever it returns on this
        // call is sent as is.
        headers.put("User-Agent", getUserAgent());

        return headers;
    }

    /**
     * Posts itemJO as the request body and reports a HomeFeedApiModel. A null itemJO sends an
     * empty body rather than no body.
     */
    public void getHomeFeed(Context context, JSONObject itemJO, final ApiCallback<HomeFeedApiModel> callback)
    {
        // The body text starts as an empty string and is replaced by itemJO's JSON only when
        // itemJO is given.
        final String[] postData = {""};
        if( itemJO != null )
            postData[0] = itemJO.toString();

        // Uses the short request overload: no query pairs, method code 1, the body built above, no
        // tag and the cache flag false.
        request(context, ServerConfig.ApiEndpoint.GetHomeFeed, unspecifiedSource, null,
                postData[0], 1,
                new ApiRequestListener() {
                @Override
                public void onResponse(final ApiResponse response)
                {
                    // Parsing runs in doInBackground on a worker thread. The result comes back in
                    // onPostExecute on the main thread, where the callback is invoked.
                    new AsyncTask<Void, Void, HomeFeedApiModel>()
                    {
                        @Override
                        protected HomeFeedApiModel doInBackground(Void[] params)
                        {
                            HomeFeedApiModel pojo = null;

                            try
                            {
                                // new String(bytes) decodes with the platform default charset,
                                // which on Android is UTF-8.
                                JSONObject dataJson = new JSONObject(new String(response.data));
                                pojo = HomeFeedApiModel.parse(dataJson);
                            } catch (JSONException e)
                            {
                                // A JSON error is only printed. pojo stays null, and deliverResult
                                // reports that as a failure.
                                e.printStackTrace();
                            }

                            return pojo;
                        }

                        @Override
                        protected void onPostExecute(HomeFeedApiModel pojo)
                        {
                            // Delivery is moved into deliverResult so that the success and failure
                            // branches live in one place.
                            deliverResult(pojo);
                        }

                        protected void deliverResult(HomeFeedApiModel pojo)
                        {
                            // A null model, whether from a parse error or from parse returning
                            // null, becomes onFailure with a NullPointerException whose message is
                            // "pojo is null".
                            if (pojo != null)
                            {
                                callback.onSuccess(response.statusCode, 0, response.data, pojo);
                            } else
                            {
                                // Status -1 stands in when no response object is present.
                                // Otherwise the failure carries the HTTP status of the response
                                // that could not be parsed.
                                if(response!=null)
                                    callback.onFailure(response.statusCode, 0, new NullPointerException("pojo is null"), null);
                                else
                                    callback.onFailure(-1, 0, new NullPointerException("pojo is null"), null);
                            }
                        }
                    }.execute();
                }

                @Override
                public void onError(final VolleyError error)
                {
                    // Network errors pass the original VolleyError through, with the status taken
                    // from its networkResponse.
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
            }, null, false);
    }

    /**
     * The caller supplies every query pair. The parsed SearchTipsApiModel goes to onSuccess with 0
     * as the second argument.
     */
    public void getSearchTips(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchTipsApiModel> callback)
    {
        // The (String) cast picks the request overload whose body parameter is a String when a
        // null body is passed.
        request(context, ServerConfig.ApiEndpoint.GetSearchTips, unspecifiedSource, params, (String)null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // Logs the whole raw body at verbose level before parsing, under the tag
                // GetSearchTips.
                Log.v("GetSearchTips", new String(response.data));
                SearchTipsApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchTipsApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // A model is delivered only when parsing both succeeded and returned non-null.
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    // A parse error leaves apiModel null. It is reported with the HTTP status and
                    // a plain NullPointerException carrying no message.
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * countryId and cityId travel in the keyed values map, not as query pairs. callback is a raw
     * type, so the SearchPopularApiModel reaches onSuccess untyped.
     */
    public void getPopularSearchTips(Context context, int countryId, int cityId, Object requestTag, final ApiCallback callback)
    {
        Map<String,String> headers = new HashMap<>();
        // Both ids are turned into decimal text by string concatenation, for example 3 becomes
        // "3".
        headers.put("countryId", ""+countryId);
        headers.put("cityId", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetPopularSearchTips, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // Same parse-then-deliver pattern as getSearchTips, but without the verbose log.
                SearchPopularApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPopularApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Maps isLiked to a method code: 2 when liking and 3 when unliking. The photo id goes in the
     * keyed map, and the body is an empty string.
     */
    public void likePhoto(Context context, String photoId, boolean isLiked, final ApiCallback<Boolean> callback)
    {
        // Starts at the liking code and switches only when isLiked is false.
        int method = 2;
        if( !isLiked ) method = 3;
        final Map<String,String> headers = new HashMap<>();
        headers.put("photoId", photoId);
        requestFull(context, ServerConfig.ApiEndpoint.LikePhoto, unspecifiedSource, null, headers, null, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    String data = new String(response.data);
                    JSONObject object = new JSONObject(data);
                    // optBoolean gives false when the key is missing, so a reply without a success
                    // field still reaches onSuccess, with false as the result.
                    boolean success = object.optBoolean("success");
                    // Unlike most handlers here, this one passes 200 as the second onSuccess
                    // argument.
                    callback.onSuccess(response.statusCode, 200, response.data, success);
                }catch (JSONException e){
                    // A body that is not valid JSON is reported as an ApiException together with
                    // the HTTP status.
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                // The VolleyError is passed through unchanged.
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Uses method code 1 to bookmark and 3 to remove. The topic id goes in the keyed map, and the
     * countryId value is sent under the cityId query key.
     */
    public void bookmarkTopic(Context context, long topicId, boolean isBookmarked, int countryId, final ApiCallback<Boolean> callback)
    {
        int method = 1;
        if( !isBookmarked ) method = 3;
        final Map<String,String> headers = new HashMap<>();
        headers.put("topic_id", String.valueOf(topicId));
        ArrayList<Pair<String, String>> query=new ArrayList<>();
        // This raw Pair is added to a typed list, so the compiler checks nothing about its
        // contents.
        query.add(new Pair("cityId", ""+countryId));
        requestFull(context, ServerConfig.ApiEndpoint.BookmarkTopic, unspecifiedSource, null, headers, query, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // Only status 200 counts as success, and the body is not read. Any other status on
                // the response path goes to onFailure, with false as the last argument. A null
                // callback silences both paths.
                if( callback!=null && response.statusCode == 200){
                    callback.onSuccess(response.statusCode, 200, response.data, true);
                }else if( callback!=null ){
                    callback.onFailure(response.statusCode, 0, new ApiException(), false);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // A null callback is tolerated on the error path as well.
                if( callback!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Same pattern as likePhoto: method code 2 to follow and 3 to unfollow. Both ids go as decimal
     * strings in the keyed map, with an empty body.
     */
    public void followPoiByOr(Context context, int orPoiId, int orRegionId, boolean isFollowed, final ApiCallback<Boolean> callback)
    {
        int method = 2;
        if( !isFollowed ) method = 3;
        final Map<String,String> headers = new HashMap<>();
        headers.put("or_region_id", String.valueOf(orRegionId));
        headers.put("or_poi_id", String.valueOf(orPoiId));
        requestFull(context, ServerConfig.ApiEndpoint.FollowPoiByOR, unspecifiedSource, null, headers, null, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // Success is decided by status 200 alone; the body is never parsed.
                if( response.statusCode == 200 && callback!=null ){
                    callback.onSuccess(response.statusCode, 200, response.data, true);
                }else if( callback!=null ){
                    callback.onFailure(response.statusCode, 0, new ApiException(), false);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if( callback!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Follows or unfollows a trending item, with method code 2 or 3. trendingId is sent unchanged
     * in the keyed map.
     */
    public void followTrending(Context context, String trendingId, boolean isFollowed, final ApiCallback<Boolean> callback)
    {
        int method = 2;
        if( !isFollowed ) method = 3;
        final Map<String,String> headers = new HashMap<>();
        headers.put("trending_id", trendingId);
        requestFull(context, ServerConfig.ApiEndpoint.FollowTrending, unspecifiedSource, null, headers, null, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // Any response reaches onSuccess with true, whatever its status, and the body is
                // not inspected.
                callback.onSuccess(response.statusCode, 200, response.data, true);
            }

            @Override
            public void onError(VolleyError error)
            {
                // The VolleyError is replaced by a new ApiException, so callers see only the
                // status and not the network cause.
                callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);
            }
        }, null, false);
    }

    /**
     * Pages through the home-cooking photos of ssoUserId, which is sent under snap_user_id.
     * startAt and rows become StartAt and Rows; for example, 20 and 10 are sent as the text "20"
     * and "10".
     */
    public void getHomeCooking(Context context, String ssoUserId, int startAt, int rows, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snap_user_id", ssoUserId);
        // A raw ArrayList, so the Pair entries are unchecked. requestFull receives it as the
        // query-pair list.
        ArrayList params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("StartAt", ""+startAt));
        params.add(new Pair("Rows", ""+rows));

        // Method code 0 with a null body; the requestTag is forwarded.
        requestFull(context, ServerConfig.ApiEndpoint.GetHomeCookingV3, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Both error and its networkResponse are checked, and without a network response
                // the status is reported as -1. In both branches the VolleyError itself is
                // replaced by a NullPointerException.
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }


    /**
     * Same flow as getHomeCooking but without paging: only the user id is sent, under
     * snap_user_id.
     */
    public void getSelfie(Context context, String ssoUserId, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snap_user_id", ssoUserId);
        // No query pairs and a null body; the photos come back as the same SearchPhotoApiModel
        // used by the other photo lists.
        requestFull(context, ServerConfig.ApiEndpoint.GetSelfie, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Same -1 fallback as getHomeCooking when there is no network response.
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }


    /**
     * Loads landmarks for one country and city. Both ids are sent as decimal strings in the keyed
     * map, and the reply is parsed into LandmarkApiModel.
     */
    public void getLandmarks(Context context, int countryId, int cityId, Object requestTag, final ApiCallback<LandmarkApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("countryId", ""+countryId);
        headers.put("cityId", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetLandmarks, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                LandmarkApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = LandmarkApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Same guarded error handling as the other location lookups: status or -1, with a
                // NullPointerException in place of the VolleyError.
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * A keyword that is not blank replaces the location filter. For example, "  " trims to empty,
     * so countryId and cityId are sent instead, while " noodle" sends only the keyword, untrimmed
     * as given.
     */
    public void searchUsers(Context context, String keyword, int countryId, int cityId, int startat, int isCelebrity, int rows, boolean randomOrder, Object requestTag, final ApiCallback<SearchUserApiV3Model> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList();
        if( keyword!=null && keyword.trim().length() > 0 )
            params.add(new Pair("keyword", keyword));
        else{
            params.add(new Pair("countryId", ""+countryId));
            params.add(new Pair("cityId", ""+cityId));
        }
        // These paging pairs are added in both branches, after the keyword or location pairs.
        params.add(new Pair("startat", ""+startat));
        params.add(new Pair("limit", ""+isCelebrity));
        params.add(new Pair("rows", ""+rows));
        // OrderByRandom is added only when randomOrder is true, with the text "true". Otherwise
        // the pair is absent altogether.
        if( randomOrder ) params.add(new Pair("OrderByRandom", "true"));
        requestFull(context, ServerConfig.ApiEndpoint.GetSearchUser, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchUserApiV3Model apiModel = null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    // Uses fromJSONObject rather than parse. getHomeCookingUserPhotos builds the
                    // same SearchUserApiV3Model in the same way.
                    apiModel = SearchUserApiV3Model.fromJSONObject(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (apiModel != null) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Same -1 fallback when there is no network response; the error object becomes a
                // NullPointerException.
                if( error!=null && error.networkResponse!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                else
                    callback.onFailure(-1, 0, new NullPointerException(), null);
            }
        }, requestTag, false);
    }

    /**
     * Unlike searchUsers, this sends every filter pair unconditionally, with no keyword check and
     * no random-order option. The id-list string is added as its own pair.
     */
    public void searchUsersInFacebook(Context context, String keyword, int countryId, int cityId, int startat, int isCelebrity, int rows, String facebookIds, Object requestTag, final ApiCallback callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList();
        params.add(new Pair("keyword", keyword));
        params.add(new Pair("countryId", ""+countryId));
        params.add(new Pair("cityId", ""+cityId));
        params.add(new Pair("startat", ""+startat));
        params.add(new Pair("limit", ""+isCelebrity));
        params.add(new Pair("rows", ""+rows));
        params.add(new Pair("facebookIds", facebookIds));
        // Uses a separate endpoint but the same SearchUserApiV3Model parsing as searchUsers.
        requestFull(context, ServerConfig.ApiEndpoint.GetSearchUserInFacebook, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchUserApiV3Model apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchUserApiV3Model.fromJSONObject(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Splits the comma-separated ids into a JSON array and posts it with method code 2. For
     * example, strIds "7,9" and snsType 2 give snsType "2" and snsIds ["7","9"].
     */
    public void findUsersBySns(Context context, String strIds, int snsType, Object requestTag, final ApiCallback<FindUsersApiModel> callback)
    {
        JSONObject param=new JSONObject();
        try{
            // snsType is stored as a string, not as a JSON number.
            param.put("snsType", ""+snsType);
            JSONArray arrIds = new JSONArray();
            // Items are not trimmed, so "7, 9" sends " 9" with its leading space. A single id with
            // no comma becomes a one-element array.
            String[] split=strIds.split(",");
            for( int i=0; i<split.length; i++){
                arrIds.put(split[i]);
            }
            param.put("snsIds", arrIds);

        }catch(Exception e){
            // Any failure while building the object, such as a null strIds, is printed, and the
            // partly built object is still sent.
            e.printStackTrace();
        }

        // Method code 2 with the JSON text as the body and no keyed map or query pairs.
        requestFull(context, ServerConfig.ApiEndpoint.SendSnsUsers, unspecifiedSource, null, null, null, param.toString(), 2, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                FindUsersApiModel apiModel = null;
                try
                {
                    String data = new String(response.data);
                    JSONObject dataJson = new JSONObject(data);
                    // Parsed with parseV3. Missing parts of the reply are left to
                    // FindUsersApiModel to handle.
                    apiModel = FindUsersApiModel.parseV3(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads districts for a country and city. The ids go as decimal strings in the keyed map, and
     * the reply is parsed into DistrictsApiModel.
     */
    public void getDistricts(Context context, int countryId, int cityId, Object requestTag, final ApiCallback<DistrictsApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("countryId", ""+countryId);
        headers.put("cityId", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetDistricts, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                DistrictsApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = DistrictsApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Status or -1; the VolleyError is replaced by a NullPointerException.
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }
    /**
     * Loads the cuisine list for a country and city, using the same keyed-map and error pattern as
     * getDistricts.
     */
    public void getCuisines(Context context, int countryId, int cityId, Object requestTag, final ApiCallback<CuisinesApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("countryId", ""+countryId);
        headers.put("cityId", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetCuisines, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                CuisinesApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = CuisinesApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * The caller builds every query pair. The call goes through the shorter request overload,
     * which takes no keyed map.
     */
    public void searchPhotos(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        request(context, ServerConfig.ApiEndpoint.GetSearchPhoto, unspecifiedSource, params, (String)null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    // The reply is parsed as SearchPhotoApiModel, the photo-list model shared by
                    // the other photo queries.
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * A generic photo-list call: the caller picks the endpoint and supplies the keyed map and
     * query pairs. The reply is parsed as SearchPhotoApiModel.
     */
    public void requestPhotoList(Context context, ServerConfig.ApiEndpoint endpoint, Map<String,String> headers, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        // Both the headers and the params may be null here if the chosen endpoint needs neither;
        // they are forwarded as given.
        requestFull(context, endpoint, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Loads the dishes of a topic. The id goes under topic_id, and the caller's query pairs are
     * forwarded as is.
     */
    public void getTopicDish(Context context, long topicId, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("topic_id", String.valueOf(topicId));
        requestFull(context, ServerConfig.ApiEndpoint.GetTopicDish, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                // Parsing moves to an AsyncTask, as in getHomeFeed. The callback fires from
                // onPostExecute on the main thread.
                new AsyncTask<Void,Void,SearchPhotoApiModel>()
                {
                    @Override
                    protected SearchPhotoApiModel doInBackground(Void[] params)
                    {
                        SearchPhotoApiModel apiModel=null;
                        try {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchPhotoApiModel.parse(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchPhotoApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchPhotoApiModel apiModel)
                    {
                        // As in the other AsyncTask handlers, a null result becomes onFailure with
                        // the HTTP status.
                        if( apiModel!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else{
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();


            }

            @Override
            public void onError(VolleyError error)
            {
                // The VolleyError is forwarded with the status from its networkResponse.
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads one topic. topicId goes under the key id, and extra query pairs come from the caller.
     */
    public void getTopic(Context context, int topicId, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<TopicModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("id", ""+topicId);
        requestFull(context, ServerConfig.ApiEndpoint.GetTopic, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                TopicModel apiModel = null;
                try
                {
                    // Parses through a JSONObject, and the catch below takes any Exception, not
                    // only JSONException. A parser failure of any kind therefore ends in
                    // onFailure.
                    apiModel = TopicModel.parse(new JSONObject(new String(response.data)));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Resolves a deep link. The path text goes under deepPath, and the reply is mapped by Gson
     * onto DeepLinkModel fields.
     */
    public void getDeepLink(Context context, String deeplink, Object requestTag, final ApiCallback<DeepLinkModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("deepPath", deeplink);
        requestFull(context, ServerConfig.ApiEndpoint.GetDeepLink, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                DeepLinkModel apiModel = null;
                try
                {
                    // A fresh Gson instance is made for each response.
                    Gson gson = new Gson();
                    String data = new String(response.data);
                    // Gson throws on malformed JSON, which the catch turns into a null model and
                    // onFailure. An empty body makes fromJson return null, which also ends in
                    // onFailure.
                    apiModel = gson.fromJson(data, DeepLinkModel.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Uses the same endpoint as getTopicDish but adds GroupByRestaurant=true and parses the reply
     * into restaurant groups instead of single photos.
     */
    public void getTopicDishByRestaurant(Context context, long topicId, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("topic_id", String.valueOf(topicId));
        // The pair is appended to the caller's own list, so params must not be null. Reusing one
        // list for several calls repeats the pair each time.
        params.add(new Pair("GroupByRestaurant", "true"));
        requestFull(context, ServerConfig.ApiEndpoint.GetTopicDish, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                // Restaurant parsing happens on a worker thread, and delivery on the main thread.
                new AsyncTask<Void,Void,SearchRestaurantApiModel>()
                {
                    @Override
                    protected SearchRestaurantApiModel doInBackground(Void[] params)
                    {
                        SearchRestaurantApiModel apiModel=null;
                        try {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchRestaurantApiModel.parse(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchRestaurantApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchRestaurantApiModel apiModel)
                    {
                        if( apiModel!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else{
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();
            }
            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Fetches bookmark counts for the signed-in user. countryId is the only query pair, and no
     * keyed map is sent.
     */
    public void getBookmarkedCount(Context context, int countryId, Object requestTag, final ApiCallback<BookmarkInfoApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("countryId", String.valueOf(countryId)));
        requestFull(context, ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedCount, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                BookmarkInfoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = BookmarkInfoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }


    /**
     * Pages through bookmarked photos. StartAt and Rows are always sent, and which endpoint is
     * used depends on whose bookmarks are asked for.
     */
    public void getBookmarkedPhotos(Context context, String ssoUserId, int startAt, int rows, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPhoto;
        Map<String,String> headers = null;
        // A null id, or the signed-in user's own sso id, keeps the current-user endpoint with no
        // keyed map. Any other id switches to GetBookmarkedPhoto and is sent as sso_user_id.
        if( ssoUserId != null && !ssoUserId.equals(UserPrefs.getSsoUserId()) ){
            endpoint = ServerConfig.ApiEndpoint.GetBookmarkedPhoto;
            headers = new HashMap<>();
            headers.put("sso_user_id", String.valueOf(ssoUserId));
        }
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("StartAt", String.valueOf(startAt)));
        params.add(new Pair("Rows", String.valueOf(rows)));
        requestFull(context, endpoint, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                // Parsing is done in an AsyncTask, so the callback runs from onPostExecute.
                new AsyncTask<Void, Void, SearchPhotoApiModel>()
                {
                    @Override
                    protected SearchPhotoApiModel doInBackground(Void[] params)
                    {
                        SearchPhotoApiModel apiModel = null;
                        try
                        {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchPhotoApiModel.parse(dataJson);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchPhotoApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchPhotoApiModel apiModel)
                    {
                        if (apiModel != null)
                        {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else
                        {
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * For guests, sends the ids of locally kept bookmarks as one itemIds pair. itemIds must not be
     * null, since toString is called on it.
     */
    public void getGuestBookmarkedPhotos(Context context, String itemIds, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetGuestBookmarkedPhoto;
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("itemIds", itemIds.toString()));
        requestFull(context, endpoint, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                new AsyncTask<Void, Void, SearchPhotoApiModel>()
                {
                    @Override
                    protected SearchPhotoApiModel doInBackground(Void[] params)
                    {
                        SearchPhotoApiModel apiModel = null;
                        try
                        {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchPhotoApiModel.parse(dataJson);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchPhotoApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchPhotoApiModel apiModel)
                    {
                        if (apiModel != null)
                        {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else
                        {
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the bookmarked trending topics in the given language. The endpoint choice uses the
     * same sso id rule as getBookmarkedPhotos.
     */
    public void getBookmarkedTrendingTopics(Context context, String ssoUserId, String lang, Object requestTag, final ApiCallback<TopicListApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedTrendingTopic;
        Map<String,String> headers = null;
        if( ssoUserId != null && !ssoUserId.equals(UserPrefs.getSsoUserId()) ){
            endpoint = ServerConfig.ApiEndpoint.GetBookmarkedTrendingTopic;
            headers = new HashMap<>();
            headers.put("sso_user_id", String.valueOf(ssoUserId));
        }
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        // Lang is sent even when null, as a pair with a null value.
        params.add(new Pair("Lang", lang));
        requestFull(context, endpoint, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                // Topic-list parsing runs off the main thread, as the other AsyncTask handlers do.
                new AsyncTask<Void,Void,TopicListApiModel>()
                {
                    @Override
                    protected TopicListApiModel doInBackground(Void[] params)
                    {
                        TopicListApiModel apiModel=null;
                        try {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = TopicListApiModel.parse(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(TopicListApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(TopicListApiModel apiModel)
                    {
                        if( apiModel!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else{
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the topics a guest has bookmarked locally. itemIds is sent as given, and countryId
     * goes under cityId.
     */
    public void getGuestBookmarkedTopics(Context context, String itemIds, int countryId, Object requestTag, final ApiCallback<TopicListApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetGuestBookmarkedTrendingTopic;
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("itemIds", itemIds));
        params.add(new Pair("cityId", ""+countryId));
        requestFull(context, endpoint, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                new AsyncTask<Void,Void,TopicListApiModel>()
                {
                    @Override
                    protected TopicListApiModel doInBackground(Void[] params)
                    {
                        TopicListApiModel apiModel=null;
                        try {

                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = TopicListApiModel.parse(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(TopicListApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(TopicListApiModel apiModel)
                    {
                        if( apiModel!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else{
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the points of interest a guest has bookmarked. itemIds is passed through, and the
     * reply is parsed directly on the listener's thread without an AsyncTask.
     */
    public void getGuestBookmarkedPois(Context context, String itemIds, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetGuestBookmarkedPoi;
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("itemIds", itemIds));
        requestFull(context, endpoint, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Pages through bookmarked points of interest, grouped. Four query pairs go with either
     * endpoint.
     */
    public void getBookmarkedPois(Context context, String ssoUserId, int startAt, int rows, int groupMaxItemCount, int countryId, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserBookmarkedPoi;
        Map<String,String> headers = null;
        // A null ssoUserId, or one equal to UserPrefs.getSsoUserId(), selects the current-user
        // endpoint. Any other value is sent in sso_user_id to GetBookmarkedPoi.
        if( ssoUserId != null && !ssoUserId.equals(UserPrefs.getSsoUserId()) ){
            endpoint = ServerConfig.ApiEndpoint.GetBookmarkedPoi;
            headers = new HashMap<>();
            headers.put("sso_user_id", String.valueOf(ssoUserId));
        }
        // StartAt and Rows page the list, and GroupMaxItemCount is sent as given. The countryId
        // value goes under CityId.
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("StartAt", String.valueOf(startAt)));
        params.add(new Pair("Rows", String.valueOf(rows)));
        params.add(new Pair("GroupMaxItemCount", String.valueOf(groupMaxItemCount)));
        params.add(new Pair("CityId", ""+countryId));
        requestFull(context, endpoint, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Adds and removes bookmarks in one request to the endpoint the caller names. The shared
     * bookmarksUpdateListener handles the reply.
     */
    public void updateBookmarks(Context context, List<Integer> toAdd, List<Integer> toRemove, ServerConfig.ApiEndpoint endpointEnum, final ApiCallback<BookmarksUpdateApiModel> callback)
    {
        JSONObject bookmarksJo = new JSONObject();
        // Lists that are null or empty are left out. For example, toAdd [5, 7] with an empty
        // toRemove gives {"toAdd":[5,7]}, and two empty lists give {}.
        if( toAdd!=null && toAdd.size() > 0  ){
            try{
                // Each put has its own try, so a failure on toAdd does not stop toRemove from
                // being added.
                bookmarksJo.put("toAdd", new JSONArray(toAdd));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if( toRemove!=null && toRemove.size() > 0  ){
            try{
                bookmarksJo.put("toRemove", new JSONArray(toRemove));
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        // Method code 2 with the caller's endpoint. No query pairs and no tag are sent.
        request(context, endpointEnum, unspecifiedSource, null, bookmarksJo.toString(), 2, bookmarksUpdateListener(callback), null, false);
    }

    /** Parses a bookmark update answer into BookmarksUpdateApiModel for the callback. */
    private ApiRequestListener bookmarksUpdateListener(final ApiCallback<BookmarksUpdateApiModel> callback)
    {
        // Used by both updateBookmarks overloads. A null parse result is reported with the HTTP
        // status and a NullPointerException.
        return new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                BookmarksUpdateApiModel pojo = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    pojo = BookmarksUpdateApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (pojo != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, pojo);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Network errors pass through with the networkResponse status.
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        };
    }

    /**
     * Adds and removes offer bookmarks of the signed-in user (coupon ids) in one call to
     * BookmarkOfferBatch, with the same body as the other updateBookmarks and the given country.
     */
    public void updateBookmarks(Context context, List<String> toAdd, List<String> toRemove, CountryCode countryCode, final ApiCallback<BookmarksUpdateApiModel> callback)
    {
        JSONObject bookmarksJo = new JSONObject();
        // A single try covers both puts, so a failure on toAdd also skips toRemove. The body is
        // still sent with whatever was added.
        try {
            if (toAdd != null && toAdd.size() > 0) bookmarksJo.put("toAdd", new JSONArray(toAdd));
            if (toRemove != null && toRemove.size() > 0) bookmarksJo.put("toRemove", new JSONArray(toRemove));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> pathParams = new HashMap<>();
        // The signed-in user's sso id is read from UserPrefs at call time, not taken from an
        // argument.
        pathParams.put("sso_user_id", UserPrefs.getSsoUserId());
        // Unlike most calls, this one passes the caller's countryCode as the country argument,
        // with method code 2.
        requestFull(context, ServerConfig.ApiEndpoint.BookmarkOfferBatch, countryCode, null, pathParams, null, bookmarksJo.toString(), 2, bookmarksUpdateListener(callback), null, false);
    }
    /**
     * Runs a photo search grouped by restaurant through the same GetSearchPhoto endpoint as
     * searchPhotos. Only the reply model differs.
     */
    public void searchRestaurantPhotos(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        // The pair is appended to the caller's own list, so params must not be null. Reusing one
        // list repeats GroupByRestaurant on each call.
        params.add(new Pair("GroupByRestaurant", "true"));
        request(context, ServerConfig.ApiEndpoint.GetSearchPhoto, unspecifiedSource, params, (String)null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }


    /**
     * Pages through the restaurant album of ssoUserId, sent under snap_user_id. countryId is sent
     * as cityId, and the album is grouped with at most groupMaxItemCount entries per group.
     */
    public void getUserRestaurantAlbum(Context context, String ssoUserId, int countryId, int startAt, int rows, int groupMaxItemCount, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snap_user_id", ssoUserId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("cityId", ""+countryId));
        params.add(new Pair("startAt", ""+startAt));
        params.add(new Pair("rows", ""+rows));
        params.add(new Pair("GroupMaxItemCount", ""+groupMaxItemCount));
        // The body here is an empty string rather than null, with method code 0.
        requestFull(context, ServerConfig.ApiEndpoint.GetUserRestaurantAlbum, unspecifiedSource, null, headers, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                // Album parsing runs in an AsyncTask, and the result is delivered on the main
                // thread.
                new AsyncTask<Void, Void, SearchRestaurantApiModel>()
                {
                    @Override
                    protected SearchRestaurantApiModel doInBackground(Void[] params)
                    {
                        SearchRestaurantApiModel apiModel = null;
                        try
                        {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchRestaurantApiModel.parse(dataJson);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchRestaurantApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchRestaurantApiModel apiModel)
                    {
                        if (apiModel != null)
                        {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else
                        {
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();

            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the filter conditions for a country and city. requestTag is typed String here, unlike
     * the Object tags of most other methods.
     */
    public void getConditions(Context context, int countryId, int cityId, String requestTag, final ApiCallback<ConditionApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("countryId", ""+countryId);
        headers.put("cityId", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetConditions, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                ConditionApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = ConditionApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // The failure carries a fresh NullPointerException instead of the VolleyError,
                // along with the network status.
                callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
            }
        }, requestTag, false);
    }

    /**
     * Runs a nearby search. The caller supplies every query pair, and the body is an empty string.
     */
    public void getExploreNearby(Context context, ArrayList<Pair<String, String>> params, String requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetExploreNearby, unspecifiedSource, null, null, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // When there is no network response, -1 is reported, but the original VolleyError
                // is still passed on.
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Bookmarks or unbookmarks a point of interest, with method code 2 or 3. nid is sent as a
     * decimal string under snappoiid.
     */
    public void bookmarkPoi(Context context, int nid, boolean isBookmark, final ApiCallback callback)
    {
        int method = 2;
        if( !isBookmark ) method = 3;
        final Map<String,String> headers = new HashMap<>();
        headers.put("snappoiid", String.valueOf(nid));
        requestFull(context, ServerConfig.ApiEndpoint.BookmarkPoi, unspecifiedSource, null, headers, null, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // The ApiResponse object itself is passed as the result, and no status or body
                // check is made.
                if( callback!=null )
                    callback.onSuccess(response.statusCode, 0, response.data, response);
            }

            @Override
            public void onError(VolleyError error)
            {
                if( callback!=null)
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Asks for the bookmark and follow status of one point of interest. Both ids go in the keyed
     * map, with orRegionId already a string.
     */
    public void getPoiBookmarkStatus(Context context, int orPoiId, String orRegionId, Object requestTag, final ApiCallback<PoiStatusApiModel> callback)
    {
        final Map<String,String> headers = new HashMap<>();
        headers.put("or_region_id", orRegionId);
        headers.put("or_poi_id", String.valueOf(orPoiId));
        requestFull(context, ServerConfig.ApiEndpoint.GetPoiBookmarkFollowStatus, unspecifiedSource, null, headers, null, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                PoiStatusApiModel apiModel=null;
                try {
                    String data = new String(response.data);
                    JSONObject dataJson = new JSONObject(data);
                    apiModel = PoiStatusApiModel.parse(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null callback is allowed: parsing still runs, but nothing is reported.
                if( callback!=null ) {
                    if( apiModel!=null ) {
                        callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                    } else{
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if( callback!=null)
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads editor picks for a country and language. Both go as query pairs, and lang becomes the
     * text "null" when it is null.
     */
    public void getEditorPicks(Context context, int countryId, String lang, Object requestTag, final ApiCallback<EditorPickApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("cityId", ""+countryId));
        params.add(new Pair("lang", ""+lang));
        requestFull(context, ServerConfig.ApiEndpoint.GetEditorPick, unspecifiedSource, null, null, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    EditorPickApiModel pojo=EditorPickApiModel.parse(dataJson);
                    // Whatever parse returns, null included, is passed to onSuccess.
                    callback.onSuccess(response.statusCode, 0, response.data, pojo);
                } catch (Exception e){
                    e.printStackTrace();
                    // Any exception, including one thrown by onSuccess, is reported as -1 with a
                    // null error object.
                    callback.onFailure(-1, 0, null, null);
                }

            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the photos of one editor pick. nid goes under topicId, and the caller's pairs page or
     * filter the list.
     */
    public void getEditorPickPhotos(Context context, long nid, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("topicId", ""+nid);
        requestFull(context, ServerConfig.ApiEndpoint.GetEditorPickPhoto, unspecifiedSource, null, headers, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the header information of an editor pick, using the same topicId key as
     * getEditorPickPhotos but a different model.
     */
    public void getEditorPickInfo(Context context, long nid, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<EditorPickInfoApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("topicId", ""+nid);
        requestFull(context, ServerConfig.ApiEndpoint.GetEditorPickInfo, unspecifiedSource, null, headers, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                EditorPickInfoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = EditorPickInfoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }


    /**
     * Pages through the users who liked a photo. nid goes under snapphotoid, with StartAt and Rows
     * as query pairs.
     */
    public void getLikedUsers(Context context, String nid, int startAt, int rows, Object requestTag, final ApiCallback<LikedUserApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snapphotoid", nid);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("StartAt", String.valueOf(startAt)));
        params.add(new Pair("Rows", String.valueOf(rows)));
        // The country argument is the user's registered country rather than unspecifiedSource.
        requestFull(context, ServerConfig.ApiEndpoint.GetLikedUsers, UserPrefs.getRegisterCountry(), null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                LikedUserApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = LikedUserApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Status or -1; the VolleyError itself is kept.
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Loads one photo's detail. The id goes under snappoiid, and the registered country is the
     * country argument.
     */
    public void getPhotoDetail(Context context, String snapPhotoId, Object requestTag, final ApiCallback<PhotoDetailApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snappoiid", snapPhotoId);
        requestFull(context, ServerConfig.ApiEndpoint.GetPhotoDetail, UserPrefs.getRegisterCountry(), null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                PhotoDetailApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = PhotoDetailApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }


    /**
     * Pages through photos related to nid, using lower-case startAt and rows keys.
     */
    public void getRelatedPhotos(Context context, String nid, int startAt, int rows, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snapphotoid", nid);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("startAt", String.valueOf(startAt)));
        params.add(new Pair("rows", String.valueOf(rows)));
        requestFull(context, ServerConfig.ApiEndpoint.GetRelatedPhoto, UserPrefs.getRegisterCountry(), null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Posts a comment on photoId with method code 1. The body text and the mentioned sso user ids
     * travel in the JSON body.
     */
    public void postPhotoComment(Context context, String photoId, String body, String title, String mentionIds, final ApiCallback<PostCommentApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("photoid", photoId);
        JSONObject param=new JSONObject();
        try {
            param.put("title", "");
            param.put("body", body);
            // mentionIds must be JSON array text such as ["a","b"]. If it is not, the exception
            // skips ssoUserIds, while the title and body already put are still posted.
            JSONArray mIds = new JSONArray(mentionIds);
            param.put("ssoUserIds", mIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestFull(context, ServerConfig.ApiEndpoint.PostPhotoComment, unspecifiedSource, null, headers, null, param.toString(), 1, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    PostCommentApiModel apiModel = PostCommentApiModel.parse(dataJson);
                    // A parsed reply whose success flag is false is treated as a failure, even
                    // with a 2xx status.
                    if(apiModel.success)
                        callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                    else
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }catch (JSONException e){
                    // Unparsable JSON becomes an ApiException carrying the HTTP status.
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                // Network errors are reduced to an ApiException, with the status when a network
                // response exists and -1 otherwise.
                if( error.networkResponse != null ){
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);

                }
                else{
                    callback.onFailure(-1, 0, new ApiException(), null);

                }
            }
        }, null, false);
    }

    /**
     * Pages through a photo's comments around a sequence cursor. Rows sets the page size, and both
     * cursor pairs are added even if one of them is null.
     */
    public void getPhotoComments(Context context, String nid, String recsBeforeSeqNum, String recsAfterSeqNum, int Rows, Object requestTag, final ApiCallback<CommentApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("photoid", nid);
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair("Rows", ""+Rows));
        params.add(new Pair("RecsBeforeSeqNum", recsBeforeSeqNum));
        params.add(new Pair("RecsAfterSeqNum", recsAfterSeqNum));
        requestFull(context, ServerConfig.ApiEndpoint.GetPhotoComment, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                CommentApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    // Parsed with parseV3Api.
                    apiModel = CommentApiModel.parseV3Api(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Bookmarks or unbookmarks a photo, with method code 2 or 3. The id goes under snapPhotoId.
     */
    public void bookmarkPhoto(Context context, String nid, boolean isFavored, final ApiCallback callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snapPhotoId", nid);

        int method = 2;
        if( !isFavored ) method = 3;
        requestFull(context, ServerConfig.ApiEndpoint.BookmarkPhoto, unspecifiedSource, null, headers, null, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // As in bookmarkPoi, the raw response is the result; no status or body is checked,
                // and callback must not be null here.
                callback.onSuccess(response.statusCode, 0, response.data, response);
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Fetches the unread activity count for a city and language, with an empty body.
     */
    public void getUnreadCount(Context context, int cityId, String lang, Object requestTag, final ApiCallback<UnreadMsgModel> callback)
    {
        // Despite its name, this list reaches requestFull as the query pairs CityId and lang; no
        // keyed map is sent.
        ArrayList<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair("CityId", String.valueOf(cityId)));
        headers.add(new Pair("lang", String.valueOf(lang)));
        requestFull(context, ServerConfig.ApiEndpoint.GetUnreadActivityCount, unspecifiedSource, null, null, headers, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {

                // The model is made before parsing, so a JSON error still delivers it to
                // onSuccess, with whichever fields were set before the failure. optInt gives 0 for
                // a missing key.
                UnreadMsgModel pojo=new UnreadMsgModel();
                try {
                    JSONObject jo=new JSONObject(new String(response.data));
                    pojo.unreadActivityCount = jo.optInt("unreadActivityCount");
                    pojo.maxid = jo.optInt("maxid");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                callback.onSuccess(response.statusCode, 0, response.data, pojo);
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads a user's profile for the given country. Two endpoints are possible, chosen by
     * comparing nid with the signed-in user.
     */
    public void getUserInfo(Context context, String nid, int countryId, Object requestTag, final ApiCallback<UserInfoApiModel> callback)
    {
        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.GetCurrentUserInfo;
        Map<String,String> headers = null;
        // The comparison is with UserPrefs.getUserId(), not the sso id, and nid must not be null.
        // Another user's id switches to GetUserInfo and is sent as snap_user_id.
        if( !nid.equals(UserPrefs.getUserId()) ){
            endpoint = ServerConfig.ApiEndpoint.GetUserInfo;
            headers = new HashMap<>();
            headers.put("snap_user_id", nid);
        }
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("countryId", String.valueOf(countryId)));
        requestFull(context, endpoint, unspecifiedSource, null, headers, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    // A null from parse would still reach onSuccess; only a JSONException becomes
                    // a failure.
                    UserInfoApiModel pojo = UserInfoApiModel.parse(new JSONObject(new String(response.data)));
                    callback.onSuccess(response.statusCode, 0, response.data, pojo);
                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Sends the photo id and rating in the keyed map with method code 1 and no body. It reports
     * the server's success flag.
     */
    public void updatePhotoRating(Context context, String nid, int rating, final ApiCallback<Boolean> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("snap_photo_id", nid);
        // The rating is sent as its decimal text; no range is checked here.
        headers.put("rating", String.valueOf(rating));
        requestFull(context, ServerConfig.ApiEndpoint.UpdatePhotoRating, unspecifiedSource, null, headers, null, null, 1, new ApiRequestListener() {
            @Override
            public void onResponse(ApiResponse response) {
                try {
                    String data = new String(response.data);
                    JSONObject object = new JSONObject(data);
                    // A missing success key reads as false and is still delivered through
                    // onSuccess.
                    boolean success = object.optBoolean("success");
                    if (callback != null)
                        callback.onSuccess(response.statusCode, 0, response.data, success);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null)
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Deletes a photo with method code 3. The id goes under snapphotoid, and the success flag is
     * read from the reply.
     */
    public void deletePhoto(Context context, String nid, final ApiCallback<Boolean> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("snapphotoid", nid);
        requestFull(context, ServerConfig.ApiEndpoint.DeletePhoto, unspecifiedSource, null, headers, null, null, 3, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    boolean success = dataJson.optBoolean("success");
                    if( callback!=null )
                        callback.onSuccess(response.statusCode, 0, response.data, success);
                }catch (JSONException e){
                    e.printStackTrace();
                    if( callback!=null )
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                if( callback!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Pages through followed points of interest. ssoUserId goes in the keyed map under
     * snap_photo_id, and paging and group size are query pairs.
     */
    public void getFollowedPois(Context context, String ssoUserId, int startAt, int rows, int groupMaxItemCount, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snap_photo_id", ssoUserId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("StartAt", String.valueOf(startAt)));
        params.add(new Pair("Rows", String.valueOf(rows)));
        params.add(new Pair("GroupMaxItemCount", String.valueOf(groupMaxItemCount)));
        requestFull(context, ServerConfig.ApiEndpoint.GetFollowedPoi, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the home menu for a region and language. The region goes in the keyed map under
     * cityId, and Lang is a query pair.
     */
    public void getHomeMenu(Context context, int countryId, String lang, Object requestTag, final ApiCallback<HomeMenuApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("cityId", ""+countryId);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("Lang", lang));
        requestFull(context, ServerConfig.ApiEndpoint.GetHomeMenu, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                HomeMenuApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = HomeMenuApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Only the home-screen calls (this one, getHomeSlider, getHomeBrowseHomeCooking
                // and getHomeChartTopicPois) pass a non-zero second argument to onSuccess and true
                // as the last request argument. The value is read from ServerConfig and depends on
                // response.getIsLoadFromCache().
                int responseFrom = ServerConfig.responseFromNetwork;
                if( response.getIsLoadFromCache() )
                    responseFrom = ServerConfig.responseFromCache;
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, responseFrom, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // The error path gives no cache or network flag; it carries only the status.
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, true);
    }

    /**
     * Loads every topic. countryId is sent as CityId, and lang is not added to the request.
     */
    public void getAllTopics(Context context, int countryId, String lang, Object requestTag, final ApiCallback<TopicApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("CityId", ""+countryId));
        requestFull(context, ServerConfig.ApiEndpoint.GetAllTopics, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                TopicApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = TopicApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads one offer by coupon id. countryId is mapped to a CountryCode through its decimal text,
     * for example 5 becomes "5" before parseCountry.
     */
    public void getOfferSr2(Context context, String orCid, int countryId, Object requestTag, final ApiCallback<OfferSnapModel> callback)
    {
        Map<String,String> params = new HashMap<>();
        params.put("couponId", orCid);
        requestFull(context, ServerConfig.ApiEndpoint.GetOfferSR2, CountryCodeMapper.parseCountry(String.valueOf(countryId)), null, params, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                OfferSnapModel apiModel=null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    // Parsed with parseOR.
                    apiModel = OfferSnapModel.parseOR(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if( apiModel!=null ) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else{
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // Only the error path checks for a null callback.
                if( callback!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Lists the cities the app serves. The call has no parameters, no tag and no body.
     */
    public void getLivingCities(Context context, final ApiCallback<LivingCitiesApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetLivingCities, unspecifiedSource, null, null, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                LivingCitiesApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = LivingCitiesApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Asks for new followings since timeticks, sent as the timestamp query pair, using the
     * registered country.
     */
    public void getNewFollowings(Context context, long timeticks, Object requestTag, final ApiCallback<NewFollowingApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("timestamp", String.valueOf(timeticks)));
        requestFull(context, ServerConfig.ApiEndpoint.GetNewFollowings, UserPrefs.getRegisterCountry(), null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // The body is read as JSON despite the variable name.
                String xml = new String(response.data);
                try{
                    JSONObject dataJson = new JSONObject(xml);
                    NewFollowingApiModel pojo = NewFollowingApiModel.parse(dataJson);

                    // Both a null parse result and a JSON error go to onFailure with the response
                    // status.
                    if (pojo != null)
                    {
                        callback.onSuccess(response.statusCode, 0, response.data, pojo);
                    } else
                    {
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the explore-city data with no parameters. The reply is parsed into ExploreCity.
     */
    public void getExploreCity(Context context, final ApiCallback<ExploreCity> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetExploreCity, unspecifiedSource, null, null, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                ExploreCity apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = ExploreCity.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Loads filter counts for a topic, sent under topic_id.
     */
    public void getFilterStatistic(Context context, long nid, Object requestTag, final ApiCallback<FilterStatisticApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("topic_id", ""+nid);
        requestFull(context, ServerConfig.ApiEndpoint.GetFilterStatistic, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                FilterStatisticApiModel apiModel=null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = FilterStatisticApiModel.parse(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if( apiModel!=null ) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else{
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads filter counts for new points of interest in a region, sent under regionId.
     */
    public void getNewPoiFilterStatistic(Context context, int cityId, final ApiCallback<FilterStatisticApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("regionId", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetNewPoiFilterStatistic, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                FilterStatisticApiModel apiModel=null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = FilterStatisticApiModel.parse(dataJson);
                    // Sets isUserOR on the parsed items. Of the three filter-statistic calls, only
                    // this one does so, and it happens inside the try.
                    apiModel.items.isUserOR = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if( apiModel!=null ) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else{
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Loads sort options. countryId and cityId are already strings and go in a raw Map unchanged.
     */
    public void getSortOptions(Context context, String countryId, String cityId, final ApiCallback<SortOptionsApiModel> callback)
    {
        Map headers=new HashMap<String,String>();
        headers.put("countryId", countryId);
        headers.put("cityId", cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetSortOptions, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SortOptionsApiModel apiModel=null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));

                    apiModel = SortOptionsApiModel.parse(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if( apiModel!=null ) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else{
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Loads new restaurants, with the keyed map and query pairs supplied by the caller. The raw
     * body is logged at verbose level before parsing.
     */
    public void getNewRestaurants(Context context, ArrayList<Pair<String, String>> params, Map<String,String> headers, Object requestTag, final ApiCallback<NewPoiApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetNewRestaurants, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                Log.v("NewRestaurants", new String(response.data) );
                String dataJson = new String(response.data);
                Gson gson = new Gson();
                NewPoiApiModel apiModel = null;
                try
                {
                    // NewPoiApiModel.fromJSON builds the model, and any Exception it throws leaves
                    // the model null and ends in onFailure.
                    apiModel = NewPoiApiModel.fromJSON(new JSONObject(dataJson));
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the activity news list, with query pairs from the caller and no tag.
     */
    public void getNews(Context context, ArrayList<Pair<String, String>> params, final ApiCallback<ActivitesNewsApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetNews, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                String dataJson = new String(response.data);
                Gson gson = new Gson();
                ActivitesNewsApiModel apiModel = null;
                try
                {
                    // Gson maps the body directly onto ActivitesNewsApiModel fields. A JSON syntax
                    // error is caught and reported as a failure.
                    apiModel = gson.fromJson(dataJson, ActivitesNewsApiModel.class);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Loads popular photos through the short request overload, with the caller's pairs.
     */
    public void getPopularPhotos(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        request(context, ServerConfig.ApiEndpoint.GetPopularPhoto, unspecifiedSource, params, (String)null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Pages through another user's latest photos. The id goes under snap_sso_user_id.
     */
    public void getOtherUserLatestPhotos(Context context, String ssoUserId, int startat, int rows, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("snap_sso_user_id", ssoUserId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("startat", ""+startat));
        params.add(new Pair("rows", ""+rows));
        requestFull(context, ServerConfig.ApiEndpoint.GetOtherUserLatestPhoto, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Loads the home slider for a region. countryId is sent as cityId, and the optional deviceId
     * is sent as Geo.
     */
    public void getHomeSlider(Context context, int countryId, String deviceId, Object requestTag, final ApiCallback<HomeSliderApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("cityId", ""+countryId));
        // The Geo pair is sent only when deviceId is non-null; an empty string is still sent.
        if( deviceId!=null ){
            params.add(new Pair("Geo", ""+deviceId));
        }
        requestFull(context, ServerConfig.ApiEndpoint.GetHomeSlider, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                HomeSliderApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = HomeSliderApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Same cache-or-network flag as getHomeMenu.
                int responseFrom = ServerConfig.responseFromNetwork;
                if( response.getIsLoadFromCache() )
                    responseFrom = ServerConfig.responseFromCache;
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, responseFrom, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, true);
    }

    /**
     * Loads the social feed from the caller's query pairs.
     */
    public void getSocialFeed(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SocialFeedModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetSocialFeed, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SocialFeedModel pojo = null;
                try {
                    // SocialFeedApiModel.parse takes the body text directly and returns a
                    // SocialFeedModel. Any exception from it leads to onFailure.
                    pojo = SocialFeedApiModel.parse(new String(response.data));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if( pojo!=null ) {
                    callback.onSuccess(response.statusCode, 0, response.data, pojo);
                } else{
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Fetches server configuration for an app type and version. Both values become query pairs,
     * and a null value is sent as the text "null".
     */
    public void getServerConfigs(Context context, String appType, String appVersion, final ApiCallback callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("appType", String.valueOf(appType)));
        params.add(new Pair("appVersion", String.valueOf(appVersion)));
        request(context, ServerConfig.ApiEndpoint.GetServerConfigs, unspecifiedSource, params, (String) null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                String body = new String(response.data);
                // ServerInfoParser reads the raw body text; there is no JSONObject step here.
                ServerInfoPojo pojo = new ServerInfoParser().parseServerInfo(body);

                try{
                    if( pojo!=null ) {
                        callback.onSuccess(response.statusCode, 0, response.data, pojo);
                    } else{
                        // A null parse result goes to onFailure with an ApiException.
                        callback.onFailure(response.statusCode, 0, new ApiException(), pojo);
                    }
                }catch (Exception e){
                    // An exception thrown inside onSuccess or onFailure is caught here and
                    // reported once more, as -1 with that exception.
                    callback.onFailure(-1, 0, e, null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                // When there is no network response, the status falls back to -1 and the
                // VolleyError is still passed on.
                if( error.networkResponse != null ){
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                }
                else{
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, null, false);
    }

    /**
     * Loads friends' entries for a topic, grouped by restaurant, with the topic id under topic_id.
     */
    public void getTopicFriends(Context context, long topicId, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("topic_id", String.valueOf(topicId));
        requestFull(context, ServerConfig.ApiEndpoint.GetTopicFriend, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                // Parsing runs in an AsyncTask, and delivery happens on the main thread.
                new AsyncTask<Void,Void,SearchRestaurantApiModel>()
                {
                    @Override
                    protected SearchRestaurantApiModel doInBackground(Void[] params)
                    {
                        SearchRestaurantApiModel apiModel=null;
                        try
                        {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchRestaurantApiModel.parse(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchRestaurantApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchRestaurantApiModel apiModel)
                    {
                        if( apiModel!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else{
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();
            }
            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Searches points of interest for the map. All pairs come from the caller, through the short
     * request overload.
     */
    public void searchPoiOnMap(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        request(context, ServerConfig.ApiEndpoint.GetSearchPoiOnMap, unspecifiedSource, params, (String)null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads a topic's points of interest for the map, parsed in an AsyncTask like getTopicFriends.
     */
    public void getTopicPoiOnMap(Context context, long topicId, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("topic_id", String.valueOf(topicId));
        requestFull(context, ServerConfig.ApiEndpoint.GetTopicPoiOnMap, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(final ApiResponse response)
            {
                new AsyncTask<Void,Void,SearchRestaurantApiModel>()
                {
                    @Override
                    protected SearchRestaurantApiModel doInBackground(Void[] params)
                    {
                        SearchRestaurantApiModel apiModel=null;
                        try
                        {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            apiModel = SearchRestaurantApiModel.parse(dataJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return apiModel;
                    }

                    @Override
                    protected void onPostExecute(SearchRestaurantApiModel apiModel)
                    {
                        deliverResult(apiModel);
                    }

                    protected void deliverResult(SearchRestaurantApiModel apiModel)
                    {
                        if( apiModel!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        } else{
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                        }
                    }
                }.execute();
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads new points of interest for the map. The caller gives the keyed map and the pairs, and
     * requestTag is a String.
     */
    public void getNewPoiOnMap(Context context, ArrayList<Pair<String, String>> params, Map<String,String> headers, String requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetNewPoiOnMap, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads nearby points of interest for the map, with an empty body and the guarded -1 error
     * path.
     */
    public void getNearbyOnMap(Context context, ArrayList<Pair<String, String>> params, String requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetNearbyonMap, unspecifiedSource, null, null, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Loads bookmarked places for the map, using the same parse and error handling as
     * getNearbyOnMap.
     */
    public void getBookmarkOnMap(Context context, ArrayList<Pair<String, String>> params, String requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetBookmarkOnMap, unspecifiedSource, null, null, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Loads offers for the map. countryId goes in a raw Map under cityId.
     */
    public void getOfferOnMap(Context context, int countryId, ArrayList<Pair<String, String>> params, String requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        Map headers=new HashMap<String,String>();
        headers.put("cityId", String.valueOf(countryId));
        requestFull(context, ServerConfig.ApiEndpoint.GetOfferOnMap, unspecifiedSource, null, headers, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Loads the signed-in user's bookmarked offers for the map, with pairs from the caller.
     */
    public void getMyBookmarkedOfferOnMap(Context context, ArrayList<Pair<String, String>> params, String requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetMyBookmarkedOfferOnMap, unspecifiedSource, null, null, params, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
                } else
                {
                    callback.onFailure(-1, 0, error, null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Bookmarks or unbookmarks an offer, with method code 2 or 3. Coupon and city go in the keyed
     * map, and countryId selects the CountryCode.
     */
    public void bookmarkOffer(Context context, int couponId, int cityId, int countryId, boolean isBookmark, final ApiCallback<Boolean> callback)
    {
        int method = 2;
        if( !isBookmark ) method = 3;
        Map headers = new HashMap<String, String>();
        headers.put("coupon_id", String.valueOf(couponId));
        headers.put("city_id", String.valueOf(cityId));

        // The country code comes from the text of countryId rather than from unspecifiedSource.
        requestFull(context, ServerConfig.ApiEndpoint.BookmarkOffer_Snap, CountryCodeMapper.parseCountry("" + countryId), null, headers, null, "", method, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    // A missing success key gives false, which is still reported through
                    // onSuccess.
                    boolean success = dataJson.optBoolean("success");
                    if( callback!=null )
                        callback.onSuccess(response.statusCode, 0, response.data, success);
                }catch (JSONException e){
                    e.printStackTrace();
                    if( callback!=null )
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                if( callback!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }

    /**
     * Loads one offer's detail, with city and coupon ids in the keyed map and the country mapped
     * from countryId.
     */
    public void getOfferDetail(Context context, int couponId, int cityId, int countryId, Object requestTag, final ApiCallback<OfferSnapModel> callback)
    {
        Map headers = new HashMap<String, String>();

        headers.put("city_id", String.valueOf(cityId));
        headers.put("coupon_id", String.valueOf(couponId));


        requestFull(context, ServerConfig.ApiEndpoint.GetOfferDetail_Snap, CountryCodeMapper.parseCountry("" + countryId), null, headers, null, "", 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try {
                    // Parsed with parse rather than the parseOR used by getOfferSr2. A null result
                    // would still reach onSuccess.
                    OfferSnapModel data = OfferSnapModel.parse(new JSONObject(new String(response.data)));
                    if (callback != null) {
                        callback.onSuccess(response.statusCode, 0, response.data, data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (callback != null)
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the offer promotions of a region (GetOfferPromotions). The region id picks the
     * country's host and goes out as the regionId query pair.
     */
    public void getOfferPromotions(Context context, int regionId, Object requestTag, final ApiCallback<OfferPromotionApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("regionId", String.valueOf(regionId)));
        request(context, ServerConfig.ApiEndpoint.GetOfferPromotions, CountryCodeMapper.parseCountry(String.valueOf(regionId)), params, (String) null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                OfferPromotionApiModel data = null;
                try {
                    // Unparsable JSON leaves data null. That case, like a null result from parse,
                    // ends in onFailure with the response status.
                    data = OfferPromotionApiModel.parse(new JSONObject(new String(response.data)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (data != null) {
                    callback.onSuccess(response.statusCode, 0, response.data, data);
                } else {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads the offer list for a city, with the city under city_id and the caller's pairs.
     */
    public void getOfferList(Context context, int cityId, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<OfferSnapListModel> callback)
    {
        Map headers = new HashMap<String, String>();
        headers.put("city_id", String.valueOf(cityId));
        requestFull(context, ServerConfig.ApiEndpoint.GetOfferList_Snap, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // The inner catch reports unparsable JSON with the response status. The outer
                // catch takes any other exception, including one thrown by onSuccess, and reports
                // status 0 with a new VolleyError.
                try {

                    try {

                        // Only a JSONException from parse or from building the JSONObject reaches
                        // the inner catch.
                        OfferSnapListModel data = OfferSnapListModel.parse(new JSONObject(new String(response.data)));
                        if (callback != null) {
                            callback.onSuccess(response.statusCode, 0, response.data, data);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                } catch (Exception e) {
                    callback.onFailure(0, 0, new VolleyError(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }

    /**
     * Loads bookmarked offers for one user, chosen by whichever id is given, and countryId is a
     * query pair.
     */
    public void getBookmarkedOffers(Context context, String snapUserId, String ssoUserId, int countryId, Object requestTag, final ApiCallback<OfferSnapListModel> callback)
    {
        Map headers = new HashMap<String, String>();
        // snapUserId wins when both ids are set. If neither is a non-empty string, the map stays
        // empty.
        if( snapUserId!=null && snapUserId.length() > 0 )
            headers.put("snap_user_id", snapUserId);
        else if( ssoUserId!=null && ssoUserId.length() > 0 )
            headers.put("sso_user_id", ssoUserId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("countryId", String.valueOf(countryId)));
        requestFull(context, ServerConfig.ApiEndpoint.GetBookmarkedOffer_Snap, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try {
                    // The nested catches split failures as in getOfferList: a JSON error keeps the
                    // response status, and anything else is reported with 0 and a new VolleyError.
                    try {
                        OfferSnapListModel apiModel = OfferSnapListModel.parse(new JSONObject(new String(response.data)));
                        if( callback!=null ) {
                            callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if( callback!=null )
                            callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                    }
                } catch (Exception e) {
                    callback.onFailure(0, 0, new VolleyError(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }
    /**
     * Loads offer filter counts for a city, sent under city_id.
     */
    public void getOfferFilterStatistic(Context context, int cityId, Object requestTag, final ApiCallback<FilterStatisticApiModel> callback)
    {
        Map<String,String> headers = new HashMap<>();
        headers.put("city_id", ""+cityId);
        requestFull(context, ServerConfig.ApiEndpoint.GetOfferFilterStatistic, unspecifiedSource, null, headers, null, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                FilterStatisticApiModel apiModel=null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = FilterStatisticApiModel.parse(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if( apiModel!=null ) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else{
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, false);
    }
    /**
     * Loads the home-cooking browse list, with pairs from the caller and the cache flag on.
     */
    public void getHomeBrowseHomeCooking(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetHomeBrowseHomeCooking, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);

                    // When the reply has homeCookingTopicGroupId, that value replaces topicId on
                    // the parsed model. optLong reads it as a long.
                    if( dataJson!=null && dataJson.has("homeCookingTopicGroupId") )
                        apiModel.topicId = dataJson.optLong("homeCookingTopicGroupId");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Same cache-or-network flag as getHomeMenu.
                int responseFrom = ServerConfig.responseFromNetwork;
                if( response.getIsLoadFromCache() )
                    responseFrom = ServerConfig.responseFromCache;
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, responseFrom, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, true);
    }

    /**
     * Loads point-of-interest search tips from the caller's pairs.
     */
    public void getSearchTipPoi(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchTipPoiModel> callback)
    {
        requestFull(context, ServerConfig.ApiEndpoint.GetSearchTipPoi, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchTipPoiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchTipPoiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Pages through the user photos of a home-cooking topic. selfiesNum is the page size, sent as
     * rows.
     */
    public void getHomeCookingUserPhotos(Context context, long topicId, int cityId, int startat, int selfiesNum, Object requestTag, final ApiCallback<SearchUserApiV3Model> callback)
    {
        Map headers = new HashMap<String, String>();
        headers.put("topicId", ""+topicId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("cityId", ""+cityId));
        params.add(new Pair("startat", ""+startat));
        params.add(new Pair("rows", ""+selfiesNum));
        requestFull(context, ServerConfig.ApiEndpoint.GetHomeCookingUserPhoto, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchUserApiV3Model apiModel = null;
                try {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    // Uses the same fromJSONObject builder as searchUsers.
                    apiModel = SearchUserApiV3Model.fromJSONObject(dataJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (apiModel != null) {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if( error!=null && error.networkResponse!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                else
                    callback.onFailure(-1, 0, new NullPointerException(), null);
            }
        }, requestTag, false);
    }


    /**
     * Posts itemJO with method code 1 and returns the share link as a String. A null itemJO sends
     * an empty body.
     */
    public void getGroupPhotoShareUrl(Context context, JSONObject itemJO, Object requestTag, final ApiCallback<String> callback) {
        final String[] postData = {""};
        if( itemJO != null )
            postData[0] = itemJO.toString();

        requestFull(context, ServerConfig.ApiEndpoint.GetGroupPhotoShareUrl, unspecifiedSource, null, null, null,
                postData[0], 1,
                new ApiRequestListener() {
                    @Override
                    public void onResponse(final ApiResponse response) {
                        String apiModel = null;
                        try
                        {
                            JSONObject dataJson = new JSONObject(new String(response.data));
                            // optString gives an empty string when url is missing.
                            apiModel = dataJson.optString("url");
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // onSuccess runs even after a JSON error, and in that case the result is a
                        // null string.
                        callback.onSuccess(response.statusCode, 0, response.data, apiModel);

                    }

                    @Override
                    public void onError(VolleyError error) {
                        // Status or -1; the error object becomes a NullPointerException.
                        if( error!=null && error.networkResponse!=null )
                            callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                        else
                            callback.onFailure(-1, 0, new NullPointerException(), null);
                    }
                }, requestTag, false);
    }

    /**
     * Pages through the photos of a shared album. sharedId goes under albumId.
     */
    public void getDeepLinkGroupPhotos(Context context, String sharedId, int startAt, int rows, Object requestTag, final ApiCallback<SearchPhotoApiModel> callback) {
        Map<String,String> headers = new HashMap<>();
        headers.put("albumId", sharedId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("StartAt", ""+startAt));
        params.add(new Pair("Rows", ""+rows));

        requestFull(context, ServerConfig.ApiEndpoint.GetDeepLinkGroupPhotos, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchPhotoApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchPhotoApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                if (error != null && error.networkResponse != null)
                {
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                } else
                {
                    callback.onFailure(-1, 0, new NullPointerException(), null);
                }
            }
        }, requestTag, false);
    }

    /**
     * Registers or, when logout is true, deletes this device's push token. Both cases post the
     * same JSON body with method code 1.
     */
    public void sendDeviceToken(Context context, int countryId, String uniqueId, String token, ServerConfig.PushProvider pushProvider, final ApiCallback callback, boolean logout){

        ServerConfig.ApiEndpoint endpoint = ServerConfig.ApiEndpoint.SendDeviceToken;
        // The map starts empty and is filled only by addHeaders below.
        HashMap<String,String> headers = new HashMap<String,String>();

        String data = null;
        try{
            JSONObject object = new JSONObject();

            // logout picks DeleteDeviceToken; otherwise the SendDeviceToken default stays in
            // place.
            if( !logout ){
                endpoint = ServerConfig.ApiEndpoint.SendDeviceToken;
            }else{
                endpoint = ServerConfig.ApiEndpoint.DeleteDeviceToken;
            }

            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // The manufacturer is prefixed only when the model does not already begin with it. For
            // example, "Maker" and "M1" give "Maker M1", while "Maker M1" stays unchanged.
            if (model.startsWith(manufacturer))
                model = model;
            else
                model = manufacturer + " " + model;

            object.put("DeviceModelName", model);
            object.put("PushToken", token);
            // One provider constant maps to type id 3, and every other provider maps to 0.
            if( pushProvider == ServerConfig.PushProvider.JPUSH )
                object.put("PushProviderTypeId", 3);
            else
                object.put("PushProviderTypeId", 0);
            // countryId goes out as RegionId, as a JSON number.
            object.put("RegionId", countryId);
            object.put("DeviceUniqueId", uniqueId);

            data = object.toString();

        }catch (Exception e){}

        // If building the body threw, data stays null, no request is made and the callback is not
        // called. Otherwise addHeaders fills the empty map, which is passed as the fourth
        // requestFull argument; no other method here fills that slot.
        if( data != null )
            requestFull(context, endpoint, SnapApiClient.unspecifiedSource, addHeaders(headers, endpoint), null, null, data, 1, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                // The raw response is the result, and no status check is made.
                if( callback!=null )
                    callback.onSuccess(response.statusCode, 0, response.data, response);
            }

            @Override
            public void onError(VolleyError error)
            {

                if( callback!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }


    /**
     * Pages backwards through the user's activities from sequenceNum, with rows as the page size.
     */
    public void getUserActivities(Context context, String sequenceNum, int rows, Object requestTag, ApiCallback<UserActivityListModel> callback ){
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair("recsBeforeSeqNum", sequenceNum));
        params.add(new Pair("rows", ""+rows));
        requestFull(context, ServerConfig.ApiEndpoint.GetUserActivities, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                UserActivityListModel apiModel = null;
                try{
                    JSONObject json = new JSONObject(new String(response.data));
                    apiModel = UserActivityListModel.parse(json);
                } catch (JSONException e){
                    e.printStackTrace();
                }

                // A null callback skips reporting on the success path, but the error path calls it
                // without a check.
                if( callback!=null ) {
                    if( apiModel!=null )
                        callback.onSuccess(response.statusCode, 0, response.data, apiModel);
                    else
                        callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if( error!=null && error.networkResponse!=null )
                    callback.onFailure(error.networkResponse.statusCode, 0, new NullPointerException(), null);
                else
                    callback.onFailure(-1, 0, new NullPointerException(), null);

            }
        }, requestTag, false);
    }

    /**
     * Loads the chart topic places on the home screen through the short request overload, with the
     * cache flag on.
     */
    public void getHomeChartTopicPois(Context context, ArrayList<Pair<String, String>> params, Object requestTag, final ApiCallback<SearchRestaurantApiModel> callback)
    {
        request(context, ServerConfig.ApiEndpoint.GetHomeChartTopicPoi, unspecifiedSource, params, (String)null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                SearchRestaurantApiModel apiModel = null;
                try
                {
                    JSONObject dataJson = new JSONObject(new String(response.data));
                    apiModel = SearchRestaurantApiModel.parse(dataJson);
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // Same cache-or-network flag as getHomeMenu.
                int responseFrom = ServerConfig.responseFromNetwork;
                if( response.getIsLoadFromCache() )
                    responseFrom = ServerConfig.responseFromCache;
                if (apiModel != null)
                {
                    callback.onSuccess(response.statusCode, responseFrom, response.data, apiModel);
                } else
                {
                    callback.onFailure(response.statusCode, 0, new NullPointerException(), null);
                }
            }

            @Override
            public void onError(VolleyError error)
            {
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, requestTag, true);
    }

    /**
     * Pages through the accounts that ssoUserId follows, with the id under sso_user_id.
     */
    public void getFollowings(Context context, String ssoUserId, int startAt, int rows, Object requestTag, final ApiCallback<FollowingApiModel> callback)
    {
        Map headers = new HashMap<String, String>();
        headers.put("sso_user_id", ssoUserId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("startAt", String.valueOf(startAt)));
        params.add(new Pair("rows", String.valueOf(rows)));
        requestFull(context, ServerConfig.ApiEndpoint.GetFollowingsV3, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    String data = new String(response.data);
                    JSONObject object = new JSONObject(data);
                    // Parsed with parseV3. A null result would still reach onSuccess.
                    FollowingApiModel feedData = FollowingApiModel.parseV3(object);
                    callback.onSuccess(response.statusCode, 0, response.data, feedData);
                }catch (JSONException e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                // Errors are reduced to an ApiException, with the status when there is a network
                // response and -1 otherwise.
                if( error.networkResponse != null ){
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);

                }
                else{
                    callback.onFailure(-1, 0, new ApiException(), null);

                }
            }
        }, requestTag, false);
    }

    /**
     * Pages through the followers of ssoUserId, mirroring getFollowings with a different endpoint
     * and model.
     */
    public void getFollowers(Context context, String ssoUserId, int startAt, int rows, Object requestTag, final ApiCallback<FollowerApiModel> callback)
    {
        Map headers = new HashMap<String, String>();
        headers.put("sso_user_id", ssoUserId);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("startAt", String.valueOf(startAt)));
        params.add(new Pair("rows", String.valueOf(rows)));
        requestFull(context, ServerConfig.ApiEndpoint.GetFollowersV3, unspecifiedSource, null, headers, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    String data = new String(response.data);
                    JSONObject object = new JSONObject(data);
                    FollowerApiModel feedData = FollowerApiModel.parseV3(object);
                    callback.onSuccess(response.statusCode, 0, response.data, feedData);
                }catch (JSONException e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                if( error.networkResponse != null ){
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);

                }
                else{
                    callback.onFailure(-1, 0, new ApiException(), null);

                }
            }
        }, requestTag, false);
    }

    /**
     * Loads campaign tags for a city; cityId is already a string.
     */
    public void getCampaignTags(Context context, String cityId, Object requestTag, final ApiCallback<CampaignTagApiModel> callback)
    {
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String,String>>();
        params.add(new Pair("cityId", cityId));
        requestFull(context, ServerConfig.ApiEndpoint.GetCampaignTag, unspecifiedSource, null, null, params, null, 0, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    String data = new String(response.data);
                    JSONObject object = new JSONObject(data);
                    // A JSON error becomes an ApiException with the response status.
                    CampaignTagApiModel feedData = CampaignTagApiModel.parse(object);
                    callback.onSuccess(response.statusCode, 0, response.data, feedData);
                }catch (JSONException e){
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                if( error.networkResponse != null ){
                    callback.onFailure(error.networkResponse.statusCode, 0, new ApiException(), null);

                }
                else{
                    callback.onFailure(-1, 0, new ApiException(), null);

                }
            }
        }, requestTag, false);
    }

    /**
     * Starts a server session for the given login type and, on success, rewrites the stored auth
     * and user prefs from the response. Register, Login and SettingConnect send the stored profile
     * and any local bookmarks, and Guest sends only the city. Every failing path clears both
     * UserPrefs and OpenSnapAuth, so a failed call leaves the user signed out rather than half
     * signed in.
     */
    public void sessionStart(final Context context, final int countryId, HashMap<String,ArrayList<Long>> bookmarks, final AuthManager.LoginType logintype, final ApiCallback callback )
    {
        // The body is built by login type, and endpoint stays null for any type that is not
        // handled below.
        JSONObject jo=new JSONObject();
        ServerConfig.ApiEndpoint endpoint=null;
        try{
            // Register, Login and SettingConnect all use SessionStart with the stored profile
            // values.
            if( logintype == AuthManager.LoginType.Register ||
                    logintype == AuthManager.LoginType.Login ||
                    logintype == AuthManager.LoginType.SettingConnect ){
                endpoint=ServerConfig.ApiEndpoint.SessionStart;
                // authToken is added only when a legacy token exists.
                if( OpenSnapAuth.getLegacyAuthToken() != null )
                    jo.put("authToken", OpenSnapAuth.getLegacyAuthToken());
                jo.put("userName", UserPrefs.getName());
                // registerCountry is sent as the CountryCode's toString text.
                jo.put("registerCountry", UserPrefs.getRegisterCountry().toString());
                jo.put("orUserId", UserPrefs.getUserOrId());
                jo.put("email", UserPrefs.getEmail());

                // Each list is optional. For example, {"pois":[11,12]} on its own adds
                // bookmarkSnapPoiIds [11,12] and no photo or topic array.
                if( bookmarks!= null ){
                    ArrayList<Long> poiList = bookmarks.get("pois");
                    if( poiList!=null ) {
                        JSONArray joa=new JSONArray();
                        for(Long poiId:poiList)
                            joa.put(poiId);
                        jo.put("bookmarkSnapPoiIds", joa);
                    }
                    ArrayList<Long> photosList = bookmarks.get("photos");
                    if( photosList!=null ) {
                        JSONArray joa=new JSONArray();
                        for(Long photoId:photosList)
                            joa.put(photoId);
                        jo.put("bookmarkSnapPhotoIds", joa);
                    }
                    ArrayList<Long> topicsList = bookmarks.get("topics");
                    if( topicsList!=null ) {
                        JSONArray joa=new JSONArray();
                        for(Long topicId:topicsList)
                            joa.put(topicId);
                        jo.put("bookmarkTrendingIds", joa);
                    }
                }
            }
            else if( logintype == AuthManager.LoginType.Guest ){
                // Guests send only the region id, under cityId.
                endpoint=ServerConfig.ApiEndpoint.SessionStartGuest;
                jo.put("cityId", countryId);

            }
        }catch (Exception e){
            // An error while building is printed, and whatever was put so far is still posted.
            e.printStackTrace();
        }
        // Method code 1 with no tag, posting the assembled body.
        requestFull(context, endpoint, unspecifiedSource, null, null, null, jo.toString(), 1, new ApiRequestListener()
        {
            @Override
            public void onResponse(ApiResponse response)
            {
                try{
                    String data = new String(response.data);
                    Gson gson = new Gson();
                    // Gson maps the reply onto SnapSessionV2Pojo. Malformed JSON throws and lands
                    // in the catch, which signs out.
                    SnapSessionV2Pojo pojo= gson.fromJson(data, SnapSessionV2Pojo.class);
                    if( pojo!=null ){
                        // SettingConnect wipes the stored auth and prefs before the new session
                        // values are written.
                        if( logintype== AuthManager.LoginType.SettingConnect ){
                            OpenSnapAuth.clearAuth(context);
                            UserPrefs.clearPrefs(context);
                        }
                        // Guests keep the token from the reply as the legacy token. Other login
                        // types only clear the guest flag before saving auth.
                        if( logintype== AuthManager.LoginType.Guest ) {
                            OpenSnapAuth.setLegacyAuthToken(pojo.authToken);
                            OpenSnapAuth.setGuest(true);
                            OpenSnapAuth.saveAuth(context);
                        }else{
                            OpenSnapAuth.setGuest(false);
                            OpenSnapAuth.saveAuth(context);
                        }
                        // Ids are stored as text. The celebrity and home-cooking VIP flags are
                        // reset to false on every successful start, and the prefs are saved before
                        // the callback runs.
                        UserPrefs.setUserId("" + pojo.snapUserId);
                        UserPrefs.setUserOrId("" + pojo.orUserId);
                        UserPrefs.setSsoUserId(pojo.ssoUserId);
                        UserPrefs.setName(pojo.username);
                        UserPrefs.setCelebrity(false);
                        UserPrefs.setHomeCookingVip(false);
                        UserPrefs.saveToPrefs(context);
                        callback.onSuccess(response.statusCode, 0, response.data, pojo);
                    }else{
                        // A null session result signs the user out before reporting the failure.
                        UserPrefs.clearPrefs(context);
                        OpenSnapAuth.clearAuth(context);
                        callback.onFailure(response.statusCode, 0, new ApiException(), null);
                    }

                }catch (Exception e){
                    UserPrefs.clearPrefs(context);
                    OpenSnapAuth.clearAuth(context);
                    callback.onFailure(response.statusCode, 0, new ApiException(), null);
                }


            }

            @Override
            public void onError(VolleyError error)
            {
                // A network error signs the user out as well, before the failure is reported.
                UserPrefs.clearPrefs(context);
                OpenSnapAuth.clearAuth(context);
                callback.onFailure(error.networkResponse.statusCode, 0, error, null);
            }
        }, null, false);
    }
}
