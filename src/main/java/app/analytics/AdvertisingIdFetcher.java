/*
 * Looks up the device advertising ID on whatever thread runs it. When the lookup succeeds, it
 * stores the ID on the owning AnalyticsLogger and sends it to Firebase Analytics as the
 * "advertisingId" user property.
 */
package app.analytics;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class AdvertisingIdFetcher implements Runnable {
    public final AnalyticsLogger owner;
    public final Context context;

    public AdvertisingIdFetcher(Context context, AnalyticsLogger owner) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        AdvertisingIdClient.Info informationObject = null;
        try {
            informationObject = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception during the lookup leaves informationObject null, so neither the logger
        // field nor the user property is changed.
        if(informationObject != null) {
            owner.advertisingId = informationObject.getId();
            owner.firebaseAnalytics.setUserProperty("advertisingId", owner.advertisingId);
        }
    }

}
