/*
 * Collects an email address and enables the verify button only while the field holds non-blank
 * text. On verify it either sets an error on the field or hands a generated string to the
 * CreateAccountFragment presenter. onActivityCreated wires a text watcher, the keyboard handler
 * with index 0, the click listener and two LiveData observers on the parent fragment. The
 * observers show an error when an EmailResult has code 1 or the match state is MISMATCH. The
 * keyboard is hidden on pause and on every click.
 */
package app.auth.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseFragment;
import app.collections.ViewFinder;

public class EnterEmailFragment extends BaseFragment implements View.OnClickListener {
	public static final int defaultValue;
	public TextInputLayout emailLayout;
	public EditText emailField;
	public View verifyButton;
	public EnterEmailListener listener;

	static {
		defaultValue = 0;
	}

	public interface EnterEmailListener {
	}

	@Override
	public void onPause() {
		hideKeyboard();
		super.onPause();
	}

	/**
	 * getActivity is used directly, so the fragment must be attached, and emailField must already
	 * be bound by onCreateView.
	 */
	public void hideKeyboard() {
		final Activity activity = this.getActivity();
		((InputMethodManager) activity.getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						this.emailField.getWindowToken(), 0);
	}

	@Override
	public void onClick(final View view) {
		hideKeyboard();
		this.emailLayout.setError(null);
		final String input = emailField.getText().toString();

		if (view.getId() == R.id.verifyEmail) {
			// The string is "guest", then the result of ViewFinder.randomString(10), then the raw
			// input. It is only passed on when the input matches Patterns.EMAIL_ADDRESS.
			final String randomPassword = "guest" + ViewFinder.randomString(10) + input;
			if (Patterns.EMAIL_ADDRESS.matcher(input).matches()) {
				// listener must hold a CreateAccountFragment or this cast throws.
				final CreateAccountFragment fragment = (CreateAccountFragment) this.listener;
				Log.i(fragment.simpleName, "onVerifyEmailSelected createRandomPassword = true");
				fragment.presenter.trackError(randomPassword);
				fragment.presenter.attachView(fragment);
			}
			else {
				emailField.setError(this.getString(R.string.incorrect_email));
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		emailField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				EnterEmailFragment.this.emailLayout.setError(null);
				final String content = EnterEmailFragment.this.emailField.getText().toString().trim();
				// Because the text is trimmed, an all-space entry such as "   " keeps the button
				// disabled.
				EnterEmailFragment.this.verifyButton.setEnabled(!content.isEmpty());
			}
		});
		emailField.setOnEditorActionListener(new EditorActionHandler(this, 0));
		// The parent fragment must implement both EmailResultProvider and
		// AccountPresenter.PresenterView, or the casts below fail.
		verifyButton.setOnClickListener(this);
		((EmailResultProvider) getParentFragment()).getLoginState().observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 0));
		((AccountPresenter.PresenterView) getParentFragment()).getSessionState().observe(this.getViewLifecycleOwner(), new LiveDataObserver(this, 1));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_enter_email,container, false);
		emailLayout = view.findViewById(R.id.inputLayoutEmail);
		emailField = view.findViewById(R.id.etEmail);
		verifyButton = view.findViewById(R.id.verifyEmail);
		return view;
	}
}
