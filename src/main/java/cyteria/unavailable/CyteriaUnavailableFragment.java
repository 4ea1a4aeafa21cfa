/*
 * Shows a connection error screen with close, QR scan, reconnect and still-not-working buttons
 * that each call one presenter action. Two groups of text and illustration crossfade back and
 * forth without end: firstAnimators hides group one and shows group two, ReverseAnimationListener
 * then starts secondAnimators, and ForwardAnimationListener starts firstAnimators again, until the
 * view is destroyed. A tappable span in the first description opens NoLightDialog, whose choices
 * close the view or retry the connection. Attaching the presenter reports the error and can show a
 * dialog for a matching wifi-setup event.
 */
package cyteria.unavailable;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.cyteria.ixlanor.ai.plumbing.R;
import com.cyteria.ixlanor.ai.plumbing.presentation.wifisetup.NoLightDialog;

import app.connection.ConnectionErrorFragment;
import app.connection.ConnectionView;
import app.promo.EventTrigger;

public class CyteriaUnavailableFragment extends ConnectionErrorFragment implements View.OnClickListener {

    public View text1;
    public View text2;
    public View illustration1;
    public View illustration2;
    public View closeButton;
    public View scanQrButton;
    public View reconnectButton;
    public View stillNotWorkingButton;
    public TextView errorDescText1;
    public TextView errorDescText2;
    /**
     * Two alternating halves of the crossfade loop; each starts the other when it ends.
     */
    public AnimatorSet firstAnimators;
    public AnimatorSet secondAnimators;


    /**
     * Fades from full opacity to toAlpha over 1000 ms after a 5000 ms hold, so each half of the
     * loop lasts 6 s.
     */
    public static @NonNull
    ObjectAnimator fadeOut(float toAlpha, @NonNull View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 1, toAlpha)
                .setDuration(1000);
        animator.setStartDelay(5000);
        return animator;
    }

    /**
     * Mirror of fadeOut, from fromAlpha up to full opacity with the same timing.
     */
    public static @NonNull
    ObjectAnimator fadeIn(float fromAlpha, @NonNull View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", fromAlpha, 1)
                .setDuration(1000);
        animator.setStartDelay(5000);
        return animator;
    }

    /**
     * Button ids map one to one onto presenter actions; the still-not-working button passes the
     * current connection error.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            presenter.openScanner();
        } else if (id == R.id.scanQrButton) {
            presenter.returnToScanner();
        } else if (id == R.id.reconnectButton) {
            presenter.retryConnection();
        } else if (id == R.id.stillNotWorkingButton) {
            presenter.showError(getConnectionError());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_cyteria_unavailable, container, false);
        closeButton = root.findViewById(R.id.close);
        scanQrButton = root.findViewById(R.id.scanQrButton);
        reconnectButton = root.findViewById(R.id.reconnectButton);
        stillNotWorkingButton = root.findViewById(R.id.stillNotWorkingButton);
        errorDescText1 = root.findViewById(R.id.errorUnavailableDescText1);
        errorDescText2 = root.findViewById(R.id.errorUnavailableDescText2);
        text1 = root.findViewById(R.id.text_1);
        text2 = root.findViewById(R.id.text_2);
        illustration1 = root.findViewById(R.id.illustration1);
        illustration2 = root.findViewById(R.id.illustration2);
        String desc = getString(R.string.error_unavailable_desc1);
        String blueLight = getString(R.string.blue_light);
        SpannableString spannableString = new SpannableString(desc);
        // The span covers the first occurrence of the blue_light text, which the description must
        // contain, since indexOf returns -1 otherwise and gives setSpan an invalid range.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                NoLightDialog dialog = new NoLightDialog(getActivity(), presenter.getAnalyticsLogger());
                dialog.listener = new NoLightDialogCallback(CyteriaUnavailableFragment.this);
                dialog.show();
            }
        }, desc.indexOf(blueLight), desc.indexOf(blueLight) + blueLight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorDescText1.setText(spannableString);
        // A ClickableSpan only receives taps when the TextView uses a link movement method.
        errorDescText1.setMovementMethod(new LinkMovementMethod());
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Click listeners are set here, after onCreateView has bound every button.
        closeButton.setOnClickListener(this);
        scanQrButton.setOnClickListener(this);
        reconnectButton.setOnClickListener(this);
        stillNotWorkingButton.setOnClickListener(this);
        // Texts fade between 0.5 and 1 and illustrations between 0 and 1, so the hidden text stays
        // half visible while the hidden illustration vanishes.
        ObjectAnimator fadeOutErrorDesc1 = fadeOut(0.5f, errorDescText1);
        ObjectAnimator fadeOutDesc1 = fadeOut(0.5f, text1);
        ObjectAnimator fadeOutIllus1 = fadeOut(0, illustration1);
        ObjectAnimator fadeInErrorDesc2 = fadeIn(0.5f, errorDescText2);
        ObjectAnimator fadeInDesc2 = fadeIn(0.5f, text2);
        ObjectAnimator fadeInIllus2 = fadeIn(0, illustration2);
        firstAnimators = new AnimatorSet();
        firstAnimators.playTogether(fadeOutErrorDesc1, fadeOutDesc1, fadeOutIllus1,
                fadeInErrorDesc2, fadeInDesc2, fadeInIllus2);
        ObjectAnimator fadeInErrorDesc1 = fadeIn(0.5f, errorDescText1);
        ObjectAnimator fadeInDesc1 = fadeIn(0.5f, text1);
        ObjectAnimator fadeInIllus1 = fadeIn(0, illustration1);
        ObjectAnimator fadeOutErrorDesc2 = fadeOut(0.5f, errorDescText2);
        ObjectAnimator fadeOutDesc2 = fadeOut(0.5f, text2);
        ObjectAnimator fadeOutIllus2 = fadeOut(0, illustration2);
        secondAnimators = new AnimatorSet();
        secondAnimators.playTogether(fadeInErrorDesc1, fadeInDesc1, fadeInIllus1,
                fadeOutErrorDesc2, fadeOutDesc2, fadeOutIllus2);
        // Ping-pong link: the end of each set starts the other.
        firstAnimators.addListener(new ReverseAnimationListener(this));
        secondAnimators.addListener(new ForwardAnimationListener(this));
        firstAnimators.start();
        // Tied to the view lifecycle so the loop stops when the view is destroyed, even while the
        // fragment lives on.
        getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                // Listeners are removed first so that cancelling one set does not start the other.
                firstAnimators.removeAllListeners();
                secondAnimators.removeAllListeners();
                firstAnimators.cancel();
                secondAnimators.cancel();
            }
        });
    }

    /**
     * Opens the scanner as a side effect and always reports true.
     */
    @Override
    public boolean isTransitionRunning() {
        presenter.openScanner();
        return true;
    }

    @Override
    public void setPresenter(ConnectionView presenter) {
        super.setPresenter(presenter);
        // The error is reported only when one is present.
        if (getConnectionError() != null) {
            this.presenter.reportError("CyteriaIsUnavailable", getErrorMessage(getConnectionError()));
        }

        // A wifi-setup event registered under the same name, if any, shows its dialog on this
        // fragment's child manager.
        EventTrigger trigger = this.presenter.getWifiSetup().findEvent("CyteriaIsUnavailable");
        if (trigger != null) {
            this.presenter.getSetupState().showDialog(getChildFragmentManager(), trigger);
        }
    }
}
