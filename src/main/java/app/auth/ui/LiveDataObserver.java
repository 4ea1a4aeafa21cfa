package app.auth.ui;

import androidx.lifecycle.Observer;

import com.cyteria.ixlanor.ai.plumbing.R;

/**
 * Updates an {@link EnterEmailFragment} with email results (0) or validation results (1).
 */
public final class LiveDataObserver implements Observer {
	public final int i;
	public final EnterEmailFragment fragment;

	public LiveDataObserver(EnterEmailFragment f, int i) {
		this.i = i;
		fragment = f;
	}

	@Override
	final public void onChanged(Object result) {
		int i = this.i;
		EnterEmailFragment f = this.fragment;
		switch (i) {
			case 0:
				final EmailResult er = (EmailResult) result;
				// Each email result re-enables the button and clears the old error, so a success
				// removes a message left by an earlier failure.
				f.verifyButton.setEnabled(true);
				f.emailLayout.setError(null);
				// Code 1 marks a failed result; its message is shown as the field error.
				if (er.code == 1)
					f.emailLayout.setError(er.message);
				break;
			// Any i other than 0 treats the value as an EmailMatchState; only MISMATCH sets an
			// error.
			default:
				if ((EmailMatchState) result == EmailMatchState.MISMATCH) {
					f.emailLayout.setError(f.getString(R.string.email_mismatch));
				}
		}
	}
}
