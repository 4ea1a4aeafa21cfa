package com.cyteria.ixlanor.ai.plumbing;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Google sign-out: Play services' sign-in service answers that the Google
 * account is signed out (Robolectric has no Play services to bind to). GoogleSignInClient's own
 * code runs up to the call to the service (play-services-auth 20.7.0, class zbm). Use with
 * {@code @Config(shadows = GoogleSignOutOnDevice.class, instrumentedPackages = GoogleSignOutOnDevice.CLASS)}.
 */
@Implements(className = GoogleSignOutOnDevice.CLASS)
public class GoogleSignOutOnDevice {
    public static final String CLASS = "com.google.android.gms.auth.api.signin.internal.zbm";

    @Implementation
    protected static PendingResult<Status> zbg(GoogleApiClient client, Context context, boolean local) {
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
