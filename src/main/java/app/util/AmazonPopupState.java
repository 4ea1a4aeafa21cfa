package app.util;

/**
 * Where an Amazon customer is in the popup sequence: not an Amazon customer, welcomed during setup,
 * after-calibration popup shown, incomplete-setup popup shown. Stored by name in AppSettings.
 */
public enum AmazonPopupState {
    nonAmazon, onSetup, afterCalibPoped, afterIncomplete
}
