/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package com.ixlanor.ai.sdk.cyteria.wireless.wifi;

public class BatteryInfoParseException extends Exception {

    public BatteryInfoParseException(String message) {
        super(message);
    }
}
