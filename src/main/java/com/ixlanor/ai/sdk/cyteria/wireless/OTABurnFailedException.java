/*
 * Checked exception with the fixed message "OTA burn failed".
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

public class OTABurnFailedException extends Exception
{
    public OTABurnFailedException()
    {
        super("OTA burn failed");
    }
}
