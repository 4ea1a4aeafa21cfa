/*
 * Defines how the change-password screen talks to its presenter: changePassword takes the three
 * entered strings, and the outcome is published through getResult as a PasswordChangeResult.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword;

import androidx.lifecycle.LiveData;

import app.base.MvpView;
import app.base.Presenter;

public interface ChangePasswordPresenter extends Presenter<MvpView> {
	


    /**
     * The fragment treats a null error as success and maps any other value to an error dialog.
     */
    final class PasswordChangeResult {
        public final Exception error;
        public PasswordChangeResult(Exception error) {
            this.error = error;
        }
    }
    
	public static class PasswordMismatchException extends Exception {}

	public static class PasswordShortException extends Exception {}
	
	public LiveData getResult();
	
	public void changePassword(String oldPw, String newPw, String vericaionPw);
	
}
