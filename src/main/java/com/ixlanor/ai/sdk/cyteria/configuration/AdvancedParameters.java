/*
 * Names of advanced parameters, usable as keys of the map ConfigurationTask passes to
 * setAdvancedParameterNative.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

public class AdvancedParameters {
    public static final String PARAM_CONFIDENCE_FACTOR = "ConfidenceFactor";
    public static final String PARAM_DIELECTRIC_CONSTANT = "DielectricConstant";
    public static final String STUD_POWER_TH_DB = "StudPowerThDb";
}
