/*
 * Splits an "items" array into editor picks, which are entries typed trending, and topics, and
 * carries both lists across Android parcels. writeToParcel writes each list as one Serializable,
 * topics first and then editorPicks, and the private constructor reads them back in that same
 * order, so the two must change together.
 */
package com.norvitix.snap.lib.network.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.TopicSummaryModel;

public class TopicListApiModel implements Parcelable {

    public ArrayList<TopicModel> topics = new ArrayList<>();
    public ArrayList<TopicSummaryModel> editorPicks = new ArrayList<>();

    public TopicListApiModel() {
    }

    private TopicListApiModel(Parcel in) {
        topics = (ArrayList<TopicModel>) in.readSerializable();
        editorPicks = (ArrayList<TopicSummaryModel>) in.readSerializable();
    }

    /**
     * Required by Parcelable; Android calls it to rebuild the model from a parcel that
     * writeToParcel produced.
     */
    public static final Creator<TopicListApiModel> CREATOR = new Creator<TopicListApiModel>() {
        @Override
        public TopicListApiModel createFromParcel(Parcel in) {
            return new TopicListApiModel(in);
        }

        @Override
        public TopicListApiModel[] newArray(int size) {
            return new TopicListApiModel[size];
        }
    };

    public static TopicListApiModel parse(JSONObject jsonObject) {
        TopicListApiModel model = new TopicListApiModel();
        JSONArray items = jsonObject.optJSONArray("items");
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                // Any objectType other than trending or topic is skipped, and a missing "items"
                // array yields two empty lists.
                TopicModel.ObjectType objectType = TopicModel.ObjectType.fromString(item.optString("objectType"));
                if (objectType == TopicModel.ObjectType.trending) {
                    TopicSummaryModel topic = TopicSummaryModel.fromJson(item);
                    model.editorPicks.add(topic);
                } else if (objectType == TopicModel.ObjectType.topic){
                    TopicModel topic = TopicModel.parse(item);
                    model.topics.add(topic);
                }

            }
        }
        return model;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeSerializable(topics);
        parcel.writeSerializable(editorPicks);
    }
}
