package unnamed;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.norvitix.mpsdk.MPSDK;
import com.norvitix.snap.network.models.DeepLinkModel;
import com.norvitix.snap.ui.activity.jobs.rn.MpSdkRouteName;

/**
 * Routes a link the server decoded: the job landing mini-program opens with the decoded url (or
 * the link itself) as its deep link. Also tells which hosts are the app's short-link hosts.
 */
public class DeepLinkRouter {

    /** The router for the host checks, with no screen to route from. */
    public static final DeepLinkRouter instance = new DeepLinkRouter(null, 0, null);

    private static final String SHORT_LINK_HOST = "s.jobs-portal.example";
    private static final String STAGING_SHORT_LINK_HOST = "staging-s.jobs-portal.example";

    private final Activity activity;
    private final int regionId;
    private final Bundle extras;
    private String linkHost;
    private String linkFolder;

    public DeepLinkRouter(Activity activity, int regionId, Bundle extras) {
        this.activity = activity;
        this.regionId = regionId;
        this.extras = extras;
    }

    public boolean isKnownHost(String host) {
        return SHORT_LINK_HOST.equals(host) || STAGING_SHORT_LINK_HOST.equals(host);
    }

    /**
     * Keeps the host and main folder (the path) of the link being decoded; getLinkFolder(host)
     * gives that folder back.
     */
    public void setLinkFolder(String host, String mainFolder) {
        linkHost = host;
        linkFolder = mainFolder;
    }

    /**
     * The main folder kept for the host by setLinkFolder, or null for another host.
     */
    public String getLinkFolder(String host) {
        return host != null && host.equals(linkHost) ? linkFolder : null;
    }

    /**
     * Opens the job landing route with the decoded link and closes the routing screen.
     */
    public void openJobLanding(DeepLinkModel model, Uri uri) {
        Bundle params = extras != null ? new Bundle(extras) : new Bundle();
        String url = model != null && !StringUtils.isEmpty(model.getUrl()) ? model.getUrl() : String.valueOf(uri);
        params.putString("deeplink", url);
        params.putInt("deepLinkRegionID", regionId);
        MPSDK.getInstance().openAppNonNew("openjob", MpSdkRouteName.JobLanding.toString(), params);
        if (activity != null) {
            activity.finish();
        }
    }
}
