/*
 * Finds catalog files under a CyteriaRecordings folder at the external storage root. Each
 * subfolder there is named after a device id and holds a catalog file whose name starts with
 * Phasors_. buildCatalogs makes one catalog per device folder, while getCatalogFromDeviceId looks
 * up a single device. Both only create RecordingCatalog objects; the files are read later, when
 * those catalogs parse.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import android.os.Environment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class RecordingCatalogRetriever {
    /**
     * Computed once, when the class loads.
     */
    final static String RECORDINGS_DIR_PATH = Environment.getExternalStorageDirectory()+File.separator+"CyteriaRecordings";

    List<RecordingCatalog> buildCatalogs() {
        List<RecordingCatalog> catalogs = new ArrayList<RecordingCatalog>();

        final File recordingsDirFile = new File(RECORDINGS_DIR_PATH);
        if (recordingsDirFile.exists()) {
            final File[] recordingsDirList = recordingsDirFile.listFiles();
            if (recordingsDirList != null) {
                for (File deviceDir : recordingsDirList) {
                    if (deviceDir.isDirectory()) {
                        File[] deviceDirDirListFiles = deviceDir.listFiles();
                        if (deviceDirDirListFiles == null) {
                            continue;
                        }
                        for (File file : deviceDirDirListFiles) {
                            String name = file.getName();
                            // Takes the first matching file in listing order and stops, so a
                            // folder with several catalogs still yields one.
                            if (name.startsWith(RecordingCatalog.CATALOG_FILE_NAME_PREFIX)) {
                                final RecordingCatalog catalog = new RecordingCatalog(file.getAbsolutePath(), deviceDir.getName(), deviceDir.getAbsolutePath());
                                catalogs.add(catalog);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return catalogs;
    }

    /**
     * Returns null when the recordings folder, the device folder, or exactly one catalog file is
     * missing.
     */
    RecordingCatalog getCatalogFromDeviceId(final String deviceId) {
        RecordingCatalog catalog = null;

        final File recordingsDirFile = new File(RECORDINGS_DIR_PATH);
        if (recordingsDirFile.exists()) {
            final File[] recordingsDirList = recordingsDirFile.listFiles();
            if (recordingsDirList != null) {
                for (File deviceDir : recordingsDirList) {
                    // Stops at the first folder whose name equals the id; for example, folder
                    // "abc" matches only deviceId "abc".
                    if (deviceDir.isDirectory() && deviceDir.getName().equals(deviceId)) {
                        File[] files = deviceDir.listFiles(new FilenameFilter() {
                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.startsWith(RecordingCatalog.CATALOG_FILE_NAME_PREFIX);
                            }
                        });
                        // Unlike buildCatalogs, finding zero catalog files, or more than one,
                        // gives null here.
                        if (files != null && files.length == 1) {
                            File catalogFile = files[0];
                            catalog = new RecordingCatalog(catalogFile.getAbsolutePath(), deviceDir.getName(), deviceDir.getAbsolutePath());
                        }
                        break;
                    }
                }
            }
        }

        return catalog;
    }
}
