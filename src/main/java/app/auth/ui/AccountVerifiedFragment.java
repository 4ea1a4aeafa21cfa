/*
 * Shows a screen confirming that the sign-up was verified, with the address from the EXTRA_EMAIL
 * extra and a continue button. onCreateView inflates the layout and binds both views, and
 * onActivityCreated then relies on them. Tapping continue hands control to the listener, which
 * must be a VerifyEmailFragment.
 */
package app.auth.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;
import app.verify.VerifyEmailFragment;

/**
 * Fragment informing the user that the sign-up was verified
 */
public class AccountVerifiedFragment extends BaseFragment implements View.OnClickListener {
	public View continueButton;
	public TextView emailView;
	public AccountVerifiedListener listener;

	public interface AccountVerifiedListener {
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.continueBtn) {
			// The listener field has to hold a VerifyEmailFragment or this cast throws
			// ClassCastException. The progress dialog is shown before the presenter's register
			// call.
			final VerifyEmailFragment fragment = (VerifyEmailFragment) this.listener;
			fragment.showProgressDialog();
			fragment.presenter.onRegisterClicked();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		continueButton.setOnClickListener(this);
		final Bundle args = this.extras;
		if (args != null) {
			emailView.setText(args.getString("EXTRA_EMAIL"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_account_verified,container, false);
		emailView = view.findViewById(R.id.emailAddress);
		continueButton = view.findViewById(R.id.continueBtn);
		return view;
	}
}
