package app.util;

import java.io.File;

/**
 * App-wide values: the folder the daily analytics logs are written to (AnalyticsLogs under the
 * app's external files folder, set by AnalyticsLogger), and the words for how many wall types a
 * device offers, indexed by that number.
 */
public final class WallTypeLabels {
    public static File logDirectory;

    public static final String[] labels = {"no", "one", "two", "three", "four", "five", "six", "seven", "eight"};

    private WallTypeLabels() {}
}
