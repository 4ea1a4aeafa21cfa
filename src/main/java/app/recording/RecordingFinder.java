/*
 * Locates session folders on disk by the Phasors_ file each one holds, returning them as
 * PhasorSession objects named after the folder.
 */
package app.recording;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

/**
 * Used for locating recordings with their metadata and associating them by name.
 * */
public final class RecordingFinder {

    public static ArrayList<PhasorSession> listSessions(String folderPath) {
        ArrayList<PhasorSession> result = new ArrayList<>();
        File containerFolder = new File(folderPath);
        // A missing folder gives an empty list.
        if (!containerFolder.exists()) return result;
        for (File folder : containerFolder.listFiles()) {
            if (!folder.isDirectory()) continue;
            // Only the first Phasors_ file listed is used, and listFiles guarantees no particular
            // order.
            for (File file : folder.listFiles())
                if (file.getName().startsWith("Phasors_")) {
                    result.add(new PhasorSession(file.getAbsolutePath(),
                            folder.getName(), folder.getAbsolutePath()));
                    break;
                }
        }
        return result;
    }

    /**
     * containerFolder must end with a separator. A path containing "TempFolder" selects that root
     * instead of CyteriaRecordings.
     */
    public static PhasorSession findSession(String containerFolder, String innerPath, String name) {
        // Format: ../CyteriaRecordings/SessionName
        String folderPath;
        // Example: containerFolder /ext/ with innerPath /ext/TempFolder/run yields
        // /ext/TempFolder; any other innerPath yields /ext/CyteriaRecordings.
        if (innerPath.contains("TempFolder"))
            folderPath = containerFolder + "TempFolder";
        else folderPath = containerFolder + "CyteriaRecordings";

        File folder = new File(folderPath);
        File sessionFolder = null;

        File phasorFile = null;
        if (folder.exists())
            for (File sub : folder.listFiles()) {
                // Folder names must equal name exactly; the loop stops at the first match whether
                // or not a session file is found in it.
                if (!sub.isDirectory() || !sub.getName().equals(name)) continue;
                // Matching session folder exists
                sessionFolder = sub;
                File[] phasors = sub.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.startsWith("Phasors_");
                    }
                });
                // Zero or several Phasors_ files leave phasorFile null, so the method returns
                // null.
                if (phasors != null && phasors.length == 1) phasorFile = phasors[0];
                break;
            }

        return phasorFile != null ? new PhasorSession(phasorFile.getAbsolutePath(),
                sessionFolder.getName(), sessionFolder.getAbsolutePath()) : null;
    }

}
