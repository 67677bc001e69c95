package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/** Parses cached JSON into cache entries. */
public interface CacheParser {

    /** Preprocesses raw JSON. */
    JSONObject preprocessJson( final JSONObject json ) throws JSONException;

    /** Parses a raw JSON object and returns a CacheEntry. */
    CacheEntry parseEntry( final ParseContext parseContext, final JSONObject json ) throws JSONException;
}
