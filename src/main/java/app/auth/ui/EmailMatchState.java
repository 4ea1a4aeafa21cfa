package app.auth.ui;

/**
 * State of the signup email confirmation (SignupPresenter.getSessionState): RECHECK when the
 * confirmation page opens, then VALID or MISMATCH once the retyped email is compared with the
 * first one. VALID starts the account creation.
 */
public enum EmailMatchState {
    VALID,
    MISMATCH,
    RECHECK
}
