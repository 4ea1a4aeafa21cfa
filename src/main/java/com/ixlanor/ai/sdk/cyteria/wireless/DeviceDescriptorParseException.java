/*
 * Checked exception that carries, beside its message, a JSON string given at construction and
 * returned unchanged.
 */
package com.ixlanor.ai.sdk.cyteria.wireless;

public class DeviceDescriptorParseException extends Exception
{
    private final String _resultJson;

    public DeviceDescriptorParseException(String message, final String resultJson)
    {
        super(message);
        _resultJson = resultJson;
    }

    public String getResultJson()
    {
        return _resultJson;
    }
}
