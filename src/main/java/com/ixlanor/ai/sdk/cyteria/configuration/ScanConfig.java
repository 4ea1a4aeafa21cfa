/*
 * Builds and holds the settings for one sensor scan: either a Cartesian box (X, Y and Z ranges
 * with their resolutions) or a polar volume (R, theta and phi ranges with their resolutions), plus
 * an app profile, an algorithm code, a filter type, an initial threshold and a map of named
 * advanced parameters. Static factories produce ready-made instances. Target tracking and
 * breathing get fixed polar settings. Other modes go through a per-wall-type switch that fills the
 * Z range and dielectric constant, and then through a lookup in an embedded JSON table, parsed
 * once by Gson, that supplies the algorithm and profile for operational or calibration use. When
 * that lookup finds nothing, the wall-type factories return null instead of a config. Instances
 * are mutable; the copy constructor gives an independent copy, including a fresh
 * advanced-parameter map.
 */
package com.ixlanor.ai.sdk.cyteria.configuration;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Every field except the advanced map starts out null, or -1 for the algorithm and 0 for the
 * profile, so a config reports only what its constructor or factory filled in. Cartesian
 * constructors leave all R, theta and phi fields null, and polar constructors leave all X, Y and Z
 * fields null. Code that reads a config must therefore know which of the two shapes it holds, or
 * check the relevant getters for null.
 */
@SuppressWarnings({"unused","WeakerAccess"}) // Public API
public class ScanConfig {

  // Filter type codes stored in _filterType through setFilterType. The target-tracking factory
  // uses FILTER_TYPE_MTI and the breathing factory uses FILTER_TYPE_DERIVATIVE. Nothing in this
  // class sets FILTER_TYPE_NONE on its own, so a config that was never given a filter reports a
  // null filter type, not 0.
  public static final int FILTER_TYPE_NONE = 0;
  public static final int FILTER_TYPE_DERIVATIVE = 1;
  public static final int FILTER_TYPE_MTI = 2;

  // Default Cartesian box used by the Z-only constructors. X spans 8.0, from -4.0 to 4.0, and Y
  // spans 10.0, from -6.0 to 4.0, both at a resolution of 0.75. Only the Z range and the Z
  // resolution come from the caller, so every wall-type config shares this X and Y box unless a
  // setter changes it afterwards.
  public static final double DEFAULT_ARENA_X_MIN = -4.0;
  public static final double DEFAULT_ARENA_X_MAX = 4.0;
  public static final double DEFAULT_ARENA_Y_MIN = -6.0;
  public static final double DEFAULT_ARENA_Y_MAX = 4.0;
  public static final double DEFAULT_ARENA_X_RES = 0.75;
  public static final double DEFAULT_ARENA_Y_RES = 0.75;
  public static final double DEFAULT_R_RESOLUTION = 5.0;
  // Default angular ranges used by the three-argument polar constructor: theta spans 40.0, from
  // -20.0 to 20.0 in steps of 10.0, and phi spans 90.0, from -45.0 to 45.0 in steps of 5.0. The
  // target-tracking factory passes these same numbers as literals instead of referring to the
  // constants, so a change here does not reach that factory.
  public static final double DEFAULT_ARENA_THETA_MIN = -20.0;
  public static final double DEFAULT_ARENA_THETA_MAX = 20.0;
  public static final double DEFAULT_ARENA_THETA_RES = 10.0;
  public static final double DEFAULT_ARENA_PHI_RES = 5.0;
  public static final double DEFAULT_ARENA_PHI_MIN = -45.0;
  public static final double DEFAULT_ARENA_PHI_MAX = 45.0;
  // Same values as the R range the target-tracking factory passes as literals, 10.0 and 500.0. No
  // constructor or setter in this class compares a caller's R range against these bounds, so
  // values outside them are stored as given.
  public static final double MIN_R = 10.0;
  public static final double MAX_R =  500.0;

