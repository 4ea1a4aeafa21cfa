package app.collections;

import android.content.res.Resources;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;

import java.security.SecureRandom;

/**
 * Shared helpers: find a view under a root, check an email address, make a random string, and
 * read the system bar heights.
 */
public final class ViewFinder {
    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns the view with this id under root (root included), or null.
     */
    public static View findChildViewById(int id, View root) {
        return root == null ? null : root.findViewById(id);
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Letters and digits, length characters long.
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return builder.toString();
    }

    public static int getNavigationBarHeight(Resources resources, WindowManager windowManager) {
        return systemDimension(resources, "navigation_bar_height");
    }

    public static int getStatusBarHeight(Resources resources, WindowManager windowManager) {
        return systemDimension(resources, "status_bar_height");
    }

    private static int systemDimension(Resources resources, String name) {
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
