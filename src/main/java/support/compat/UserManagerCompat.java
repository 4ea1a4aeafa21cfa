/*
 * Reports whether the current user is unlocked. Below API 24 it returns true without asking, and
 * from API 24 it queries UserManager.isUserUnlocked.
 */
package support.compat;

import android.content.Context;
import android.os.Build;
import android.os.UserManager;

public final class UserManagerCompat {

    public static boolean isUserUnlocked2(Context context) {
        return Build.VERSION.SDK_INT >= 24
                ? UserManagerApi24.isUserUnlockedApi24(context) : true;
    }

    public static final class UserManagerApi24 {

        public static boolean isUserUnlockedApi24(Context context) {
            return context.getSystemService(UserManager.class).isUserUnlocked();
        }
    }
}
