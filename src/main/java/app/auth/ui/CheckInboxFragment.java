/*
 * Tells the user that a verification email was sent and shows the address from the EXTRA_EMAIL
 * extra. It also turns parts of a help sentence into tappable links. onCreateView binds the views,
 * and onActivityCreated picks the sentence by type, attaches clickable spans over substrings found
 * in it and wires the support button. Every action casts listener to VerifyEmailFragment and calls
 * its presenter, so listener must hold one and type must be set before the activity is created.
 */
package app.auth.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;
import app.verify.VerifyEmailFragment;

/**
 * An instructions screen that states that a verification email has been sent
 */
public class CheckInboxFragment extends BaseFragment implements View.OnClickListener {

	public View contactSupportButton;
	public TextView didntReceiveView, emailView;
	public CheckInboxListener listener;
	/**
	 * Compared against "Signup" with equals, so it must be non-null by onActivityCreated. Any
	 * other value selects the sign-in wording.
	 */
	public String type;

	public interface CheckInboxListener {
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.contactSupport) {
			((VerifyEmailFragment) this.listener).presenter.onSupportClicked();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		contactSupportButton.setOnClickListener(this);

		String didntReceiveText = getString(R.string.check_inbox_didnt_receive_signin);
		if (type.equals("Signup"))
			didntReceiveText = getString(R.string.check_inbox_didnt_receive);

		final String span1Text = getString(R.string.check_inbox_didnt_receive_span1),
				span2Text = getString(R.string.check_inbox_didnt_receive_span2),
				span3Text = getString(R.string.check_inbox_didnt_receive_span3);

		final SpannableString ss = new SpannableString(didntReceiveText);

		final ClickableSpan logIn = new ClickableSpan() {
			@Override
			public void onClick(final View widget) {
				final VerifyEmailFragment fragment = (VerifyEmailFragment) CheckInboxFragment.this.listener;
				fragment.showProgressDialog();
				fragment.presenter.onLoginClicked();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
			}
		};
		final ClickableSpan resend = new ClickableSpan() {
			@Override
			public void onClick(final View widget) {
				final VerifyEmailFragment fragment = (VerifyEmailFragment) CheckInboxFragment.this.listener;
				// Requests a new verification mail, then leaves this screen through the activity's
				// back handling.
				fragment.presenter.sendVerification();
				fragment.getActivity().onBackPressed();
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
			}
		};
		final ClickableSpan contactSupport = new ClickableSpan() {
			@Override
			public void onClick(final View widget) {
				final CheckInboxListener listener = CheckInboxFragment.this.listener;
				final Bundle args = CheckInboxFragment.this.extras;
				// The address is read from extras at tap time, and with no extras a null email
				// goes to trackEvent.
				final String email = args != null ? args.getString("EXTRA_EMAIL") : null;
				final VerifyEmailFragment fragment = (VerifyEmailFragment) listener;
				fragment.showProgressDialog();
				fragment.presenter.trackEvent(email);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setUnderlineText(true);
			}
		};

		// If a span text is absent from the sentence, indexOf returns -1 and setSpan rejects the
		// negative start. Each span string must therefore appear inside the sentence it is matched
		// against, though span 3 is only attached for Signup.
		int span1Index = didntReceiveText.indexOf(span1Text);
		int span2Index = didntReceiveText.indexOf(span2Text);
		int span3Index = didntReceiveText.indexOf(span3Text);

		ss.setSpan(logIn, span1Index, span1Index + span1Text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(resend, span2Index, span2Index + span2Text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Only the sign-up wording gets the support link; for sign-in, span 3 is located but never
		// attached.
		if (type.equals("Signup")) {
			ss.setSpan(contactSupport, span3Index, span3Index + span3Text.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		didntReceiveView.setText(ss);
		// LinkMovementMethod routes taps to the ClickableSpans; without it the links render
		// underlined but never fire. The transparent highlight keeps a colored box from flashing
		// over a tapped link.
		didntReceiveView.setMovementMethod(LinkMovementMethod.getInstance());
		didntReceiveView.setHighlightColor(Color.TRANSPARENT);

		final Bundle args = this.extras;
		if (args != null) {
			emailView.setText(args.getString("EXTRA_EMAIL"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_check_inbox,container, false);
		emailView = view.findViewById(R.id.emailAddress);
		contactSupportButton = view.findViewById(R.id.contactSupport);
		didntReceiveView = view.findViewById(R.id.didntReceive);
		return view;
	}
}
