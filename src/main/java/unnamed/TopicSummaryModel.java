package unnamed;

import com.norvitix.snap.lib.network.models.TopicModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An editor's pick (or trending / social-feed entry) as the topic and editor-pick lists send it.
 * Serializable, as screens pass it in bundles.
 */
public class TopicSummaryModel implements Serializable {
    public TopicModel.ObjectType objectType;
    public long id;
    public String name;
    public String title;
    public String description;
    public String coverUrl;
    public String subtype;
    public String seoUrl;
    public boolean isBookmarked;
    public long bookmarkedCount;
    public int countryId;
    public int cityId;
    public ArrayList<TopicModel> related;

    /**
     * Reads one entry with opt* defaults; a null object gives null. Related topics that do not
     * parse are left out.
     */
    public static TopicSummaryModel fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        TopicSummaryModel model = new TopicSummaryModel();
        model.objectType = TopicModel.ObjectType.fromString(json.optString("objectType"));
        model.id = json.optLong("id");
        model.name = json.optString("name");
        model.title = json.optString("title");
        model.description = json.optString("description");
        model.coverUrl = json.optString("coverUrl");
        model.subtype = json.optString("subtype");
        model.seoUrl = json.optString("seoUrl");
        model.isBookmarked = json.optBoolean("isBookmarked");
        model.bookmarkedCount = json.optLong("bookmarkedCount");
        model.countryId = json.optInt("countryId");
        model.cityId = json.optInt("cityId");
        JSONArray related = json.optJSONArray("related");
        if (related != null) {
            model.related = new ArrayList<>();
            for (int i = 0; i < related.length(); i++) {
                TopicModel topic = TopicModel.parse(related.optJSONObject(i));
                if (topic != null) {
                    model.related.add(topic);
                }
            }
        }
        return model;
    }
}
