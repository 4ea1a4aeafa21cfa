/*
 * Shows the dialog for a remote-config event handler by turning the handler's type into the
 * matching promo event and letting DialogLauncher build and show it. Rate-us, marketing and survey
 * handlers are the only types that produce a dialog. For any other handler nothing is shown, and
 * the dismiss listener is never attached or called. The support-screen action of the rate-us
 * dialog is routed to the IRateUsNavigator given at construction.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents;

import android.content.Context;
import android.content.DialogInterface;

import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventHandler;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventMarketing;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventRateUs;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventSurvey;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.main.ServiceLocator;
import app.promo.EventTrigger;
import app.promo.MarketingEvent;
import app.promo.RateUsEvent;
import app.promo.SurveyEvent;
import dialogs.DialogLauncher;

public class RemoteDialogDisplayer {

    private final Context _context;
    private final Analytics _analytics;
    private final IRateUsNavigator _rateUsNavigator;

    public RemoteDialogDisplayer(Context context, Analytics analytics, IRateUsNavigator rateUsNavigator) {
        _context = context;
        _analytics = analytics;
        _rateUsNavigator = rateUsNavigator;
    }

    public void show(RemoteEventHandler remoteEventHandler, DialogInterface.OnDismissListener listener) {
        // The dialogs take the promo events (app/promo), which read the same Remote Config values
        // and saved states as these handlers; DialogLauncher builds the dialog for one.
        ServiceLocator services = ((CyteriaApplication) _context.getApplicationContext()).getAppContainer();
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        EventTrigger event = null;
        if (remoteEventHandler instanceof RemoteEventRateUs) {
            event = new RateUsEvent(remoteConfig, services.sessionPrefs);
        } else if (remoteEventHandler instanceof RemoteEventMarketing) {
            event = new MarketingEvent(_context, remoteConfig, services.sessionPrefs, services.permissionTracker, services.analyticsLogger);
        } else if (remoteEventHandler instanceof RemoteEventSurvey) {
            event = new SurveyEvent(remoteConfig, services.sessionPrefs);
        }
        if (event != null) {
            // The rate-us support action is passed as a method reference, so the navigator is
            // called only when the dialog fires it.
            DialogLauncher launcher = new DialogLauncher(_context, services.analyticsLogger, _rateUsNavigator::openSupportScreenFromRateUsDialog);
            launcher.createDialog(event);
            // The dialog field is used only after createDialog, and the listener is attached
            // before show() so that even an immediate dismissal reaches the caller.
            launcher.dialog.setOnDismissListener(listener);
            launcher.dialog.show();
        }
    }
}
