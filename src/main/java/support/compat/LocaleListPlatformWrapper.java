/*
 * Adapts an android.os.LocaleList to LocaleListInterface by forwarding every call to the list it
 * holds.
 */
package support.compat;

import android.os.LocaleList;

import java.util.Locale;

public final class LocaleListPlatformWrapper implements LocaleListInterface {

    private final LocaleList platformList;

    public LocaleListPlatformWrapper(Object locale) {
        // The argument is cast when the object is built, so anything other than a LocaleList
        // throws ClassCastException at that point.
        this.platformList = (LocaleList)locale;
    }

    public Object getWrapped() {
        return this.platformList;
    }

    public boolean equals(Object other) {
        // Compares the held list with the other object's getWrapped result, so two wrappers around
        // equal LocaleLists are equal.
        return this.platformList.equals(((LocaleListInterface)other).getWrapped());
    }

    public Locale get(int index) {
        return this.platformList.get(index);
    }

    public int hashCode() {
        return this.platformList.hashCode();
    }

    public int size() {
        return this.platformList.size();
    }

    public String toString() {
        return this.platformList.toString();
    }
}
