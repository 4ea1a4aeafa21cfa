/*
 * Holds the executor that the saver dialog creates and shuts down. Also provides a static helper
 * that moves a file by copying it to a new path and then deleting the source.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;

public final class BackgroundSaver {

    public interface SaveCallback {

    }

    public ExecutorService executor;

    public static void copyFile(BackgroundSaver saver, File sourceFile, String fullDestPath) {
        // Throws NullPointerException for a null saver before any file is touched; because this
        // line is outside the try, the caller receives it.
        saver.getClass();
        File destFile = new File(fullDestPath);
        try (InputStream socketReader = new FileInputStream(sourceFile);
             OutputStream socketWriter = new FileOutputStream(destFile)) {
            // Copies in 1024-byte chunks until read returns -1, writing only the len bytes
            // actually read.
            byte[] buf = new byte[1024];
            int len;
            while ((len = socketReader.read(buf)) != -1) {
                socketWriter.write(buf, 0, len);
            }
            socketReader.close();
            socketWriter.flush();
            socketWriter.close();
            // Reached only after the copy finished without an exception, so a failed copy leaves
            // the source in place and only prints the error.
            sourceFile.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
