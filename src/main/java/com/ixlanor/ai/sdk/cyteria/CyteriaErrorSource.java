/*
 * Names the task in which an error arose. Each constant holds the label that
 * CyteriaConnectionError.getDetailedErrorString prints before a colon, and some labels include the
 * task's command id.
 */
package com.ixlanor.ai.sdk.cyteria;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("KDocMissingDocumentation")
public enum CyteriaErrorSource {
    GET_ID_TASK("GetIDTask(command id 0x40)"),
    CONNECTION_TASK("ConnectToCyteria"),
    OTA_UPGRADE_FIRMWARE("OTAUpgradeFW(command id 0x41)"),
    OTA_REVERT_TO_FACTORY("OTARevertToFactory(command id 0x42)"),
    CONNECT_TO_WIFI("ConnectToWifi"),
    CONFIGURATION_TASK("ConfigurationTask"),
    SCANNER_TASK("ScannerTask"),
    CALIBRATION_TASK("CalibrationTask");
    private @NotNull final String source;

    private CyteriaErrorSource(
        @NotNull String source
    ) {
        this.source = source;
    }

    public final @NotNull String getSource() {
        return this.source;
    }
}
