/*
 * Reacts to the remote config fetch completing for IntroActivity. It logs a RemoteConfigTrue
 * analytics event and registers the activity's listener on the Wi-Fi setup component. It then
 * shows or hides the update dialog to match whether the application reports an available update.
 */
package app.listeners;

import com.cyteria.ixlanor.ai.plumbing.presentation.IntroActivity;
import com.cyteria.ixlanor.ai.plumbing.presentation.CyteriaApplication;
import app.promo.PromoManager;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;

public final class IntroConfigListener implements PromoManager.ConfigListener {
    public final IntroActivity activity;

    public IntroConfigListener(IntroActivity arg1) {
        super();
        this.activity = arg1;
    }

    @Override  // app.promo.PromoManager$ConfigListener
    public void onConfigFetched() {
        IntroActivity introActivity = this.activity;
        introActivity.appComponent.analyticsLogger.handleEvent(new CyteriaEvent.Builder().setName("RemoteConfigTrue").addExtra("RemoteConfigTrue", Boolean.valueOf(true)).build());
        introActivity.appComponent.wifiSetup.listeners.add(introActivity.cyteriaListener);
        // The isShowing checks keep show and dismiss from being called again when the dialog is
        // already in the wanted state.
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
