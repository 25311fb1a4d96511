/*
 * Stand-in for the activity delegate of the akexorcist localization library (not served), under
 * the name the code gives it. The chosen locale is kept in the app's preferences and applied for
 * real: to the contexts and resources the activity and the application hand out, and an activity
 * that was created under another locale is recreated when it resumes.
 */
package localehelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalizationDelegate {
    private static final String PREFERENCES = "localization_locale";
    private static final String KEY_LOCALE = "locale";

    private final Activity activity;
    private final List<LocaleAwareHost> listeners = new ArrayList<>();
    private Locale currentLocale;

    public LocalizationDelegate(Activity activity) {
        this.activity = activity;
    }

    /** The chosen locale, or fallback when none was chosen yet. */
    public static Locale getLocale(Context context, Locale fallback) {
        String tag = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_LOCALE, null);
        return TextUtils.isEmpty(tag) ? fallback : Locale.forLanguageTag(tag);
    }

    private static void saveLocale(Context context, Locale locale) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        preferences.edit().putString(KEY_LOCALE, locale.toLanguageTag()).apply();
    }

    /** Puts locale into the configuration of res in place. */
    public static Resources applyLocale(Resources res, Locale locale) {
        Configuration config = res.getConfiguration();
        if (!locale.equals(config.getLocales().get(0))) {
            Configuration updated = new Configuration(config);
            updated.setLocale(locale);
            res.updateConfiguration(updated, res.getDisplayMetrics());
        }
        return res;
    }

    public void addLocaleChangeListener(LocaleAwareHost listener) {
        listeners.add(listener);
    }

    public void onLocaleInit() {
        currentLocale = getLocale(activity, Locale.getDefault());
    }

    /** Stores the locale and applies it to the application and this activity. */
    public void setLocale(Context context, Locale locale, boolean recreate) {
        if (locale.equals(getLocale(context, null))) {
            return;
        }
        for (LocaleAwareHost listener : listeners) {
            listener.onBeforeLocaleChange();
        }
        saveLocale(context, locale);
        Locale.setDefault(locale);
        applyLocale(context.getApplicationContext().getResources(), locale);
        applyLocale(activity.getResources(), locale);
        currentLocale = locale;
        if (recreate) {
            activity.recreate();
        }
        for (LocaleAwareHost listener : listeners) {
            listener.onAfterLocaleChange();
        }
    }

    /** A context under the chosen locale (or defaultLocale when none was chosen). */
    public Context wrapContext(Context context, Locale defaultLocale) {
        Locale locale = getLocale(context, defaultLocale);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public Context localize(Context applicationContext) {
        applyLocale(applicationContext.getResources(), getLocale(applicationContext, Locale.getDefault()));
        return applicationContext;
    }

    public Resources localizeResources(Resources resources) {
        return applyLocale(resources, getLocale(activity, Locale.getDefault()));
    }

    /** An activity created under another locale is recreated under the chosen one. */
    public void onActivityResume(Activity resumed) {
        Locale chosen = getLocale(resumed, Locale.getDefault());
        if (currentLocale != null && !currentLocale.equals(chosen)) {
            currentLocale = chosen;
            resumed.recreate();
        }
    }
}
