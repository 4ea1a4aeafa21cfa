/*
 * Records acceptance of the EULA. On accept, it stores the flag in the app settings, logs an
 * "eula_accepted" analytics event, and then tells the intro navigator to move on. Decline does
 * nothing.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.intro.eula;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.analytics.Analytics;
import com.cyteria.ixlanor.ai.plumbing.presentation.IntroNavigator;
import com.cyteria.ixlanor.ai.plumbing.presentation.arch.BaseMVPPresenter;
import com.cyteria.ixlanor.ai.plumbing.settings.AppSettings;

/**
 * Implementation of presenter for eula.
 */

public class EulaPresenterImpl extends BaseMVPPresenter<EulaPresenter.EulaView> implements EulaPresenter {

    private final Analytics _analytics;
    private final IntroNavigator _navigator;
    private final AppSettings _appSettings;

    public EulaPresenterImpl(EulaView eulaView, IntroNavigator navigator, AppSettings appSettings, Analytics analytics) {
        super(eulaView);
        _analytics = analytics;
        _navigator = navigator;
        _appSettings = appSettings;
    }

    @Override
    public void onEulaAccepted() {
        // The setting is stored before navigating, so acceptance is already saved when the next
        // intro screen starts.
        _appSettings.setAcceptedEula();
        _analytics.logEvent(new CyteriaEvent.Builder().setName("eula_accepted").build());
        _navigator.onEulaAccepted();
    }

    @Override
    public void onEulaDeclined() {
        // No op!
    }

}
