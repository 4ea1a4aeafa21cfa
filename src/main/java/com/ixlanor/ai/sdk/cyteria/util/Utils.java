/*
 * Extracts every entry of a ZIP stream into a target directory, creating folders as needed and
 * refusing any entry whose canonical path falls outside that directory. Entries are read one at a
 * time from a single ZipInputStream, and each file's bytes are copied through one shared 8 KB
 * buffer.
 */
package com.ixlanor.ai.sdk.cyteria.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utils {
    public static void unzip(InputStream zipFileInputStream, File targetDirectory) throws IOException {
        // The caller's stream is wrapped here and is closed through zis in the outer finally, even
        // when extraction fails.
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(zipFileInputStream));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry ze;

            while ((ze = zis.getNextEntry()) != null) {
                // For a directory entry, dir is the entry itself; for a file entry, it is the
                // parent folder that must exist before writing.
                File file = new File(targetDirectory, ze.getName()),
                        dir = ze.isDirectory() ? file : file.getParentFile();

                // reject entries that resolve outside the target directory
                String targetPath = targetDirectory.getCanonicalPath();
                String canonicalPath = file.getCanonicalPath();
                // The appended separator stops a sibling such as "/data/outx" from matching a
                // target of "/data/out"; an entry "../a" under "/data/out" resolves to "/data/a"
                // and is rejected.
                if (!canonicalPath.equals(targetPath) && !canonicalPath.startsWith(targetPath + File.separator))
                    throw new SecurityException("file cannonicalPath not starting with correct directory " + targetDirectory.getPath());

                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());

                if (ze.isDirectory()) {
                    continue;
                }
                // An existing file at the same path is overwritten, not appended to.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int count;
                    // read returns -1 at the end of the current entry, not the whole archive, so
                    // the loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    try {
                        out.close();
                    } catch (IOException e) {
                        // Close failures are only printed, so they never hide an exception thrown
                        // by the copy above.
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            try {
                zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
