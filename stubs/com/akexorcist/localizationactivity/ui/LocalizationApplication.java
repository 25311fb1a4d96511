/*
 * Stand-in for com.akexorcist.localizationactivity.ui.LocalizationApplication (the akexorcist
 * localization library, not served): an Application whose base context and resources follow the
 * locale chosen through the activities' delegate, or the device locale while none was chosen.
 */
package com.akexorcist.localizationactivity.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import localehelper.LocalizationDelegate;

public class LocalizationApplication extends Application {
    /** The locale used while the user has chosen none. */
    public Locale getDefaultLocale(Context context) {
        return Locale.getDefault();
    }

    @Override
    protected void attachBaseContext(Context base) {
        Locale locale = LocalizationDelegate.getLocale(base, null);
        if (locale == null) {
            super.attachBaseContext(base);
            return;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        super.attachBaseContext(base.createConfigurationContext(config));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocalizationDelegate.applyLocale(getResources(), LocalizationDelegate.getLocale(this, getDefaultLocale(this)));
    }
}