  // Device table parsed once into WALLTYPE_MAPPING. Under "Products", each key is two numbers
  // joined by a slash. Under each key sit the wall types Plaster, Concrete and Drywall, under each
  // wall type the modes Expert, Image, Pan and Recording, and under each mode an Operational and a
  // Calibration entry. Each of those names a Profile and an Algo, each with a Name and an enum.
  // Profile enums are written as hex strings and Algo enums as plain numbers. The private builder
  // picks Operational or Calibration according to its calibration flag, so any edit here changes
  // what every caller of the wall-type factories receives.
  @SuppressWarnings("FieldCanBeLocal")
  private static final String WALLTYPE_MAPPING_JSON =
      "{" +
          "\"Products\": {" +
          "\"0/0\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"8224/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"8230/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"8226/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"4096/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"4128/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"20515/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"4130/11420\": {" +
          "\"Plaster\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_DEEP_SCAN\"," +
          "\"enum\": \"0x00010003\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS_DEEP_SCAN\"," +
          "\"enum\": \"0x00010004\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Concrete\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_CONCRETE\"," +
          "\"enum\": \"0x00010007\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}," +
          "\"Drywall\": {" +
          "\"Expert\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Image\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_SHORT_RANGE_IMAGING\"," +
          "\"enum\": \"0x00010000\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Pan\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_KNOCK_KNOCK\"," +
          "\"enum\": \"0x00010002\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"PAN\"," +
          "\"enum\": 2" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_IMAGING_CALIBRATION\"," +
          "\"enum\": \"0x00010006\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}," +
          "\"Recording\": {" +
          "\"Operational\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"IN_WALL_IMAGING\"," +
          "\"enum\": 1" +
          "}" +
          "}," +
          "\"Calibration\": {" +
          "\"Profile\": {" +
          "\"Name\": \"PROF_ALL_PAIRS\"," +
          "\"enum\": \"0x00010005\"" +
          "}," +
          "\"Algo\": {" +
          "\"Name\": \"RAW_IMAGE\"," +
          "\"enum\": 3" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}" +
          "}";
  // Parsed during class initialization and shared by every lookup for the life of the class. If
  // the JSON text above cannot be parsed, Gson throws inside the static initializer, the class
  // fails to initialize, and every later use of ScanConfig, static or instance, fails with it. The
  // parse happens whether or not any caller ever uses the wall-type path.
  private static WallTypeMapping WALLTYPE_MAPPING =
      new Gson().fromJson(WALLTYPE_MAPPING_JSON, WallTypeMapping.class);
  // Profile codes stored through setAppProfile. The Z-only constructors start with
  // APP_PROFILE_SHORT_RANGE_IMAGING. Several of these values appear as hex strings in the table
  // above next to matching names, for example PROF_DEEP_SCAN with 0x00010003 and
  // APP_PROFILE_DEEP_SCAN here, so a profile taken from the table and one set from these constants
  // can carry the same code.
  public static final int APP_PROFILE_SHORT_RANGE_IMAGING = 0x00010000;
  public static final int APP_PROFILE_PROF_SHORT_RANGE_SINGLE_LINE = 0x00010001;
  public static final int APP_PROFILE_PROF_KNOCK_KNOCK = 0x00010002;
  public static final int APP_PROFILE_DEEP_SCAN = 0x00010003;
  public static final int APP_PROFILE_ALL_PAIRS_DEEP_SCAN = 0x00010004;
  public static final int APP_PROFILE_ALL_PAIRS = 0x00060000;

  // Calibration counterpart of the public wall-type getDefaultScanConfig. It builds the same
  // Z-range config but takes the Calibration entry of the table instead of the Operational one. It
  // returns null when the table has no entry for the wall type, mode and versions. For
  // TARGET_TRACKING it returns the fixed tracking config, which ignores the calibration flag and
  // the versions entirely.
  @SuppressWarnings("unused") // Public API
  public static ScanConfig getCalibrationConfig(
          WallTypes wallType, ScanMode mode,
          int chipVersion, int moduleVersion) {
    // Passing true is the only difference from the operational factory; inside the private builder
    // it selects modeConfig.getCalibration() instead of getOperational().
    return getDefaultScanConfig(wallType, mode, true, chipVersion, moduleVersion);
  }

  // Operational factory for a wall type. A null wallType falls back to DRY_WALL inside the private
  // builder, but a null mode throws NullPointerException at the first mode.equals call. The result
  // can be null, so callers must check it before use. The default-mode factory further down
  // reaches this method with WallTypes.DRY_WALL for every mode other than target tracking and
  // breathing.
  @SuppressWarnings("unused") // Public API
  public static ScanConfig getDefaultScanConfig(
          WallTypes wallType, ScanMode mode,
          int chipVersion, int moduleVersion) {
    return getDefaultScanConfig(wallType, mode, false, chipVersion, moduleVersion);
  }

  // Exposes the raw table lookup so a caller can read both the operational and the calibration
  // entry for one wall type and mode at once. It calls getFriendlyName on both arguments without
  // null checks, so null for either throws NullPointerException. The private builder avoids this
  // for the wall type by replacing null with DRY_WALL before it calls here.
  public static WallTypeMapping.ModeConfig getModeConfig(WallTypes wallType, ScanMode mode,
                                                         int chipVersion, int moduleVersion) {
    // The friendly names, not the enum constants themselves, are what the parsed mapping receives,
    // together with the chip and module versions. A null result is the signal the private builder
    // turns into a null config.
    return WALLTYPE_MAPPING.getModeConfig(wallType.getFriendlyName(), mode.getFriendlyName(), chipVersion, moduleVersion);
  }

  // Adds or replaces one named value in the advanced map. A second call with the same paramId
  // overwrites the first value, and a null value is stored as an entry because HashMap accepts
  // null values. Calling it with "DielectricConstant" changes what getDielectricConstant returns.
  @SuppressWarnings("unused") // Public API
  public void addAdvancedParam(String paramId, Double value) {
    if (_advancedParams == null)
      _advancedParams = new HashMap<>();

    // The map written here is the same instance getAdvancedParams hands out, so the new entry is
    // visible at once through any reference a caller already holds.
    _advancedParams.put(paramId, value);
  }

  // Reads the "DielectricConstant" entry, which the dielectric constructor stores and
  // addAdvancedParam or setAdvancedParams can replace. It returns null both when the key is absent
  // and when it was stored with a null value, so callers cannot tell those two cases apart from
  // this result alone.
  public Double getDielectricConstant(){
    return (_advancedParams != null)?_advancedParams.get("DielectricConstant"):null;
  }

  // Replaces the whole parameter set rather than merging into it: existing entries are cleared
  // first and then the given entries are copied in, so later changes to the caller's map do not
  // reach this config. Passing null leaves the map empty, which also drops any DielectricConstant
  // that a constructor stored. The same map instance is kept, so references from getAdvancedParams
  // see the new contents.
  public void setAdvancedParams(HashMap<String, Double> advancedParams) {
    //noinspection ConstantConditions
    if(_advancedParams == null)
      _advancedParams = new HashMap<>();
    else
      _advancedParams.clear();
    if(advancedParams != null)
      _advancedParams.putAll(advancedParams);
  }

  // Takes one of the FILTER_TYPE_* codes but stores any int unchecked. Once this runs,
  // getFilterType stops returning null, which is how the tracking and breathing factories mark
  // their configs as filtered.
  public void setFilterType(int filetrType){
    _filterType = filetrType;
  }

  // One-line dump for logging and debugging. Unset Double and Integer fields print as "null", and
  // the advanced map prints in HashMap iteration order, which is not sorted, so two equal configs
  // can print their parameters in different orders.
  @Override
  public String toString() {
    return "ScanConfig{" +
        "_arenaXMin=" + _arenaXMin +
        ", _arenaXMax=" + _arenaXMax +
        ", _arenaYMin=" + _arenaYMin +
        ", _arenaYMax=" + _arenaYMax +
        ", _arenaZStart=" + _arenaZStart +
        ", _arenaZEnd=" + _arenaZEnd +
        ", _arenaXRes=" + _arenaXRes +
        ", _arenaYRes=" + _arenaYRes +
        ", _arenaZRes=" + _arenaZRes +
        ", _arenaRStart=" + _arenaRStart +
        ", _arenaREnd=" + _arenaREnd +
        ", _arenaRRes=" + _arenaRRes +
        ", _arenaThethaMin=" + _arenaThethaMin +
        ", _arenaThethaMax=" + _arenaThethaMax +
        ", _arenaThethaRes=" + _arenaThethaRes +
        ", _arenaPhiMin=" + _arenaPhiMin +
        ", _arenaPhiMax=" + _arenaPhiMax +
        ", _arenaPhiRes=" + _arenaPhiRes +
        ", _advancedParams=" + _advancedParams +
        ", _appProfile=" + _appProfile +
        ", _filterType=" + _filterType +
        ", _initalThreshold=" + _initalThreshold +
        '}';
  }

  // region Default configuration by use cases
  public static ScanConfig getDefaultScanConfig(ScanMode mode) {
    // Uses 0 for both the chip and the module version. For target tracking and breathing the
    // versions are ignored. For any other mode the result comes from the dry-wall table lookup
    // with those versions, and it is null when the table has no entry that matches them.
    return getDefaultScanConfig(mode, 0, 0);
  }

  // Chooses settings by use case. TARGET_TRACKING and BREATHING get fixed polar configs with a
  // filter, threshold and profile and never return null. Every other mode is handed to the
  // dry-wall table path with the given versions, and that path can return null. Because
  // mode.equals is called on the argument, a null mode throws NullPointerException.
  public static ScanConfig getDefaultScanConfig(ScanMode mode, int chipVersion, int moduleVersion) {
    ScanConfig scanConfig;
    if(mode.equals(ScanMode.TARGET_TRACKING)){
      // Tracking volume: R from 10.0 to 500.0 in steps of 5.0, theta from -20.0 to 20.0 in steps
      // of 10.0, and phi from -45.0 to 45.0 in steps of 5.0. These equal MIN_R, MAX_R and the
      // DEFAULT_ARENA_THETA_* and DEFAULT_ARENA_PHI_* constants. The nine-argument constructor
      // first assigns APP_PROFILE_PROF_SENSOR, which the profile call below replaces.
      scanConfig = new ScanConfig(
              10.0, 500.0, 5.0,
              -20.0, 20.0, 10.0,
              -45.0, 45.0, 5.0);
      // The filter, threshold and profile are set after construction because the polar constructor
      // fills only the arena and a default profile. setAlgo is never called on this path, so
      // getAlgo on the result still returns -1.
      scanConfig.setFilterType(ScanConfig.FILTER_TYPE_MTI);
      scanConfig.setInitalThreshold(70.0);
      scanConfig.setAppProfile(APP_PROFILE_PROF_FALLING);
    } else if(mode.equals(ScanMode.BREATHING)){
      // Breathing volume: R from 20.0 to 80.0 in fine steps of 0.2, giving a span of 60.0, while
      // theta and phi each run from -1.0 to 1.0 in steps of 1.0. The angular window is far
      // narrower than the tracking one.
      scanConfig = new ScanConfig(
              20.0, 80.0, 0.2,
              -1.0, 1.0, 1.0,
              -1.0, 1.0, 1.0);
      // Breathing uses the derivative filter, the narrow sensor profile and an initial threshold
      // of 8.0, against 70.0 for tracking. As on the tracking path, the algorithm is not set and
      // stays at -1.
      scanConfig.setFilterType(ScanConfig.FILTER_TYPE_DERIVATIVE);
      scanConfig.setAppProfile(APP_PROFILE_PROF_SENSOR_NARROW);
      scanConfig.setInitalThreshold(8.0);
    } else {
      // Any other mode goes through the public wall-type factory with DRY_WALL and operational
      // entries, so the result has the dry-wall Z range and can be null when the table has no
      // match for the versions given.
      scanConfig = getDefaultScanConfig(WallTypes.DRY_WALL, mode, chipVersion, moduleVersion);
    }
    return scanConfig;
  }
  // endregion Default configuration by use cases

  // region Documentation of Public API
  @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
  public static final int APP_PROFILE_TRACKER = 0x00030000;
  // Default profile of both polar constructors; the tracking and breathing factories replace it
  // right after construction.
  @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
  public static final int APP_PROFILE_PROF_SENSOR = 0x00020000;
  // Profile the breathing factory assigns to its config.
  @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
  public static final int APP_PROFILE_PROF_SENSOR_NARROW = 0x00020001;
  // Profile the target-tracking factory assigns to its config.
  @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
  public static final int APP_PROFILE_PROF_FALLING = 0x00050000;
  @SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
  public static final int APP_PROFILE_WIDE_BAND = 0x00040000;
  // endregion Documentation of Public API

  public ScanConfig(
          Double arenaXMin, Double arenaXMax,
          Double arenaYMin, Double arenaYMax,
          Double arenaZMin, Double arenaZMax,
          Double arenaResolution_x, Double arenaResolution_y, Double arenaResolution_z,
          int appProfile, Map<String, Double> advancedParams) {
    // Full Cartesian constructor. The Z min and max parameters land in _arenaZStart and
    // _arenaZEnd, and all R, theta and phi fields stay null. The algorithm stays -1 and the filter
    // type and threshold stay null until their setters run, because this constructor does not
    // touch them.
    _arenaXMin = arenaXMin;
    _arenaXMax = arenaXMax;
    _arenaYMin = arenaYMin;
    _arenaYMax = arenaYMax;
    _arenaZStart = arenaZMin;
    _arenaZEnd = arenaZMax;
    _arenaXRes = arenaResolution_x;
    _arenaYRes = arenaResolution_y;
    _arenaZRes = arenaResolution_z;
    _appProfile = appProfile;
    // _advancedParams is already an empty HashMap here because field initializers run before the
    // constructor body. putAll copies the caller's entries, so the caller's map is not kept and
    // later changes to it have no effect on this config.
    if (advancedParams != null) {
      _advancedParams.putAll(advancedParams);
    }
  }

  // Z-only constructor with an advanced map. X and Y come from the defaults at 0.75 resolution and
  // the profile is APP_PROFILE_SHORT_RANGE_IMAGING. For example, arenaZMin 3.0, arenaZMax 9.0 and
  // arenaResolution_z 0.75 give a Z span of 6.0 on top of the 8.0 by 10.0 default X and Y box.
  public ScanConfig(Double arenaZMin, Double arenaZMax, Double arenaResolution_z, Map<String, Double> advancedParams) {
    _arenaXMin = DEFAULT_ARENA_X_MIN;
    _arenaXMax = DEFAULT_ARENA_X_MAX;
    _arenaYMin = DEFAULT_ARENA_Y_MIN;
    _arenaYMax = DEFAULT_ARENA_Y_MAX;
    _arenaZStart = arenaZMin;
    _arenaZEnd = arenaZMax;
    _arenaXRes = DEFAULT_ARENA_X_RES;
    _arenaYRes = DEFAULT_ARENA_Y_RES;
    _arenaZRes = arenaResolution_z;
    _appProfile = APP_PROFILE_SHORT_RANGE_IMAGING;
    // As in the full constructor, the map field already exists here, and a null argument simply
    // leaves it empty.
    if (advancedParams != null) {
      _advancedParams.putAll(advancedParams);
    }
  }

  // Dielectric variant that the wall-type builder uses for every branch of its switch. It sets the
  // same default box and profile as the map variant and stores the value under
  // "DielectricConstant" even when that value is null, so the key is present right after
  // construction. A literal null fourth argument is ambiguous between this overload and the Map
  // one and does not compile, so such a call needs a cast to pick one.
  public ScanConfig(Double arenaZMin, Double arenaZMax, Double arenaResolution_z, Double dielectricConstant) {
    _arenaXMin = DEFAULT_ARENA_X_MIN;
    _arenaXMax = DEFAULT_ARENA_X_MAX;
    _arenaYMin = DEFAULT_ARENA_Y_MIN;
    _arenaYMax = DEFAULT_ARENA_Y_MAX;
    _arenaZStart = arenaZMin;
    _arenaZEnd = arenaZMax;
    _arenaXRes = DEFAULT_ARENA_X_RES;
    _arenaYRes = DEFAULT_ARENA_Y_RES;
    _arenaZRes = arenaResolution_z;
    _appProfile = APP_PROFILE_SHORT_RANGE_IMAGING;
    _advancedParams.put("DielectricConstant", dielectricConstant);
  }

  // Builds a Z-range config from the wall type and then overwrites its algorithm and profile from
  // the table entry that the calibration flag selects. TARGET_TRACKING skips both steps and
  // returns the fixed polar config, so the wall type, the flag and the versions have no effect for
  // it. For every other mode the result is null when the table has no entry for the wall type,
  // mode and versions.
  @SuppressWarnings("SimplifiableIfStatement")
  private static ScanConfig getDefaultScanConfig(WallTypes wallType,
                                                 ScanMode mode,
                                                 boolean calibration,
                                                 int chipVersion, int moduleVersion) {
    // A null wall type is replaced before the switch, which would otherwise throw
    // NullPointerException on a null enum, and before getModeConfig, which calls getFriendlyName
    // on it. As a result a null input behaves exactly like DRY_WALL in both steps.
    if(wallType == null) {
      wallType = WallTypes.DRY_WALL;
    }
    ScanConfig scanConfig;
    // This check runs before the switch, so tracking never receives a Z-range config or a table
    // lookup. BREATHING has no such shortcut here: it goes through the switch and the table like
    // any other mode, unlike on the default-mode path.
    if(mode.equals(ScanMode.TARGET_TRACKING)) {
      return getDefaultScanConfig(mode, chipVersion, moduleVersion);
    }
    // Z range by wall type. CONCRETE and BLOCKS use 3.0 to 9.0 at 1.1, LATH_AND_PLASTER uses 3.0
    // to 9.0 at 0.75, and DRY_WALL uses 3.0 to 7.0 at 1.0 for INWALL_TARGETS or 3.0 to 9.0 at 0.75
    // otherwise. Each branch also stores the wall type's dielectric constant in the advanced map
    // through the dielectric constructor.
    switch (wallType){
      case CONCRETE:
        if(mode.equals(ScanMode.INWALL_TARGETS)) {
          scanConfig = new ScanConfig(3.0, 9.0, 1.1, wallType.getDielectricConstant());
        } else {
          scanConfig = new ScanConfig(3.0, 9.0, 1.1, wallType.getDielectricConstant());
        }
        break;
      case LATH_AND_PLASTER:
        scanConfig = new ScanConfig(3.0, 9.0, 0.75, wallType.getDielectricConstant());
        scanConfig.setAppProfile(APP_PROFILE_DEEP_SCAN);
        if(mode.equals(ScanMode.KNOCK_KNOCK)){
          scanConfig.setAlgo(2); // PAN
        } else if(mode.equals(ScanMode.RAW2D) || mode.equals(ScanMode.INWALL_TARGETS)){
          scanConfig.setAlgo(3); // RAW_IMAGE
        }
        break;
      case BLOCKS:
        if(mode.equals(ScanMode.INWALL_TARGETS)) {
          scanConfig = new ScanConfig(3.0, 9.0, 1.1, wallType.getDielectricConstant());
        } else {
          scanConfig = new ScanConfig(3.0, 9.0, 1.1, wallType.getDielectricConstant());
        }
        break;
      // Wall types without their own case fall through to the dry-wall ranges. For example,
      // INWALL_TARGETS gets a Z span of 4.0 at resolution 1.0 and any other mode a span of 6.0 at
      // 0.75.
      case DRY_WALL:
      default:
        if(mode.equals(ScanMode.INWALL_TARGETS)) {
          scanConfig = new ScanConfig(3.0, 7.0, 1.0, wallType.getDielectricConstant());
        } else {
          scanConfig = new ScanConfig(3.0, 9.0, 0.75, wallType.getDielectricConstant());
        }
        break;
    }

    // The lookup uses the wall type after the null fallback, so a null input is looked up as
    // DRY_WALL. The mode and versions are passed through unchanged from the caller.
    WallTypeMapping.ModeConfig modeConfig = getModeConfig(wallType, mode, chipVersion, moduleVersion);
    if(modeConfig != null){
      WallTypeMapping.ProfileConfig profileConfig;
      // A true calibration flag reads the Calibration entry; otherwise the Operational entry is
      // used. These two entries can name different profiles for the same wall type and mode.
      if(calibration){
        profileConfig = modeConfig.getCalibration();
      } else {
        profileConfig = modeConfig.getOperational();
      }
      // The table values are applied last, so they take precedence over any algorithm or profile
      // set inside the switch, and the final code pair comes from the chosen table entry.
      scanConfig.setAlgo(profileConfig.getAlgo().getEnum());
      scanConfig.setAppProfile(profileConfig.getProfile().getEnum());
    } else {
      // no mapping for this device
      scanConfig = null;
    }

    // Null here means the table has no entry for this wall type, mode and versions. Callers of the
    // public wall-type factories and of the default-mode factory must check for it before reading
    // any field.
    return scanConfig;
  }

  // Polar constructor: it sets the R, theta and phi ranges and resolutions and the
  // APP_PROFILE_PROF_SENSOR profile, leaving every Cartesian field null. The filter type and
  // threshold stay null and the algorithm stays -1, which is why the tracking and breathing
  // factories set their extras after calling it.
  public ScanConfig(
          Double arenaR_min, Double arenaR_max,
          Double arenaR_resolution,
          Double arenaTheta_min, Double arenaTheta_max,
          Double arenaTheta_resolution,
          Double arenaPhi_min, Double arenaPhi_max,
          Double arenaPhi_resolution) {
    _arenaRStart = arenaR_min;
    _arenaREnd = arenaR_max;
    _arenaRRes = arenaR_resolution;
    _arenaThethaMin = arenaTheta_min;
    _arenaThethaMax = arenaTheta_max;
    _arenaThethaRes = arenaTheta_resolution;
    _arenaPhiMin = arenaPhi_min;
    _arenaPhiMax = arenaPhi_max;
    _arenaPhiRes = arenaPhi_resolution;
    _appProfile = APP_PROFILE_PROF_SENSOR;
  }

  // R-only polar constructor that fills theta and phi from the defaults. For example, (10.0,
  // 500.0, 5.0) gives the same arena as the target-tracking factory, though that factory also sets
  // the filter, threshold and profile, which this constructor does not.
  public ScanConfig(Double arenaR_min, Double arenaR_max, Double arenaR_resolution) {
    _arenaRStart = arenaR_min;
    _arenaREnd = arenaR_max;
    _arenaRRes = arenaR_resolution;
    _arenaThethaMin = DEFAULT_ARENA_THETA_MIN;
    _arenaThethaMax = DEFAULT_ARENA_THETA_MAX;
    _arenaThethaRes = DEFAULT_ARENA_THETA_RES;
    _arenaPhiMin = DEFAULT_ARENA_PHI_MIN;
    _arenaPhiMax = DEFAULT_ARENA_PHI_MAX;
    _arenaPhiRes = DEFAULT_ARENA_PHI_RES;
    _appProfile = APP_PROFILE_PROF_SENSOR;
  }

  // Copy constructor that copies every field, including _algo, _filterType and _initalThreshold.
  // The Double and Integer values are immutable, so sharing them between the two configs has no
  // effect on either. Passing null throws NullPointerException at the first field access.
  public ScanConfig(ScanConfig ac) {
    // Copying into a new HashMap keeps the two configs' parameter maps independent. If the source
    // map were null, this config would keep the empty map from its own field initializer instead.
    if (ac._advancedParams != null) {
      _advancedParams = new HashMap<>(ac._advancedParams);
    }
    _appProfile = ac._appProfile;
    _arenaPhiMax = ac._arenaPhiMax;
    _arenaPhiMin = ac._arenaPhiMin;
    _arenaPhiRes = ac._arenaPhiRes;
    _arenaRStart = ac._arenaRStart;
    _arenaREnd = ac._arenaREnd;
    _arenaRRes = ac._arenaRRes;
    _arenaThethaMax = ac._arenaThethaMax;
    _arenaThethaMin = ac._arenaThethaMin;
    _arenaThethaRes = ac._arenaThethaRes;
    _arenaXMax = ac._arenaXMax;
    _arenaXMin = ac._arenaXMin;
    _arenaXRes = ac._arenaXRes;
    _arenaYMax = ac._arenaYMax;
    _arenaYMin = ac._arenaYMin;
    _arenaYRes = ac._arenaYRes;
    _arenaZStart = ac._arenaZStart;
    _arenaZEnd = ac._arenaZEnd;
    _arenaZRes = ac._arenaZRes;
    _filterType = ac._filterType;
    _initalThreshold = ac._initalThreshold;
    _algo = ac._algo;
  }

  // region Public Getters and Setters
  public HashMap<String, Double> getAdvancedParams() {
    // Returns the live map, not a copy, so a caller that puts or removes entries changes this
    // config directly, including the DielectricConstant that getDielectricConstant reads.
    return _advancedParams;
  }

  // Returns -1 until setAlgo runs. The wall-type factories set it from the table's Algo enum,
  // while the tracking and breathing factories leave it at -1.
  public int getAlgo() {
    return _algo;
  }

  // Every constructor assigns a profile, so a zero here comes only from setAppProfile(0) or from
  // copying a config that held one.
  public int getAppProfile() {
    return _appProfile;
  }

  // The polar getters return null on configs built with a Cartesian or Z-only constructor, unless
  // a setter has filled the value in afterwards.
  public Double getArenaPhiMax() {
    return _arenaPhiMax;
  }

  public Double getArenaPhiMin() {
    return _arenaPhiMin;
  }

  public Double getArenaPhiRes() {
    return _arenaPhiRes;
  }

  public Double getArenaREnd() {
    return _arenaREnd;
  }

  public Double getArenaRRes() {
    return _arenaRRes;
  }

  public Double getArenaRStart() {
    return _arenaRStart;
  }

  public Double getArenaThethaMax() {
    return _arenaThethaMax;
  }

  public Double getArenaThethaMin() {
    return _arenaThethaMin;
  }

  public Double getArenaThethaRes() {
    return _arenaThethaRes;
  }

  // The Cartesian getters return null on configs built with a polar constructor, unless a setter
  // has filled the value in afterwards.
  public Double getArenaXMax() {
    return _arenaXMax;
  }

  public Double getArenaXMin() {
    return _arenaXMin;
  }

  public Double getArenaXRes() {
    return _arenaXRes;
  }

  public Double getArenaYMax() {
    return _arenaYMax;
  }

  public Double getArenaYMin() {
    return _arenaYMin;
  }

  public Double getArenaYRes() {
    return _arenaYRes;
  }

  // The Z range is exposed as start and end, while the constructors name their parameters min and
  // max; the min value is stored in _arenaZStart and the max value in _arenaZEnd.
  public Double getArenaZEnd() {
    return _arenaZEnd;
  }

  public Double getArenaZRes() {
    return _arenaZRes;
  }

  public Double getArenaZStart() {
    return _arenaZStart;
  }

  // Returns an Integer that is null unless setFilterType ran on this config or on the config it
  // was copied from. Unboxing a null result into an int throws NullPointerException, so callers
  // must check it first.
  public Integer getFilterType() { return _filterType; }

  // Null unless it was set; only the tracking factory, with 70.0, and the breathing factory, with
  // 8.0, set a threshold.
  public Double getInitalThreshold() { return _initalThreshold; }

  // No range check is made on the value. The table supplies the numbers 1, 2 and 3 in its Algo
  // enum fields, and the wall-type builder passes them through here unchanged.
  public void setAlgo(int value) {
    _algo = value;
  }

  // Stores any int unchecked. The factories call this after construction to replace the profile
  // each constructor assigned on its own.
  public void setAppProfile(int value) {
    _appProfile = value;
  }

  // The setters store values without checking that a minimum stays below its maximum or that a
  // resolution is positive, so a caller that moves one bound of a range must keep that range
  // consistent itself.
  public void setArenaPhiMax(Double value) {
    _arenaPhiMax = value;
  }

  public void setArenaPhiMin(Double value) {
    _arenaPhiMin = value;
  }

  public void setArenaPhiRes(Double value) {
    _arenaPhiRes = value;
  }

  public void setArenaREnd(Double value) {
    _arenaREnd = value;
  }

  public void setArenaRRes(Double value) {
    _arenaRRes = value;
  }

  public void setArenaRStart(Double value) {
    _arenaRStart = value;
  }

  public void setArenaThethaMax(Double value) {
    _arenaThethaMax = value;
  }

  public void setArenaThethaMin(Double value) {
    _arenaThethaMin = value;
  }

  public void setArenaThethaRes(Double value) {
    _arenaThethaRes = value;
  }

  public void setArenaXMax(Double value) {
    _arenaXMax = value;
  }

  public void setArenaXMin(Double value) {
    _arenaXMin = value;
  }

  public void setArenaXRes(Double value) {
    _arenaXRes = value;
  }

  public void setArenaYMax(Double value) {
    _arenaYMax = value;
  }

  public void setArenaYMin(Double value) {
    _arenaYMin = value;
  }

  public void setArenaYRes(Double value) {
    _arenaYRes = value;
  }

  public void setArenaZEnd(Double value) {
    _arenaZEnd = value;
  }

  public void setArenaZRes(Double value) {
    _arenaZRes = value;
  }

  public void setArenaZStart(Double value) {
    _arenaZStart = value;
  }

  // Accepts null, which puts the threshold back to unset.
  public void setInitalThreshold(Double initalThreshold) { this._initalThreshold = initalThreshold; }
