package com.cyteria.ixlanor.ai.plumbing.user;

/**
 * Holds the signed-in user's email, fixed at construction, and a recorder flag that starts false
 * and can be changed later.
 */
public class SignedInUser {
    private boolean _isRecorder;
    private String _userEmail;

    public SignedInUser(String userEmail) {
        _userEmail = userEmail;
    }

    public void setRecorder(boolean isRecorder) {
        _isRecorder = isRecorder;
    }

    public String getUserEmail() {
        return _userEmail;
    }

    public boolean isRecorder() {
        return _isRecorder;
    }
}
