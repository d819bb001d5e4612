/*
 * Answers whether the device's system locale or the app's default locale
 * (Config.APP_DEFAULT_LOCALE) is Chinese, English, simplified Chinese, or one of three traditional
 * Chinese regions. The system checks read the locale from Resources.getSystem() on each call, so
 * they follow the current device setting. The regional checks compare both language and country
 * through the null-tolerant helpers at the bottom, while the plain Chinese and English checks
 * compare only the language code.
 */
package com.dw.btime.mine;

import android.content.res.Resources;

import com.dw.btime.engine.Config;

import java.util.Locale;

public class LanguageManager {
    /**
     * The JDK's traditional Chinese constant, language "zh" and country "TW", used as the Taiwan
     * reference.
     */
    public static final Locale LOCALE_TW = Locale.TRADITIONAL_CHINESE;
    public static final Locale LOCALE_HK = new Locale("zh", "HK");
    public static final Locale LOCALE_MO = new Locale("zh", "MO");

    /**
     * Compares only the language code, so any Chinese variant, simplified or traditional, returns
     * true.
     */
    public static boolean isSystemChinese() {
        return Locale.CHINESE.getLanguage().equals(Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    public static boolean isSystemEnglish() {
        return Locale.ENGLISH.getLanguage().equals(Resources.getSystem().getConfiguration().locale.getLanguage());
    }

    /**
     * Both parts must match: zh_CN passes, but zh_SG or a bare "zh" locale does not.
     */
    public static boolean isSystemSimpleChinese() {
        Locale locale0 = Resources.getSystem().getConfiguration().locale;
        return isLanguageEquals(locale0, Locale.SIMPLIFIED_CHINESE)
                && isCountryEquals(locale0, Locale.SIMPLIFIED_CHINESE);
    }

    public static boolean isSystemHKTraditionalChinese() {
        Locale locale0 = Resources.getSystem().getConfiguration().locale;
        return isLanguageEquals(locale0, LOCALE_HK) && isCountryEquals(locale0, LOCALE_HK);
    }

    public static boolean isSystemTWTraditionalChinese() {
        Locale locale0 = Resources.getSystem().getConfiguration().locale;
        return isLanguageEquals(locale0, LOCALE_TW) && isCountryEquals(locale0, LOCALE_TW);
    }

    public static boolean isSystemMOTraditionalChinese() {
        Locale locale0 = Resources.getSystem().getConfiguration().locale;
        return isLanguageEquals(locale0, LOCALE_MO) && isCountryEquals(locale0, LOCALE_MO);
    }

    /**
     * True for any of the three regions; for example zh_TW fails the first check and passes the
     * second.
     */
    public static boolean isSystemTraditionalChinese() {
        return isSystemHKTraditionalChinese()
                || isSystemTWTraditionalChinese()
                || isSystemMOTraditionalChinese();
    }

    /**
     * Language-only check, so a default locale of zh_HK also counts as Chinese here.
     */
    public static boolean isAppChinese() {
        return isLanguageEquals(Locale.CHINESE, Config.APP_DEFAULT_LOCALE);
    }

    public static boolean isAppSimpleChinese() {
        return isLanguageEquals(Config.APP_DEFAULT_LOCALE, Locale.SIMPLIFIED_CHINESE)
                && isCountryEquals(Config.APP_DEFAULT_LOCALE, Locale.SIMPLIFIED_CHINESE);
    }

    public static boolean isAppHKTraditionalChinese() {
        return isLanguageEquals(Config.APP_DEFAULT_LOCALE, LOCALE_HK)
                && isCountryEquals(Config.APP_DEFAULT_LOCALE, LOCALE_HK);
    }

    public static boolean isAppTWTraditionalChinese() {
        return isLanguageEquals(Config.APP_DEFAULT_LOCALE, LOCALE_TW)
                && isCountryEquals(Config.APP_DEFAULT_LOCALE, LOCALE_TW);
    }

    public static boolean isAppMOTraditionalChinese() {
        return isLanguageEquals(Config.APP_DEFAULT_LOCALE, LOCALE_MO)
                && isCountryEquals(Config.APP_DEFAULT_LOCALE, LOCALE_MO);
    }

    public static boolean isAppTraditionalChinese() {
        return isAppHKTraditionalChinese()
                || isAppTWTraditionalChinese()
                || isAppMOTraditionalChinese();
    }

    public static boolean isAppEnglish() {
        return isLanguageEquals(Locale.ENGLISH, Config.APP_DEFAULT_LOCALE);
    }

    /**
     * With two locales it compares language codes. If either is null it is true only when both are
     * null: (null, null) is true, (null, ENGLISH) is false.
     */
    public static boolean isLanguageEquals(Locale locale0, Locale locale1) {
        if (null != locale0 && null != locale1) {
            return locale0.getLanguage().equals(locale1.getLanguage());
        }
        return locale0 == locale1;
    }

    /**
     * Same null rule as the language check. Two locales without a country both return "", so they
     * count as equal.
     */
    public static boolean isCountryEquals(Locale locale0, Locale locale1) {
        if (null != locale0 && null != locale1) {
            return locale0.getCountry().equals(locale1.getCountry());
        }
        return locale0 == locale1;
    }

    /**
     * Only language and country are compared, so locales that differ just in variant or script
     * still match.
     */
    public static boolean isLocaleEquals(Locale locale0, Locale locale1) {
        return isLanguageEquals(locale0, locale1) && isCountryEquals(locale0, locale1);
    }
}
