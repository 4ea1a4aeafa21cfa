/*
 * A library settings object whose sections map to named groups through Gson SerializedName keys:
 * settings path, developer mode, logging, phasor debugging, recorder, frame telemetry and ESP32
 * timeouts. The constructor creates every section except ESP32. That section stays null until
 * setESP32Timeouts is called, so under Gson's default null handling it is left out of serialized
 * output until then. Callers change values through the enable and set methods, and the getters
 * return the live section objects, so changes made through them alter this config.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

import com.google.gson.annotations.SerializedName;

public class CyteriaLibConfig {
    /**
     * Integer flag values written into the int enable fields of the sections below.
     */
    public static final int ENABLE  = 0x01;
    public static final int DISABLE = 0x00;

    public static String LOG_TYPE_FILE = "file";
    public static String LOG_SEVERITY_DEBUG = "debug";

    public class CyteriaSettingConf {
        @SerializedName("path")
        String _path;
    }
    public class CyteriaDevModeConf {
        @SerializedName("enable")
        int _enable = 0;
        @SerializedName("password")
        String _password;
    }
    public class CyteriaLogSettingConf {
        @SerializedName("devLogEnable")
        int _devLogEnable = 0;
        @SerializedName("devLogFilename")
        String _devLogFileName;
        @SerializedName("devLogType")
        String _devLogType;
        @SerializedName("minimumSeverity")
        String _minimumSeverity;
    }

    public class CyteriaDebugPhasors {
        @SerializedName("SavePhasors")
        private int _savePhasors;
        @SerializedName("SavePhasorsFolder")
        private String _savePhasorsFolder;
    }

    /**
     * Both fields default to 0 and are changed through these setters, reached through getRecorder.
     */
    public class Recorder {
        public void setDumpPhasorsEnabled(int i) {
            _dumpPhasorsEnabled = i;
        }

        public void setDumpPhasorsnFrames(int i) {
            _dumpPhasorsnFrames = i;
        }

        @SerializedName("DumpPhasors_Enable")
        private int _dumpPhasorsEnabled = 0;

        @SerializedName("DumpPhasors_nFrames")
        private int _dumpPhasorsnFrames = 0;
    }

    public class FrameTelemetry {
        public void setEnable(int i) {
            _enable = i;
        }

        public void setnFrames(int i) {
            _nFrames = i;
        }

        @SerializedName("Enable")
        private int _enable = 0;

        @SerializedName("nFrames")
        private int _nFrames = 0;
    }

    /**
     * Arguments are positional: the override flag, then the send timeout and the receive timeout,
     * matching the three JSON names in that order.
     */
    public class ESP32Config {
        public ESP32Config(int i, int i1, int i2) {
            _overrideTimeouts = i;
            _timeoutSendMs = i1;
            _timeoutRecvMs = i2;
        }

        @SerializedName("OverrideTimeouts")
        private int _overrideTimeouts;
        @SerializedName("TimeoutSend_ms")
        private int _timeoutSendMs;
        @SerializedName("TimeoutRecv_ms")
        private int _timeoutRecvMs;
    }

    @SerializedName("Setting")
    private CyteriaSettingConf _settings;

    @SerializedName("DevMode")
    private CyteriaDevModeConf _devModeConf;

    @SerializedName("Log")
    private CyteriaLogSettingConf _logConf;

    @SerializedName("DebugPhasors")
    private CyteriaDebugPhasors _debugPhasors;

    @SerializedName("Recorder")
    private Recorder _recorder;

    @SerializedName("FrameTelemetry")
    private FrameTelemetry _frameTelemetry;

    @SerializedName("ESP32")
    private ESP32Config _esp32Config;

    public CyteriaLibConfig()
    {
        _settings = new CyteriaSettingConf();
        _devModeConf = new CyteriaDevModeConf();
        _logConf = new CyteriaLogSettingConf();
        _debugPhasors = new CyteriaDebugPhasors();
        _recorder = new Recorder();
        _frameTelemetry = new FrameTelemetry();
    }

    /**
     * Clears the flag but keeps any stored password.
     */
    public void disableDevMode()
    {
        _devModeConf._enable = CyteriaLibConfig.DISABLE;
    }

    /**
     * Turns on file logging under the given name; a null severity falls back to
     * LOG_SEVERITY_DEBUG, and any other value is stored as given.
     */
    public void enableDevLog(String fileName, String minimumSeverity)
    {
        _logConf._devLogEnable = CyteriaLibConfig.ENABLE;
        _logConf._devLogFileName = fileName;
        _logConf._devLogType = LOG_TYPE_FILE;
        _logConf._minimumSeverity = minimumSeverity == null ? LOG_SEVERITY_DEBUG : minimumSeverity;
    }

    public void enableDevMode(String password)
    {
        _devModeConf._enable = CyteriaLibConfig.ENABLE;
        _devModeConf._password = password;
    }

    public String getDevLogFilePath()
    {
        return _logConf._devLogFileName;
    }

    public String getSettingsFolderPath()
    {
        return _settings._path;
    }

    /**
     * True if either dev mode or the dev log is enabled, so calling enableDevLog alone makes this
     * return true.
     */
    public boolean isDevModeEnabled()
    {
        return _devModeConf._enable == ENABLE || _logConf._devLogEnable == ENABLE;
    }

    public void setDataPath(String absoluteDataPath)
    {
        _settings._path = absoluteDataPath;
    }

    /**
     * Changes only the file name; it neither enables logging nor sets the log type.
     */
    public void setDevLogFilePath(String pathToFile)
    {
        _logConf._devLogFileName = pathToFile;
    }

    /**
     * Replaces the whole ESP32 section on each call.
     */
    public void setESP32Timeouts(int override_timeouts, int timeout_send_ms, int timeout_recv_ms) {
        _esp32Config = new ESP32Config(override_timeouts, timeout_send_ms, timeout_recv_ms);
    }

    public CyteriaDebugPhasors getDebugPhasors() {
        return _debugPhasors;
    }

    public ESP32Config getEsp32Config() {
        return _esp32Config;
    }

    public FrameTelemetry getFrameTelemetry() {
        return _frameTelemetry;
    }

    public Recorder getRecorder() {
        return _recorder;
    }
}
