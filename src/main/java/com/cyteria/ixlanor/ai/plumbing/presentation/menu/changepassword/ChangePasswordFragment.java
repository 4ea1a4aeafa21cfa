/*
 * Lets the user change their account password. The screen collects the current password, a new one
 * and its repetition, and the save item in the options menu hands all three to
 * ChangePasswordPresenter. The result comes back through the presenter's LiveData, which this
 * fragment observes; onChanged turns it into a success dialog or an error dialog chosen by
 * exception type. Observation is registered from both setPresenter and onActivityCreated, so it is
 * made whichever of presenter or view comes second. LiveData ignores a repeat registration of the
 * same observer with the same owner.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.cyteria.ixlanor.ai.plumbing.R;

import app.base.BaseMvpFragment;
import app.changepassword.callbacks.ChangePasswordDialogAction;
import app.recording.ClickDismissListener;
import app.recording.DismissDispatcher;

public class ChangePasswordFragment extends BaseMvpFragment<ChangePasswordPresenter> implements Observer<Object> {

	/**
	 * Action code posted when a result arrives; the save action posts 1 before calling the
	 * presenter, and onChanged posts this value once a result comes back.
	 */
	public static final int INITIAL_STATE;

	static {
		INITIAL_STATE = 0;
	}

	/**
	 * Bound in onCreateView. onOptionsItemSelected, onPause and onChanged all dereference these,
	 * so they need the view to exist first.
	 */
	public EditText currentPasswordInput;
	public EditText newPasswordInput;
	public EditText verifyPasswordInput;


	public ProgressDialog progressDialog;

	
	/**
	 * Besides storing the presenter, starts observing its result if the view already exists. The
	 * getView() check matters because getViewLifecycleOwner throws before the view is created; in
	 * that case onActivityCreated registers instead.
	 */
	@Override
	public final void setPresenter(ChangePasswordPresenter presenter) {
		super.setPresenter(presenter);

		if (getView() != null) {
			this.presenter.getResult().observe(getViewLifecycleOwner(), this);
		}
	}

    /**
     * Shows an alert built from dialog_alert_custom2 with the given title and text resources and
     * one try-again button. Back and outside taps are disabled, so the button's
     * ClickDismissListener is the only way to close it.
     */
    public final void showErrorDialog(int titleRes, int textRes) {
    	final Dialog d = new Dialog(getActivity());
    	d.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	LayoutInflater inflater = LayoutInflater.from(getActivity());
    	View dialogContent = inflater
    			.inflate(R.layout.dialog_alert_custom2, null);
    	d.setContentView(dialogContent);

    	TextView title = (TextView)dialogContent.findViewById(R.id.title);
    	title.setText(titleRes);
    	
    	TextView text = (TextView)dialogContent.findViewById(R.id.text);
    	text.setText(textRes);

    	final Button btnRight = (Button) dialogContent.findViewById(R.id.btnRight);
    	btnRight.setText(R.string.try_again);
    	btnRight.setOnClickListener(new ClickDismissListener(d, 4));
    	d.setCancelable(false);
    	d.show();
    }

	/*
	/* Lifecycle methods
	 *********************************************************************/

	@Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Covers the case where setPresenter ran before the view existed. Binding to the view
        // lifecycle owner stops delivery once the view is destroyed.
        if (presenter != null) {
			presenter.getResult().observe(getViewLifecycleOwner(), this);
		}
        
        // Without this call onCreateOptionsMenu is not invoked and the save item never appears.
        setHasOptionsMenu(true);
    }
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
    	inflater.inflate(R.menu.menu_my_account, menu);
	}

	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
				
		currentPasswordInput = (EditText) rootView.findViewById(R.id.currentPassword);
		newPasswordInput = (EditText) rootView.findViewById(R.id.newPassword);
		verifyPasswordInput = (EditText) rootView.findViewById(R.id.newPasswordVerify);
		
		return rootView;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		
		final int itemId = item.getItemId();
		if (itemId == R.id.action_save) {
			// Closes the soft keyboard before any dialog appears.
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);

	        // Queues action code 1 on the view's message queue, so it runs after this handler
	        // returns. onChanged later queues INITIAL_STATE the same way.
	        currentPasswordInput.post(new ChangePasswordDialogAction(this, 1));

	        // The texts are read at tap time. The length and match checks are left to the
	        // presenter.
	        presenter.changePassword(
	        		currentPasswordInput.getText().toString(),
	        		newPasswordInput.getText().toString(), 
	        		verifyPasswordInput.getText().toString());
			
			return true;
		}
		// Menu items other than save get the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onPause() {		
		// Hides the keyboard as the screen leaves the foreground. It relies on onCreateView having
		// bound currentPasswordInput.
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentPasswordInput.getWindowToken(), 0);
		
		super.onPause();
	}

	/**
	 * Receives each result from the presenter. Any value that is not a PasswordChangeResult fails
	 * the cast with ClassCastException.
	 */
	@Override
	public final void onChanged(Object o) {
		
		ChangePasswordPresenter.PasswordChangeResult result = (ChangePasswordPresenter.PasswordChangeResult) o;
		
		 // INITIAL_STATE is posted for every result, success or error, before any dialog is built.
		 currentPasswordInput.post(new ChangePasswordDialogAction(this, INITIAL_STATE));

	        // A null error means the change succeeded.
	        if (result.error == null) {
	        	
	            final Dialog d = new Dialog(getActivity());
		    	d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    	
		    	// The dialog cannot be cancelled, so this listener fires only after the OK button
		    	// dismisses it.
		    	d.setOnDismissListener(new DismissDispatcher(this, 5));

		    	LayoutInflater inflater = LayoutInflater.from(getActivity());
		    	View dialogContent = inflater
		    			.inflate(R.layout.dialog_alert_custom2, null);
		    	d.setContentView(dialogContent);

		    	TextView title = (TextView)dialogContent.findViewById(R.id.title);
		    	title.setText(R.string.password_success_title);
		    	
		    	TextView text = (TextView)dialogContent.findViewById(R.id.text);
		    	text.setText(R.string.password_success_text);

		    	final Button btnRight = (Button) dialogContent.findViewById(R.id.btnRight);
		    	btnRight.setText(R.string.ok);
		    	btnRight.setOnClickListener(new ClickDismissListener(d, 3));
		    	d.setCancelable(false);
		    	d.show();
			} else {
	            // The presenter's own validation exceptions are tested first, then the Firebase
	            // ones. Each branch pairs a title with a message; for example, a
	            // PasswordMismatchException shows the mismatch title and text.
	            if (result.error instanceof ChangePasswordPresenter.PasswordShortException) {
	            	showErrorDialog(R.string.password_error_short_title, R.string.password_error_short_text);
				} else if (result.error instanceof ChangePasswordPresenter.PasswordMismatchException) {
					showErrorDialog(R.string.password_error_mismatch_title, R.string.password_error_mismatch_text);
				} else if (result.error instanceof FirebaseAuthInvalidUserException) {
	            	showErrorDialog(R.string.password_error_general_title, R.string.auth_error_user_expired);
	            }else if (result.error instanceof FirebaseAuthWeakPasswordException) {
	            	showErrorDialog(R.string.password_error_general_title, R.string.password_error_weak);
	            } else if (result.error instanceof FirebaseAuthInvalidCredentialsException) {
	            	showErrorDialog(R.string.password_error_general_title, R.string.password_error_general_text);
	            } else if (result.error instanceof FirebaseNetworkException) {
					showErrorDialog(R.string.password_error_general_title, R.string.network_error);
	            } else if (result.error instanceof FirebaseAuthRecentLoginRequiredException) {
	            	showErrorDialog(R.string.password_error_general_title, R.string.please_try_again);
	            } else {
	            	showErrorDialog(R.string.password_error_general_title, R.string.login_general_error);
	            }
			}
	}	
}
