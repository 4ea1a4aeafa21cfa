/*
 * Builds a cancelable dialog whose message has bold opening characters and a tappable continue
 * phrase handled by ContinueSpan. The two buttons get NoLightDialogClickListener handlers. Callers
 * assign listener before the user taps, so ContinueSpan can pass a continue choice on. On show,
 * the window is widened to 91% of the screen and a screen view is logged through tracker.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.wifisetup.alerts.NoLightDialogClickListener;
import app.analytics.AnalyticsLogger;

public class NoLightDialog extends Dialog {

    /**
     * Zero serves both as the fully transparent ARGB color for the window background and as the
     * start index of the bold span.
     */
    public static final int UNSET_VALUE = 0;

    public final AnalyticsLogger tracker;
    /**
     * Null means a continue tap only dismisses the dialog; ContinueSpan reads this field at click
     * time, so it can be set after construction.
     */
    public NoLightDialogListener listener;

    public NoLightDialog(FragmentActivity context, AnalyticsLogger tracker) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_no_light, null);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(UNSET_VALUE));
        }

        // setup text.
        String stringToSpan = context.getString(R.string.no_light_blue_light);
        String stringInsideSpan = context.getString(R.string.continue_text);
        String stringForStyle = context.getString(R.string.blue_light_text);
        SpannableString spannableString = new SpannableString(stringToSpan);
        ContinueSpan tsSpan = new ContinueSpan(this);
        // The link covers the first occurrence of the continue string inside the full message.
        int start = stringToSpan.indexOf(stringInsideSpan);
        StyleSpan styleSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        spannableString.setSpan(tsSpan, start, start + stringInsideSpan.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        // Bolds characters 0 up to the length of the blue-light string, whatever those characters
        // are.
        spannableString.setSpan(styleSpan, UNSET_VALUE, stringForStyle.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
        );
        TextView text = view.findViewById(R.id.text_blue_light);
        text.setText(spannableString);
        // Without LinkMovementMethod the TextView would not pass taps to ContinueSpan.
        text.setMovementMethod(new LinkMovementMethod());

        view.findViewById(R.id.text_no_button).setOnClickListener(
                new NoLightDialogClickListener(this, 0));
        view.findViewById(R.id.ok).setOnClickListener(
                new NoLightDialogClickListener(this, 1));
        this.tracker = tracker;
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Example: a 1080 px wide display gives 1080 * 0.91 = 982.8, truncated to 982 px.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels *
                0.91);
        getWindow().setAttributes(layoutParams);
        String screenName = NoLightDialog.class.getCanonicalName();
        tracker.logScreenView(screenName);
    }

    public interface NoLightDialogListener {
        void onDismiss();

        void onContinue();
    }
}
