/*
 * Names the steps an OTA process reports through its stage callback.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

public enum OTAStage {
    CONNECTING_TO_WIFI,
    GETTING_CYTERIA_ID,
    STARTING_OTA,
    UPDATING_FIRMWARE,
    DISCONNECTING_FROM_WIFI
}
