/*
 * Shows a plain dialog whose title, body text and button labels all come from the survey event's
 * remote config. The positive button logs, marks the campaign done, opens the survey URL in a
 * browser and dismisses. The negative button only logs and dismisses. Each event carries the
 * campaign id and the survey URL.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.remoteevents;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixlanor.ai.sdk.cyteria.events.CyteriaEvent;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.analytics.AnalyticsLogger;
import app.listeners.BrowserLauncher;
import app.promo.SurveyEvent;

import dialogs.ChainedDismissListener;

public class SurveyDialog extends Dialog implements View.OnClickListener {
    public Button positiveButton;
    public Button negativeButton;

    public final SurveyEvent surveyState;
    public final AnalyticsLogger eventLogger;
    public final Context context;
    public final OnDismissListener dismissListener;

    public SurveyDialog(Context context, SurveyEvent surveyState, AnalyticsLogger eventLogger,
                        final ChainedDismissListener dismissListener) {
        super(context);
        // The layout is set in the constructor so that the findViewById calls in onCreate can find
        // its views.
        setContentView(getLayoutInflater().inflate(R.layout.dialog_survey, null));
        this.surveyState = surveyState;
        this.eventLogger = eventLogger;
        this.context = context;
        this.dismissListener = dismissListener;
    }


    public final void logEvent(final String eventName) {
        final CyteriaEvent.Builder eventBuilder = new CyteriaEvent.Builder();
        eventBuilder.setName(eventName);
        eventBuilder.addExtra("survey_campaign_id", surveyState.state.campaignId);
        eventBuilder.addExtra("survey_url", surveyState.remoteConfig.getString("survey_url"));
        eventLogger.handleEvent(eventBuilder.build());
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.positiveBtn) {
            logEvent("Survey_PositiveButtonClicked");
            // Only the positive button marks the campaign done. Because the dialog stays
            // cancelable, a back press closes it without logging and leaves the campaign not done.
            surveyState.state.done = true;
            final String webPage = surveyState.remoteConfig.getString("survey_url");
            // A null URL skips the browser, but the dialog still closes.
            if (webPage != null) {
                BrowserLauncher.openUrl(context, webPage);
            }
            dismiss();
        } else if (view.getId() == R.id.negativeBtn) {
            logEvent("Survey_NegativeButtonClicked");
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEvent("Survey_ShowingDialog");
        ((TextView) findViewById(R.id.title)).setText(surveyState.remoteConfig.getString("survey_title"));
        ((TextView) findViewById(R.id.text)).setText(surveyState.remoteConfig.getString("survey_text"));

        positiveButton = findViewById(R.id.positiveBtn);
        positiveButton.setOnClickListener(this);
        positiveButton.setText(surveyState.remoteConfig.getString("survey_btn_text_positive"));

        negativeButton = findViewById(R.id.negativeBtn);
        negativeButton.setOnClickListener(this);
        negativeButton.setText(surveyState.remoteConfig.getString("survey_btn_text_negative"));

        // The listener is attached on creation; a null listener leaves dismissal with no callback.
        if (dismissListener != null) {
            setOnDismissListener(dismissListener);
        }
    }
}