// endregion Public Getters and Setters

  // region Private properties
  private Double _arenaXMin = null;
  private Double _arenaXMax = null;
  private Double _arenaYMin = null;
  private Double _arenaYMax = null;
  // Z uses Start and End names while X and Y use Min and Max; the Z constructors map their min and
  // max parameters onto these two fields.
  private Double _arenaZStart = null;
  private Double _arenaZEnd = null;
  private Double _arenaXRes = null;
  private Double _arenaYRes = null;
  private Double _arenaZRes = null;

  // Polar fields, filled only by the polar constructors, by their setters, or by copying another
  // config.
  private Double _arenaRStart = null;
  private Double _arenaREnd = null;
  private Double _arenaRRes = null;
  private Double _arenaThethaMin = null;
  private Double _arenaThethaMax = null;
  private Double _arenaThethaRes = null;
  private Double _arenaPhiMin = null;
  private Double _arenaPhiMax = null;
  private Double _arenaPhiRes = null;
  // Created eagerly, so constructors can put entries into it without a null check.
  // setAdvancedParams clears and refills this same instance rather than replacing it, so
  // references handed out by getAdvancedParams stay current.
  private HashMap<String, Double> _advancedParams = new HashMap<>();
  // Primitive, so it reads 0 only before a constructor assigns it.
  private int _appProfile;

  // Boxed so that an unset filter is null, distinct from FILTER_TYPE_NONE.
  private Integer _filterType = null;
  private Double _initalThreshold = null;
  // Holds -1 until setAlgo or the copy constructor assigns a value.
  private int _algo = -1;
  // endregion Private properties
}
