/*
 * Presenter for the screen before ID entry. Each action logs one analytics event, then navigates
 * through the flow cast to SetupPresenter: chooseAnotherDevice pops the back stack to its start,
 * and openSsidEntry shows EnterSsidFragment and builds its presenter from the flow's own
 * preferences, connection helper, permission checker and analytics, so both screens share those
 * objects.
 */
package app.wifisetup2;

import app.analytics.AnalyticsLogger;
import app.base.BasePresenter;
import app.listeners.ConnectionManager;
import app.ui.fragment.SetupFragment;
import app.ui.fragment.SetupPresenter;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;

public final class PreEnterSsidPresenter extends BasePresenter<Object> implements PreEnterSsidActions {

    ///region Members >>Fields
    public final AnalyticsLogger analytics;
    public final ConnectionManager flow;
    ///endregion


    ///region Constructors
    public PreEnterSsidPresenter(PreEnterSsidFragment preEnterSsidFragment, ConnectionManager connectionFlow, AnalyticsLogger analyticsLogger) {
        super(preEnterSsidFragment);
        this.flow = connectionFlow;
        this.analytics = analyticsLogger;
    }
    ///endregion


    ///region Overrides >>PreEnterSsidActions
    @Override
    public void chooseAnotherDevice() {
        CyteriaEvent event = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_ChooseAnotherCyteria")
                .addExtra("source", "isThisYourCyteria")
                .build();

        analytics.handleEvent(event);

        // The constructor accepts any ConnectionManager, so a flow that is not a SetupPresenter
        // throws ClassCastException here.
        SetupPresenter connectionFlow = (SetupPresenter) flow;
        connectionFlow.popBackStackToStart();
    }


    @Override
    public void openSsidEntry() {
        CyteriaEvent event = new CyteriaEvent.Builder()
                .setName("onWiFiSetup_EnterCyteriaID")
                .build();

        analytics.handleEvent(event);

        SetupPresenter connectionFlow = (SetupPresenter) flow;
        // The flow's host must likewise be a SetupFragment for showFragment to be reached.
        SetupFragment fragment = (SetupFragment) connectionFlow.host;
        EnterSsidFragment enterSsidFragment = fragment.showFragment(EnterSsidFragment.class, R.string.enter_ssid_title, true, null);
        // The presenter is set right after showFragment returns; EnterSsidFragment's click, text
        // and key handlers all read presenter, so it must be in place before the user acts.
        enterSsidFragment.setPresenter(new EnterSsidPresenter(enterSsidFragment,
                                                              connectionFlow,
                                                              connectionFlow.preferences,
                                                              connectionFlow.connectionHelper,
                                                              connectionFlow.permissionChecker,
                                                              connectionFlow.analytics));
    }
    ///endregion
}
