/*
 * Static settings shared by the Facebook login and share code: which permissions to request, and
 * which share mode to use.
 */
package unnamed;

public class FacebookConfig {

    // for login and read permissions
    public static String[] defaultPermissions = new String[]{
        "public_profile", "email","user_friends", "user_birthday"
    };

    public static ShareType shareType = ShareType.WEB_DIALOG;

    public static String publishPermission = "publish_actions";
    public static String readPermission = "user_friends";
}
