package com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents;

import android.content.Context;
import android.content.DialogInterface;

import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventHandler;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventMarketing;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventRateUs;
import com.cyteria.ixlanor.ai.plumbing.remoteconfig.RemoteEventSurvey;

/**
 * Shows the dialog that matches a remote event, passing analytics and the dismiss listener to it.
 */
public class RemoteDialogDisplayer {

    private final Context _context;
    private final Analytics _analytics;
    private final IRateUsNavigator _rateUsNavigator;

    public RemoteDialogDisplayer(Context context, Analytics analytics, IRateUsNavigator rateUsNavigator) {
        _context = context;
        _analytics = analytics;
        _rateUsNavigator = rateUsNavigator;
    }

    /**
     * The dialog is chosen by the handler's runtime type; any other type, or null, shows nothing,
     * and the listener is then never called.
     */
    public void show(RemoteEventHandler remoteEventHandler, DialogInterface.OnDismissListener listener) {
        if (remoteEventHandler instanceof RemoteEventRateUs) {
            new RateUsDialog(_context, (RemoteEventRateUs) remoteEventHandler, _analytics, _rateUsNavigator, listener).show();
        } else if (remoteEventHandler instanceof RemoteEventMarketing) {
            new MarketingDialog(_context, (RemoteEventMarketing) remoteEventHandler, _analytics, listener).show();
        } else if (remoteEventHandler instanceof RemoteEventSurvey) {
            new SurveyDialog(_context, (RemoteEventSurvey) remoteEventHandler, _analytics, listener).show();
        }
    }
}
