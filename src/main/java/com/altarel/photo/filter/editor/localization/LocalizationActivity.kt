/*
 * Base activity that routes its base context, application context and resources through one
 * LocalizationDelegate, so subclasses see the chosen locale. The base context is wrapped with the
 * application's default locale when attached. onCreate and onResume then pass lifecycle events to
 * the same delegate.
 */
package com.altarel.photo.filter.editor.localization

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.altarel.photo.filter.editor.application.BaseApplication
import localehelper.LocaleAwareHost
import localehelper.LocalizationDelegate
import java.util.Locale

abstract class LocalizationActivity : AppCompatActivity(), LocaleAwareHost {
    /**
     * Built on first use and reused afterwards, so attachBaseContext, getResources and the other
     * overrides all share one instance.
     */
    private val lazyLocalizationDelegate = lazy { LocalizationDelegate(this) }
    private fun getLocalizationDelegate(): LocalizationDelegate {
        return lazyLocalizationDelegate.value
    }

    fun setLocale(locale: Locale) {
        getLocalizationDelegate().setLocale(this, locale, true)
    }

    protected override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(
            getLocalizationDelegate().wrapContext(
                newBase,
                BaseApplication.getInstance().getDefaultLocale(newBase)
            )
        )
    }

    override fun getApplicationContext(): Context {
        return getLocalizationDelegate().localize(super.getApplicationContext())
    }

    override fun getResources(): Resources {
        return getLocalizationDelegate().localizeResources(super.getResources())
    }

    /**
     * Listener registration and locale setup run only when BaseApplication.enabled is set, and
     * they run before super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (BaseApplication.enabled) {
            getLocalizationDelegate().addLocaleChangeListener(this)
            getLocalizationDelegate().onLocaleInit()
        }
        super.onCreate(savedInstanceState)
    }

    protected override fun onResume() {
        super.onResume()
        getLocalizationDelegate().onActivityResume(this)
    }

    /**
     * These hooks are empty here, and subclasses may override them to act around a locale change.
     */
    override fun onBeforeLocaleChange() {
    }

    override fun onAfterLocaleChange() {
    }
}
