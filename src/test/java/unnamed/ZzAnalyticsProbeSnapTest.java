package unnamed;

import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZzAnalyticsProbeSnapTest {
    @Test
    public void probe() {
        Application app = RuntimeEnvironment.getApplication();
        AnalyticsTracker.getInstance().setup(app);
        AnalyticsTracker.getInstance().trackEvent(app, "Others", "App.Start");
        AnalyticsTracker.getInstance().trackScreen(app, ".Home", 1);
        AnalyticsTracker.getInstance().trackEvent(null, "Others", "x", "y");
    }
}
