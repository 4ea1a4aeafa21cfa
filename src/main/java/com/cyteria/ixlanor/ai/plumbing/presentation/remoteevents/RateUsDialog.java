/*
 * Shows a full-screen, non-cancelable rate-us dialog with three panels: a question, a happy
 * follow-up and a sad follow-up. onClick routes by view id. The two face buttons only swap the
 * visible panel, while the follow-up buttons log an event and then dismiss, opening the rate URL
 * or the support flow first where that applies. The campaign is marked done only by the sad face
 * and by Rate Us. Every event carries the campaign id and the rate URL, and the dismiss listener
 * passed to the constructor runs on any close.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.analytics.AnalyticsLogger;
import app.listeners.BrowserLauncher;
import app.promo.RateUsEvent;

import dialogs.ChainedDismissListener;
import dialogs.PairingFlowFactory;

public class RateUsDialog extends Dialog implements View.OnClickListener {

    public final RateUsEvent rateUsState;
    public final Context context;
    public final AnalyticsLogger eventLogger;
    public final PairingFlowFactory supportHandler;

    public final View questionLayout;
    public final View goodLayout;
    public final View badLayout;

    public RateUsDialog(Context context, RateUsEvent rateUs,
                        AnalyticsLogger eventLogger,
                        PairingFlowFactory supportHandler,
                        ChainedDismissListener dismissListener) {
        super(context, R.style.InfoDialog);
        final LayoutInflater inflater = getLayoutInflater();
        final View view = inflater.inflate(R.layout.rate_dialog, null);
        setContentView(view);

        this.context = context;
        questionLayout = view.findViewById(R.id.questionLayout);
        goodLayout = view.findViewById(R.id.goodLayout);
        badLayout = view.findViewById(R.id.badLayout);
        this.eventLogger = eventLogger;
        this.supportHandler = supportHandler;
        rateUsState = rateUs;
        setOnDismissListener(dismissListener);
    }

    public final void logEvent(final String eventName) {
        final CyteriaEvent.Builder eventBuilder = new CyteriaEvent.Builder();
        eventBuilder.setName(eventName);
        eventBuilder.addExtra("rate_us_campaign_id", rateUsState.state.campaignId);
        eventBuilder.addExtra("rate_us_url", rateUsState.remoteConfig.getString("rate_us_url"));
        eventLogger.handleEvent(eventBuilder.build());
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.buttonNotHelpful) {
            logEvent("RateUs_SadFaceButtonClicked");
            // The sad face marks the campaign done right away. The happy face does not, so "Not
            // now" after a happy face leaves the campaign not done.
            rateUsState.state.done = true;
            questionLayout.setVisibility(View.GONE);
            goodLayout.setVisibility(View.GONE);
            badLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.buttonIsHelpful) {
            logEvent("RateUs_HappyFaceButtonClicked");
            questionLayout.setVisibility(View.GONE);
            // Only one of the three panels is visible at a time; each branch sets all three
            // explicitly.
            goodLayout.setVisibility(View.VISIBLE);
            badLayout.setVisibility(View.GONE);
        } else if (id == R.id.buttonNotNowBad) {
            logEvent("RateUs_SupportNotNowButtonClicked");
            dismiss();
        } else if (id == R.id.buttonNotNowGood) {
            logEvent("RateUs_RateUsNotNowButtonClicked");
            dismiss();
        } else if (id == R.id.buttonRateUs) {
            logEvent("RateUs_RateUsButtonClicked");
            rateUsState.state.done = true;
            final String rateUrl = rateUsState.remoteConfig.getString("rate_us_url");
            // A null URL skips the browser, but the dialog still closes.
            if (rateUrl != null) {
                BrowserLauncher.openUrl(context, rateUrl);
            }
            dismiss();
        } else if (id == R.id.buttonSupport) {
            logEvent("RateUs_SupportButtonClicked");
            // The dialog closes, and its dismiss listener is triggered, before the support flow is
            // started.
            dismiss();
            supportHandler.showSupport();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs when the dialog is first shown, so the show event is logged before any click event.
        logEvent("RateUs_ShowingDialog");
        findViewById(R.id.buttonNotHelpful).setOnClickListener(this);
        findViewById(R.id.buttonIsHelpful).setOnClickListener(this);
        findViewById(R.id.buttonNotNowBad).setOnClickListener(this);
        findViewById(R.id.buttonNotNowGood).setOnClickListener(this);
        findViewById(R.id.buttonRateUs).setOnClickListener(this);
        findViewById(R.id.buttonSupport).setOnClickListener(this);
        // Back press and outside touches do nothing; only the buttons close the dialog.
        setCancelable(false);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Existing window attributes are copied first so that only width and height change to fill
        // the screen.
        params.copyFrom(getWindow().getAttributes());
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
    }
}
