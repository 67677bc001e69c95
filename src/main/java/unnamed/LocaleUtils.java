package unnamed;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {

    /**
     * A context whose resources use the given locale, for attachBaseContext. A null locale leaves
     * the context as it is.
     */
    public static Context wrapContext(Context context, Locale locale) {
        if (locale == null)
            return context;
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
