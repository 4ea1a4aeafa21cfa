package dialogs;

/**
 * Host of the promo dialogs: opens the support form (the rate-us dialog's "contact support").
 */
public interface PairingFlowFactory {
    void showSupport();
}
