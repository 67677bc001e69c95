package unnamed;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.UserInfoPojo;

/**
 * Reads a user-info answer (UserGetInfo) into UserInfoPojo; text that does not parse gives null.
 */
public class UserInfoResponseParser {

    public UserInfoPojo parseUserInfo(String body) {
        try {
            return new Gson().fromJson(body, UserInfoPojo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
