/*
 * Turns JSON string values from the supported-modes configuration into enum constants for Gson.
 * Each instance serves one target type, chosen by the integer kind passed at construction. The
 * manager registers kind 0 for ScanMode2 and kind 1 for WallTypes. deserialize reads the element
 * as a string and maps it through a fixed table of names, and names outside the table yield null
 * rather than an exception.
 */
package com.cyteria.ixlanor.ai.plumbing.cyteria.supportedmodes;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.ixlanor.ai.sdk.cyteria.configuration.WallTypes;

import java.lang.reflect.Type;

import app.scan.ScanMode2;

/**
 * Deserializes json strings into enums: kind 0 reads scan modes, any other kind reads wall types.
 *
 */

public final class EnumDeserializer implements JsonDeserializer {
    /**
     * Selects the mapping table: 0 selects scan-mode names, and every other value falls through to
     * the wall-type names.
     */
    public final int kind;

    public EnumDeserializer(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object deserialize(JsonElement data, Type type, JsonDeserializationContext ctx) {

        switch (this.kind) {

            case 0:

                Enum scanMode = null;
                // The element must be a JSON primitive for getAsString. The JSON names differ from
                // the constant names; for example "Pan" becomes KNOCK_KNOCK and "Image" becomes
                // PIPES.
                String scanModeName = data.getAsString();
                switch (scanModeName) {
                    case "Pan":
                        scanMode = ScanMode2.KNOCK_KNOCK;
                        break;

                    case "Hybrid":
                        scanMode = ScanMode2.MIXED;
                        break;

                    case "Expert":
                        scanMode = ScanMode2.JET;
                        break;

                    case "Recording":
                        scanMode = ScanMode2.RECORDING;
                        break;

                    case "Image":
                        scanMode = ScanMode2.PIPES;
                        break;

                    case "Level":
                        scanMode = ScanMode2.LEVEL;
                        break;
                    default:
                        break;
                }

                // A name outside the table, such as "Manual", leaves scanMode null, and that null
                // is returned instead of failing the parse.
                return scanMode;

            default:

                WallTypes wallType = null;
                String wallTypeName = data.getAsString();
                switch (wallTypeName) {
                    case "Concrete":
                        wallType = WallTypes.CONCRETE;
                        break;

                    case "Drywall":
                        wallType = WallTypes.DRY_WALL;
                        break;

                    // Matches the exact, case-sensitive text "L&P"; a spelling like "lath and
                    // plaster" falls to default and yields null.
                    case "L&P":
                        wallType = WallTypes.LATH_AND_PLASTER;
                        break;
                    default:
                        break;
                }
                return wallType;
        }
    }
}
