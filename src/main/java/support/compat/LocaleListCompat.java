/*
 * Wraps a LocaleListInterface implementation and forwards equality, hash code and string form to
 * it, so two instances are equal when their wrapped implementations are equal. The static
 * initializer sets EMPTY_LIST_SIZE to 0 and builds an empty list, using the platform API on API 24
 * and above and LocaleListHelper below that. LocaleListPlatformApi holds static calls into
 * android.os.LocaleList, which exists from API 24.
 */
package support.compat;

import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

@SuppressWarnings("unused")
public final class LocaleListCompat {

    public static final int EMPTY_LIST_SIZE;

    static {
        EMPTY_LIST_SIZE = 0;
        Locale[] list = new Locale[0];
        if (Build.VERSION.SDK_INT >= 24) {
            LocaleList platformList = LocaleListPlatformApi.ofLocales(list);
        } else {
            new LocaleListHelper(list);
        }
    }

    /**
     * equals, hashCode and toString all go through this implementation.
     */
    private final LocaleListInterface mImpl;

    public LocaleListCompat(LocaleListInterface list ) {
        this.mImpl = list;
    }

    public static final class LocaleListPlatformApi {

        public static LocaleList ofLocales(Locale... localeList) {
            return new LocaleList(localeList);
        }

        public static LocaleList getAdjustedDefaultLocales() {
            return LocaleList.getAdjustedDefault();
        }

        public static LocaleList getDefaultLocales() {
            return LocaleList.getDefault();
        }
    }

    public boolean equals(Object other) {
        // Any object that is not a LocaleListCompat is unequal, including null.
        return other instanceof LocaleListCompat && this.mImpl.equals(((LocaleListCompat)other).mImpl);
    }

    public int hashCode() {
        return this.mImpl.hashCode();
    }

    public String toString() {
        return this.mImpl.toString();
    }

}
