/*
 * Builds the menu of topic groups in three passes over one response. It first records the id and
 * menu flag of each "items" entry, then sorts the "objects" entries into topics and topic groups,
 * then fills each group's subTopicModel from its childrenList refs. Finally it walks the recorded
 * items in order, keeps each group whose id matches and copies the item's isMenuItem onto it.
 * Groups are shared instances, so a group that is both a menu entry and a child is one object in
 * both places.
 */
package com.norvitix.snap.lib.network.models.api;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parses "items" (menu entries) and "objects" (topics and topic groups), links each topic group
 * to its referenced children and returns the topic groups listed in "items".
 */
public class TopicApiModel extends ApiModel{

    /**
     * Replaced as a whole at the end of parse, so it stays an empty list if parsing throws before
     * that point.
     */
    public ArrayList<TopicModel> items = new ArrayList<>();

    public static TopicApiModel parse(JSONObject jsonObject) {
        TopicApiModel model = new TopicApiModel();
        ArrayList<TopicItemApiModel> topicApiModels = new ArrayList<>();
        // topicModels collects the result, while topics and topicGroup hold the parsed objects by
        // kind; objects of any other objectType are dropped.
        ArrayList<TopicModel> topicModels = new ArrayList<>();
        ArrayList<TopicModel> topics = new ArrayList<>();
        ArrayList<TopicModel> topicGroup = new ArrayList<>();
        try {
            JSONArray jsonItems = jsonObject.optJSONArray("items");
            // A missing "items" or "objects" array raises a NullPointerException here, which the
            // catch prints, leaving items empty.
            for(int i = 0;i <jsonItems.length();i++) {
                JSONObject jsonObj = jsonItems.optJSONObject(i);
                TopicItemApiModel ELapise = new TopicItemApiModel();
                ELapise.objectType = TopicModel.ObjectType.fromString(jsonObj.optString("objectType"));
                ELapise.id = jsonObj.optLong("id");
                ELapise.isMenuItem = jsonObj.optBoolean("isMenuItem");

                topicApiModels.add(ELapise);
            }

            JSONArray jsonObjects = jsonObject.optJSONArray("objects");
            for(int i = 0;i < jsonObjects.length();i++) {
                TopicModel topicModel = new TopicModel();
                JSONObject jsonObj = jsonObjects.optJSONObject(i);
                if(TopicModel.ObjectType.fromString(jsonObj.optString("objectType")) == TopicModel.ObjectType.topic) {
                    topics.add(TopicModel.parse(jsonObj));
                } else if(TopicModel.ObjectType.fromString(jsonObj.optString("objectType")) == TopicModel.ObjectType.topicGroup) {
                    topicGroup.add(TopicModel.parse(jsonObj));
                }
            }

            // Resolves each group's child refs by id. A ref matching several entries adds each
            // one, and an unmatched ref adds nothing.
            for(int i = 0; i < topicGroup.size();i++) {
                TopicModel topicModel = topicGroup.get(i);
                // A group ref is looked up among groups only and a topic ref among topics only;
                // refs of any other kind are ignored.
                for(int j = 0; j <topicModel.childrenList.size(); j++) {
                    TopicItemApiModel topicItem = topicModel.childrenList.get(j);
                    if(topicItem.objectType == TopicModel.ObjectType.topicGroupRef) {
                        for(int k = 0; k <topicGroup.size(); k++) {
                            if(topicItem.id == topicGroup.get(k).id) {
                                topicModel.subTopicModel.add(topicGroup.get(k));
                            }
                        }
                    } else if (topicItem.objectType == TopicModel.ObjectType.topicRef) {
                        for(int k = 0; k < topics.size(); k++) {
                            if(topicItem.id == topics.get(k).id) {
                                topicModel.subTopicModel.add(topics.get(k));
                            }
                        }
                    }
                }
            }

            for(int i = 0; i <topicApiModels.size(); i++) {
                for(int j = 0; j < topicGroup.size(); j++) {
                    // For example, items with ids 7 and 9 and a single group with id 9 give a
                    // one-element result, and an item id shared by two groups adds both.
                    if(topicApiModels.get(i).id == topicGroup.get(j).id) {
                        TopicModel topicModel = topicGroup.get(j);
                        topicModel.isMenuItem = topicApiModels.get(i).isMenuItem;
                        topicModels.add(topicModel);
                    }
                }
            }
            model.items = topicModels;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;

    }
}
