package unnamed;

import com.google.gson.Gson;
import com.norvitix.snap.lib.network.pojo.norvitix.legacy.RegisterPojo;

/**
 * Reads a register answer into RegisterPojo; text that does not parse gives null.
 */
public class RegisterResponseParser {

    public RegisterPojo parseRegister(String body) {
        try {
            return new Gson().fromJson(body, RegisterPojo.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
