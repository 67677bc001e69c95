package unnamed;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.pojo.snap.legacy.ServerInfoPojo;

/**
 * Reads the server-config answer (version check, checksums) into ServerInfoPojo; text that does not parse gives null.
 */
public class ServerInfoParser {

    public ServerInfoPojo parseServerInfo(String body) {
        try {
            return new Gson().fromJson(body, ServerInfoPojo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
