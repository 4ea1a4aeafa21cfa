/*
 * Handles the keyboard action key for several sign-in and registration fields, choosing the
 * behavior from the index i given at construction. Each branch casts the stored fragment to the
 * type for its index, so the index and the fragment must match or the cast throws. A branch
 * returns true only when actionId is IME_ACTION_NEXT and it acted, which leaves any other action
 * to the system. Indexes 0 to 5 have their own branch, and every other value falls to the sign-in
 * password branch.
 */
package app.auth.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;

import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailAddressFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.RegistrationFragment;
import com.cyteria.ixlanor.ai.plumbing.presentation.signin.SignInFragment;

public final class EditorActionHandler implements TextView.OnEditorActionListener {
	/**
	 * Selects the branch in onEditorAction; EnterEmailFragment passes 0.
	 */
	public final int i;
	public final BaseFragment fragment;

	public EditorActionHandler(BaseFragment f, int i) {
		this.i = i;
		fragment = f;
	}

	@Override
	final public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		int i = this.i;
		BaseFragment f = this.fragment;
		boolean b;
		switch (i) {
			case 0:
				/*EnterEmailFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					((EnterEmailFragment) f).hideKeyboard();
					b = true;
				}
				else {
					b = false;
				}
				return b;
			case 1:
				/*EnterPasswordFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					// When the Next button is disabled, the key does nothing and false is
					// returned, so the keyboard cannot bypass the button's enabled state.
					if (((EnterPasswordFragment) f).nextButton.isEnabled()) {
						((EnterPasswordFragment) f).submitPassword();
						b = true;
					}
					else b = false;
				}
				else {
					b = false;
				}
				return b;
			case 2:
				/*EmailValidationFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					((EmailValidationFragment)f).hideKeyboardAndSubmit();
					b = true;
				}
				else b = false;
				return b;
			case 3:
				/*EmailAddressFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (((EmailAddressFragment) f).nextButton.isEnabled()) {
						((RegistrationFragment) ((EmailAddressFragment) f).listener).presenter.validateEmail();
						b = true;
					}
					else b = false;
				}
				else {
					b = false;
				}
				return b;
			case 4:
				/*com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailValidationFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (((com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailValidationFragment) f).nextButton.isEnabled()) {
						// Same as its Next button: the registration page asks for a retry.
						((com.cyteria.ixlanor.ai.plumbing.presentation.intro.registration.EmailValidationFragment) f).listener.onRetryClicked();
						b = true;
					}
					else b = false;
				}
				else {
					b = false;
				}
				return b;
			case 5:
				/*com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					if (((com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment) f).nextButton.isEnabled()) {
						((com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterEmailFragment) f).submitEmail();
						b = true;
					}
					else b = false;
				}
				else {
					b = false;
				}
				return b;
			default:
				/*com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment*/
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					final com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment passwordFragment =
							(com.cyteria.ixlanor.ai.plumbing.presentation.signin.EnterPasswordFragment) f;
					if (passwordFragment.nextButton.isEnabled()) {
						// Both buttons are disabled and the old error cleared before signing in. A
						// repeated key press then finds nextButton disabled and returns false
						// instead of submitting twice.
						passwordFragment.nextButton.setEnabled(false);
						passwordFragment.forgotPasswordButton.setEnabled(false);
						passwordFragment.passwordInputLayout.setError(null);
						((InputMethodManager) passwordFragment.getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
										passwordFragment.passwordEditText.getWindowToken(), 0);
						final String password = passwordFragment.passwordEditText.getText().toString();
						// The listener must be a SignInFragment, which shows the signing-in
						// progress and whose presenter receives the typed text.
						final SignInFragment signInFragment = (SignInFragment) passwordFragment.listener;
						if (password != null) {
							signInFragment.showProgress(R.string.progress_signing_in);
						}
						signInFragment.presenter.signInWithPassword(password);
						b = true;
					}
					else b = false;
				}
				else {
					b = false;
				}
				return b;
		}
	}
}
