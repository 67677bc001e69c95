/*
 * Gson model for a search result: the statuses list and the search metadata, mapped by their
 * serialized names.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchResponse {
    @SerializedName("statuses")
    public List<Item> statuses;

    @SerializedName("search_metadata")
    public SearchMetadata searchMetadata;
}
