package app.collections;

import com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes.SupportedModeConfig;

/**
 * Outcome of loading a device's supported modes: the config, or null with an error code (20 when
 * the device is not supported).
 */
public final class ModesResult {
    public SupportedModeConfig value;
    public int errorCode;
}
