/*
 * A TopicModel for editor-curated topics that adds description, title, subtype and bookmark count,
 * built from a JSON object by parse.
 */
package com.norvitix.snap.lib.network.models;

import java.io.Serializable;

import org.json.JSONObject;

public class EditorTopicModel extends TopicModel implements Serializable {

	private static final long serialVersionUID = -7120818450970310930L;

	public String description;
	public String title;
	public String subType;
	public long bookmarkedCount;


	/**
	 * Each field comes from the key of the same name, except subType, which is read from
	 * 'subtype'. Missing keys give empty strings, 0 or false rather than an error, and the object
	 * type is whatever ObjectType.fromString returns for the text.
	 */
	public static EditorTopicModel parse( JSONObject jsonObject ) {
		
		EditorTopicModel topicModel = new EditorTopicModel();
		
		topicModel.objectType = TopicModel.ObjectType.fromString( jsonObject.optString("objectType") );
		
		topicModel.id           = jsonObject.optLong   ("id" );
		
		topicModel.name         = jsonObject.optString ("name" );
		
		topicModel.description  = jsonObject.optString ("description" );

		topicModel.title        = jsonObject.optString("title" );
		
		topicModel.coverUrl     = jsonObject.optString("coverUrl");
		
		topicModel.subType      = jsonObject.optString("subtype" );
		
		topicModel.isBookmarked = jsonObject.optBoolean("isBookmarked");
		
		topicModel.bookmarkedCount = jsonObject.optLong("bookmarkedCount");
		
		topicModel.cityId       = jsonObject.optInt("cityId" );

		return topicModel;
	}
}
