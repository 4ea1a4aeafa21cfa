/*
 * Opens the EULA inside the settings activity for reading only. It passes a HIDE_AGREEMENT_OPTION
 * flag set to true, opens EulaDialogFragment through the router's activity with the EULA title,
 * attaches an accept presenter built from the router's preferences and analytics, and sets a
 * matching toolbar title.
 */
package app.legal;

import android.os.Bundle;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.SettingsActivity;

import app.base.BasePresenter;
import app.base.MvpView;
import app.eula.EulaAcceptPresenter;
import app.eula.EulaDialogFragment;
import settings.SettingsRouter;

public final class LegalPresenter extends BasePresenter<MvpView> implements LegalView {

    public final SettingsRouter settingsPresenter;

    public LegalPresenter(LegalFragment fragment, SettingsRouter settingsPresenter) {
        super(fragment);
        this.settingsPresenter = settingsPresenter;
    }

    @Override
    public final void showEula() {
        SettingsRouter settings = this.settingsPresenter;
        settings.getClass();

        Bundle arg = new Bundle();
        arg.putBoolean("HIDE_AGREEMENT_OPTION", true);

        Class<EulaDialogFragment> eulaClass = EulaDialogFragment.class;
        SettingsActivity activity = settings.activity;
        // The cast assumes openFragment returns an instance of the class it was given.
        EulaDialogFragment eula = (EulaDialogFragment)activity.openFragment(eulaClass, true, arg, activity.getString(R.string.eula));
        eula.setPresenter(
                new EulaAcceptPresenter(
                        eula, settings, settings.preferences, settings.analytics));
        activity.setToolbarTitle(activity.getString(R.string.eula));
    }
}
