package app.listeners;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import app.promo.PromoManager;

/**
 * When remote config arrives, this logs the event, registers the activity's listener and then
 * makes the update dialog match availability: shown if an update exists and it is not already
 * showing, dismissed otherwise.
 */
public final class IntroConfigListener implements PromoManager.ConfigListener {
    public final IntroActivity activity;

    public IntroConfigListener(IntroActivity arg1) {
        super();
        this.activity = arg1;
    }

    @Override  // app.promo.PromoManager$ConfigListener
    public void onConfigFetched() {
        IntroActivity introActivity = this.activity;
        introActivity.appComponent.analytics.handleEvent(android.support.v4.media.a_2.g("RemoteConfigTrue").addExtra("RemoteConfigTrue", Boolean.valueOf(true)).build());
        introActivity.appComponent.cyteriaService.addListener(introActivity.cyteriaListener);
        if(((CyteriaApplication)introActivity.getApplication()).isAppUpdateAvailable()) {
            if(!introActivity.updateDialog.isShowing()) {
                introActivity.updateDialog.show();
            }
        }
        else if(introActivity.updateDialog.isShowing()) {
            introActivity.updateDialog.dismiss();
        }
    }
}
