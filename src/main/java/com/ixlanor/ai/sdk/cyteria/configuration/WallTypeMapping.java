/*
 * A deserialized lookup table that maps a device and product to calibration and operational
 * settings, each of which names an algorithm and a profile. getModeConfig walks three nested maps
 * and returns null as soon as any level is missing, including when the table was never filled.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

import com.google.gson.annotations.SerializedName;

import java.util.Map;
import java.util.TreeMap;

public class WallTypeMapping {
    // Keyed by "pid/vid", then by two nested string keys
    @SerializedName("Products")
    private TreeMap<String, Map<String, Map<String, ModeConfig>>> products;

    public WallTypeMapping() {};

    public ModeConfig getModeConfig(String productCode, String firmwareVersion, int device_pid, int device_vid) {
        if (products == null)
            return null;

        // The device key joins the two numbers with a slash, so pid 12 and vid 34 give "12/34";
        // productCode and firmwareVersion then select the inner levels as exact string matches.
        String id = device_pid + "/" + device_vid;
        Map<String, Map<String, ModeConfig>> devCfg = products.get(id);

        if (devCfg == null)
            return null;

        Map<String, ModeConfig> modeCfg = devCfg.get(productCode);
        if (modeCfg == null)
            return null;

        return modeCfg.get(firmwareVersion);
    }

    public class ModeConfig {
        @SerializedName("Calibration")
        private ProfileConfig _calibration;

        @SerializedName("Operational")
        private ProfileConfig _operational;

        public ProfileConfig getCalibration() {
            return _calibration;
        }

        public ProfileConfig getOperational() {
            return _operational;
        }
    }

    public class ProfileDesc {
        @SerializedName("enum")
        private String _hexValue;

        @SerializedName("Name")
        private String _name;

        public int getEnum() {
            // Long.decode accepts decimal, 0x or # hex, and leading-zero octal, so "0x1A" gives 26
            // and "010" gives 8; intValue keeps the low 32 bits, and malformed text throws
            // NumberFormatException.
            return Long.decode(_hexValue).intValue();
        }

        public String getName() {
            return _name;
        }
    }

    public class AlgoDesc {
        /**
         * Unlike the profile value, the algorithm number is read as a plain JSON integer.
         */
        @SerializedName("enum")
        private int _enum;

        @SerializedName("Name")
        private String _name;

        public int getEnum() {
            return _enum;
        }
        public String getName() {
            return _name;
        }
    }

    public class ProfileConfig {
        @SerializedName("Algo")
        private AlgoDesc _algo;

        @SerializedName("Profile")
        private ProfileDesc _profile;

        public AlgoDesc getAlgo() {
            return _algo;
        }

        public ProfileDesc getProfile() {
            return _profile;
        }
    }
}
