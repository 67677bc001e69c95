package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.norvitix.snap.pojo.language.UILanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The language the app shows and sends to the servers. The choice is kept in preferences, so all
 * instances agree; with none saved it follows the device locale.
 */
public class LanguageManager {

    private static final String PREFS_NAME = "language_pref";
    private static final String KEY_LANG_CODE = "lang_code";

    private static LanguageManager instance;

    private final Context context;

    public static synchronized LanguageManager getInstance(Context context) {
        if (instance == null)
            instance = new LanguageManager(context);
        return instance;
    }

    public LanguageManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The saved language, or the one matching the device locale: Chinese of mainland China and
     * Singapore is SC, other Chinese TC, and an unsupported locale EN.
     */
    public Language getUiLocale() {
        Language saved = fromCode(prefs().getString(KEY_LANG_CODE, null));
        if (saved != null)
            return saved;
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("zh".equals(language)) {
            String country = locale.getCountry();
            return "CN".equals(country) || "SG".equals(country) || "Hans".equals(locale.getScript())
                    ? Language.SC : Language.TC;
        }
        if ("th".equals(language))
            return Language.TH;
        if ("in".equals(language) || "id".equals(language))
            return Language.ID;
        if ("ja".equals(language))
            return Language.JP;
        return Language.EN;
    }

    public UILanguage getLanguage() {
        return toUiLanguage(getUiLocale());
    }

    /**
     * Saves the choice and applies its locale to the app's resources. A code no Language has is
     * ignored.
     */
    public void setLanguage(UILanguage language) {
        Language lang = language == null ? null : fromCode(language.getLangCode());
        if (lang == null)
            return;
        prefs().edit().putString(KEY_LANG_CODE, lang.getCode()).apply();
        applyLocale(lang);
    }

    /**
     * Applies the saved language, if any, to the app's resources.
     */
    public void loadSavedLanguage() {
        Language saved = fromCode(prefs().getString(KEY_LANG_CODE, null));
        if (saved != null)
            applyLocale(saved);
    }

    public Locale getLocale() {
        return Locale.forLanguageTag(getUiLocale().getLocaleTag());
    }

    /**
     * Every language the app offers, each named in its own language.
     */
    public static List<UILanguage> getLanguages() {
        List<UILanguage> languages = new ArrayList<>();
        for (Language language : Language.values())
            languages.add(toUiLanguage(language));
        return languages;
    }

    private static UILanguage toUiLanguage(Language language) {
        Locale locale = Locale.forLanguageTag(language.getLocaleTag());
        UILanguage uiLanguage = new UILanguage();
        uiLanguage.setLangCode(language.getCode());
        uiLanguage.setDisplayName(locale.getDisplayName(locale));
        return uiLanguage;
    }

    private static Language fromCode(String code) {
        if (code != null)
            for (Language language : Language.values())
                if (language.getCode().equals(code))
                    return language;
        return null;
    }

    @SuppressWarnings("deprecation")
    private void applyLocale(Language language) {
        Locale locale = Locale.forLanguageTag(language.getLocaleTag());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
