/*
 * Validates a password change and publishes the outcome. Too-short or mismatched input becomes a
 * PasswordChangeResult on resultUpdates, while valid input becomes a PasswordChangeRequest on
 * pendingRequests. The constructor sets none of these fields, so they must be assigned before
 * changePassword runs.
 */
package com.cyteria.ixlanor.ai.plumbing.presentation.menu.changepassword;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.cyteria.ixlanor.ai.plumbing.user.UserService;

import app.base.BasePresenter;
import app.base.MvpView;
import app.collections.ViewFinder;

public final class ChangePasswordPresenterImpl extends BasePresenter<MvpView> implements ChangePasswordPresenter {
	
	public UserService userService;

	public ViewFinder securityHelper;

    public MutableLiveData<PasswordChangeRequest> pendingRequests;
    
    public MediatorLiveData<PasswordChangeResult> results;
    public MutableLiveData<PasswordChangeResult> resultUpdates;
    
	public ChangePasswordPresenterImpl(MvpView view) {
		super(view);
	}

	
	@Override
	public LiveData getResult() {
		return results;
		
	}

    @Override
    public void changePassword(String oldPw, String newPw, String vericaionPw) {

		// Both passwords need at least 6 characters
		boolean valid = oldPw.length() >= 6;
        if (valid) {
            valid = newPw.length() >= 6;
        }

        // The length test takes precedence over the match test. With oldPw "abcdef" and newPw
        // "abc", a short result is posted even if the repetition differs; with "abcdefg" and
        // "abcdefh", a mismatch result is posted.
        if (!valid) { 
        	resultUpdates.postValue(new PasswordChangeResult(
            		new ChangePasswordPresenter.PasswordShortException()));
        } else if (!newPw.equals(vericaionPw)) {
        	resultUpdates.postValue(new PasswordChangeResult(
        			new ChangePasswordPresenter.PasswordMismatchException()));
        } else {
        	PasswordChangeRequest request = new PasswordChangeRequest();
            request.currentPassword = oldPw;
            request.newPassword = newPw;
            // postValue may be called from any thread. If several values are posted before the
            // main thread runs, only the last one is delivered.
            pendingRequests.postValue(request);
        }
    }
	
	public final class PasswordChangeRequest {
    	public String currentPassword, newPassword;
    }
	
    public final class PresenterResult {
        public final Exception error;
        public PresenterResult(Exception error) {
            this.error = error;
        }
    }

}
