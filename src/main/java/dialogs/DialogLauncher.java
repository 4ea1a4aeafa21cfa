/*
 * Builds one of three dialog types from a promo event, keeps it in the dialog field, and shows it
 * by wrapping it in a DialogHost fragment. showDialog calls createDialog first because the host
 * hands back whatever dialog holds when the fragment creates its dialog. Rate-us and survey
 * dialogs receive a ChainedDismissListener that clears the field again when they close.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.analytics.AnalyticsLogger;

import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.MarketingDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.RateUsDialog;
import com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents.SurveyDialog;

import app.promo.EventTrigger;
import app.promo.MarketingEvent;
import app.promo.RateUsEvent;
import app.promo.SurveyEvent;

/**
 * Shows the dialog that matches an event.
 */
public final class DialogLauncher {

    public final Context context;
    public final AnalyticsLogger analytics;
    public final PairingFlowFactory listener;
    /**
     * Latest dialog built by createDialog; the dismiss listener resets it to null when a rate-us
     * or survey dialog closes.
     */
    public Dialog dialog;

    /**
     *
     * @param context          context for the dialogs
     * @param analyticsLogger analytics interface
     */
    public DialogLauncher(Context context, AnalyticsLogger analyticsLogger,
                          PairingFlowFactory listener) {
        this.context = context;
        this.analytics = analyticsLogger;
        this.listener = listener;
        dialog = null;
    }


    public final void createDialog(EventTrigger event) {

        // A fresh listener on each call, bound to this launcher; the marketing dialog is not given
        // it, so nothing here clears dialog when that one closes.
        ChainedDismissListener dismissListener = new ChainedDismissListener(this);
        if (event instanceof RateUsEvent) {
            dialog = new RateUsDialog(context, (RateUsEvent) event, analytics, listener, dismissListener);
        } else if (event instanceof MarketingEvent) {
            dialog = new MarketingDialog(context, (MarketingEvent) event, analytics);
        } else if (event instanceof SurveyEvent) {
            // Events of any other type leave dialog unchanged, so showDialog then hosts whatever
            // it held before.
            dialog = new SurveyDialog(context, (SurveyEvent) event, analytics, dismissListener);
        }
    }


    public final void showDialog(FragmentManager fragmentManager, EventTrigger event) {
        createDialog(event);
        DialogHost fragmentHost = new DialogHost();
        // Must be set before show, since onCreateDialog returns this field as it stands when the
        // fragment manager asks for the dialog.
        fragmentHost.dialog = dialog;
        fragmentHost.show(fragmentManager, null);
    }

    /**
     * Host fragment that shows the given dialog.
     */
    public static class DialogHost extends DialogFragment {

        public Dialog dialog;

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            return dialog;
        }
    }
}
