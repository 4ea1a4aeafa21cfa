/*
 * Serializable value holding a name string and a SensorType, both final and set once in the
 * constructor.
 */
package app.listeners;

import com.ixlanor.ai.sdk.cyteria.SensorType;

import java.io.Serializable;

public final class SensorSelection implements Serializable
{
    public final String name;
    public final SensorType sensorType;

    public SensorSelection(String name, final SensorType sensorType) {
        this.name = name;
        this.sensorType = sensorType;
    }
}
