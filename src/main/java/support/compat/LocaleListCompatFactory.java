/*
 * Builds a LocaleListCompat from a Configuration. On API 24 and above it wraps the configuration's
 * full locale list in LocaleListPlatformWrapper. Below that it wraps a one-element array holding
 * configuration.locale in LocaleListHelper.
 */
package support.compat;

import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

@SuppressWarnings("unused")
public final class LocaleListCompatFactory {

    public static LocaleListCompat create(Configuration configuration) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 24) {
            LocaleList locales = LocaleListApi24.getLocales(configuration);
            return new LocaleListCompat(new LocaleListPlatformWrapper(locales));
        } else {
            // Older configurations expose only the single locale field, so this list has exactly
            // one entry.
            Locale[] list = new Locale[]{configuration.locale};
            LocaleListCompat compat;
            if (sdkInt >= 24) {
                int emptySize = LocaleListCompat.EMPTY_LIST_SIZE;
                LocaleList platformList = LocaleListCompat.LocaleListPlatformApi.ofLocales(list);
                compat = new LocaleListCompat(new LocaleListPlatformWrapper(platformList));
            } else {
                compat = new LocaleListCompat(new LocaleListHelper(list));
            }
            return compat;
        }
    }

    public static final class LocaleListApi24 {

        public static LocaleList getLocales(Configuration configuration) {
            // Configuration.getLocales exists from API 24, which is why create calls this only
            // after checking the SDK level.
            return configuration.getLocales();
        }
    }
}
