/*
 * Declares a Retrofit service that posts a status update to the Twitter 1.1 statuses/update
 * endpoint as form fields, with optional reply, location, place, media and trim settings. The
 * trailing callback makes each call asynchronous. The client's constructor passes null to its
 * superclass.
 */
package com.norvitix.snslib.twitter;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import unnamed.Item;
import unnamed.TwitterApiClient;
import unnamed.TwitterCallback;

public class TwitterRichUpdateApiClient extends TwitterApiClient {

	protected TwitterRichUpdateApiClient() {
		super(null);
	}

	public interface RichUpdateService {
		@FormUrlEncoded
		@POST("/1.1/statuses/update.json")
		void update(@Field("status") String status,
					@Field("in_reply_to_status_id") Long inReplyToStatusId,
					@Field("possibly_sensitive") Boolean possiblySensitive, @Field("lat") Double latitude,
					@Field("long") Double longitude, @Field("place_id") String placeId,
					@Field("display_coordinates") Boolean displayCoordinates,
					@Field("trim_user") Boolean trimUser, @Field("media_ids") String mediaIds, TwitterCallback<Item> callback);
	}

}
