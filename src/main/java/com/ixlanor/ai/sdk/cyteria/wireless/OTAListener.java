package com.ixlanor.ai.sdk.cyteria.wireless;

import com.ixlanor.ai.sdk.cyteria.DeviceDescriptor;
import com.ixlanor.ai.sdk.cyteria.CyteriaConnectionError;
import com.ixlanor.ai.sdk.cyteria.wireless.wifi.CyteriaAPNetwork;

import org.jetbrains.annotations.NotNull;

// A listener for the OTA process.
public interface OTAListener {
    // Called when the process success. Receives the following two parameters:
    // - DeviceDescriptor containing information about the Cyteria device
    // - CyteriaAPNetwork containing it's network information
    void onSuccess(@NotNull DeviceDescriptor deviceDescriptor, @NotNull CyteriaAPNetwork network);

    // Called on each stage of the process
    void onStage(@NotNull OTAStage stage);

    // Failure callback
    void onFailure(@NotNull CyteriaConnectionError connectionError);

    // Called when the Cyteria ID was fetched successfully
    void onGetIDSuccess(@NotNull DeviceDescriptor deviceDescriptor);
}
