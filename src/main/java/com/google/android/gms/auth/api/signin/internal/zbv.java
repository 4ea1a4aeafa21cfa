/*
 * Loader callbacks tied to a SignInHubActivity. onCreateLoader builds a zbc from the activity and
 * every client returned by GoogleApiClient.getAllClients(). When loading finishes, the activity
 * gets two values read through SignInHubActivity.zba and zbb as its result and then finishes. The
 * constructor's second argument is ignored, and a reset does nothing.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.common.api.GoogleApiClient;

final class zbv implements LoaderManager.LoaderCallbacks<Void> {
    final SignInHubActivity zba;

    public zbv(SignInHubActivity signInHubActivity, zbw marker) {
        this.zba = signInHubActivity;
    }

    @Override
    public final Loader<Void> onCreateLoader(int i, Bundle bundle) {
        return new zbc(this.zba, GoogleApiClient.getAllClients());
    }

    @Override
    public final void onLoadFinished(Loader<Void> loader, Void result) {
        this.zba.setResult(SignInHubActivity.zba(this.zba), SignInHubActivity.zbb(this.zba));
        this.zba.finish();
    }

    @Override
    public final void onLoaderReset(Loader<Void> loader) {
    }
}
