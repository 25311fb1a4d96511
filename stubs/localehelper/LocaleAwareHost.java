/*
 * Stand-in for the locale-change listener of the akexorcist localization library (not served),
 * under the name the code gives it.
 */
package localehelper;

public interface LocaleAwareHost {
    void onBeforeLocaleChange();

    void onAfterLocaleChange();
}
