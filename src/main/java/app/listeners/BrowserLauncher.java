package app.listeners;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Opens a link in the browser (or whichever app handles it) with ACTION_VIEW. Started from a
 * non-activity context the intent gets a new task; without any app for the link nothing happens.
 */
public final class BrowserLauncher {

    private BrowserLauncher() {
    }

    public static void openUrl(Context context, String url) {
        openUri(context, Uri.parse(url));
    }

    public static void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("BrowserLauncher", "No app can open " + uri, e);
        }
    }
}
