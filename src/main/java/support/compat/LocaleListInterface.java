/*
 * Gives indexed access, a size and the underlying object, which equality checks compare.
 */
package support.compat;

import java.util.Locale;

public interface LocaleListInterface {
    Locale get(int index);

    int size();

    Object getWrapped();
}
