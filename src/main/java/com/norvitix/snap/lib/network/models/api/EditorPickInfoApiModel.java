/*
 * Wraps a single topic summary built by TopicSummaryModel.fromJson. If that throws, the exception
 * is printed and model stays null.
 */
package com.norvitix.snap.lib.network.models.api;

import org.json.JSONObject;

import unnamed.TopicSummaryModel;

public class EditorPickInfoApiModel {
    public TopicSummaryModel model;

    public static EditorPickInfoApiModel parse(JSONObject jsonObject) {
        EditorPickInfoApiModel apiModel = new EditorPickInfoApiModel();
        try {
            TopicSummaryModel topicSummaryModel = TopicSummaryModel.fromJson(jsonObject);
            apiModel.model = topicSummaryModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apiModel;
    }
}
