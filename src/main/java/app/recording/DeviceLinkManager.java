package app.recording;

import java.io.File;
import java.io.FilenameFilter;

public final class DeviceLinkManager {

    public static final class PhasorFileFilter implements FilenameFilter {
        @Override
        public final boolean accept(File file, String str) {
            // The prefix test is case-sensitive, so "phasors_1" is rejected.
            return str.startsWith("Phasors_");
        }
    }
}
