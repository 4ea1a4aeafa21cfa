package app.util;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import org.jetbrains.annotations.NotNull;

/**
 * Where an Amazon customer is in the popup sequence: not an Amazon customer, welcomed during setup,
 * after-calibration popup shown, incomplete-setup popup shown. Stored by name in AppSettings.
 */
public enum AmazonPopupState {
    nonAmazon, onSetup, afterCalibPoped, afterIncomplete;

    private static final EnumEntries<AmazonPopupState> entries = EnumEntriesKt.enumEntries(values());

    @NotNull
    public static EnumEntries<AmazonPopupState> getEntries() {
        return entries;
    }
}
