package com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword;

import androidx.lifecycle.s_2;

import app.base.Presenter;

public interface ChangePasswordPresenter extends Presenter<Object> {
	


    /**
     * Outcome of one change attempt: error is null on success, otherwise it holds the failure the
     * view turns into a dialog.
     */
    final class PasswordChangeResult {
        public final Exception error;
        public PasswordChangeResult(Exception error) {
            this.error = error;
        }
    }
    
	public static class PasswordMismatchException extends Exception {}

	public static class PasswordShortException extends Exception {}
	
	public s_2 getResult();
	
	public void changePassword(String oldPw, String newPw, String vericaionPw);
	
}
