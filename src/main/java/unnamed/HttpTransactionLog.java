/*
 * Turns a JSON transaction record, of the kind NetworkLogger.logTransaction builds, into
 * multi-line readable text with one labelled section per field. Parsing happens once in the
 * constructor, and toString reads the stored object with optString, so absent keys print as empty
 * strings.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpTransactionLog {

    private JSONObject json;

    /**
     * If the string is not valid JSON, the error is only printed and json is left empty.
     */
    public HttpTransactionLog(String transactionStr) {
        try {
            json = new JSONObject(transactionStr);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        String urlStr = json.optString("URL");
        if (urlStr.length() > 0) {//split so that it is easier to read
            // Each query separator is followed by a line break, so "a=1&b=2" prints as "a=1&" and
            // "b=2" on separate lines.
            urlStr = urlStr.replace("&", "&\n");
        }

        JSONObject inData = null;
        try {
            String send = json.optString("REQUEST_HEADERS");
            // The request headers are stored as a JSON string and are reparsed so toString(2) can
            // pretty-print them with a two-space indent. If reparsing throws, the catch skips
            // every append below, so toString returns an empty string.
            if (send != null && send.length() > 0) {
                inData = new JSONObject(json.optString("REQUEST_HEADERS"));
            }

            stringBuilder.append("url: ").append(urlStr).append("\n\n");
            stringBuilder.append("status: ").append(json.optString("STATUS")).append("\n\n");
            stringBuilder.append("request type: ").append(json.optString("REQUEST_TYPE")).append("\n\n");

            // The header section is left out entirely when the record has no REQUEST_HEADERS
            // value.
            if (inData != null)
                stringBuilder.append("request headers: ").append(inData.toString(2)).append("\n\n");

            stringBuilder.append("request body: ").append(json.optString("REQUEST_BODY")).append("\n\n");
            // The logger stores RESPONSE_TIME as elapsed milliseconds, hence the " ms" suffix.
            stringBuilder.append("response time: ").append(json.optString("RESPONSE_TIME")).append(" ms").append("\n\n");
            stringBuilder.append("error: ").append(json.optString("ERROR")).append("\n\n");
            stringBuilder.append("response headers: ").append(json.optString("RESPONSE_HEADERS")).append("\n\n");
            stringBuilder.append("response: ").append(json.optString("RESPONSE")).append("\n\n");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();
    }

}
