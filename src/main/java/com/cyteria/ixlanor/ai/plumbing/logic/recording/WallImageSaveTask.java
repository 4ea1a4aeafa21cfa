/*
 * Runnable that compresses the captured wall image and moves it into a recording directory, then
 * reports the saved path through the dialog. It reads a fixed capture file from the app's external
 * Pictures directory, writes a compressed copy beside it and deletes the original. It then moves
 * that copy into path with BackgroundSaver.copyFile. Any exception is printed, and the report
 * still goes out with a null path.
 */
package com.cyteria.ixlanor.ai.plumbing.logic.recording;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

import util.CaptureResultTask;
import util.ImageUtils;

public final class WallImageSaveTask implements Runnable
    {
        public final BackgroundSaver saver;
        public final Context context;
        public final String path;
        public final BackgroundSaver.SaveCallback callback;

        public WallImageSaveTask(BackgroundSaver saver, Context context, String path, SaveCallbackAdapter callback)
        {
            this.saver = saver;
            this.context = context;
            this.path = path;
            this.callback = callback;
        }

        @Override
        public final void run()
        {
            String capturePath = null;
            try
            {
                Context context = this.context;
                BackgroundSaver saver = this.saver;

                saver.getClass();
                File toProcess = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "recording_wall_img.jpg");
                // decodeFile returns null when the capture file is missing or cannot be decoded.
                Bitmap wallImg = BitmapFactory.decodeFile(toProcess.getAbsolutePath());
                File f = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "recording_wall_img_compressed.jpg");
                ImageUtils.saveCompressed(f, wallImg);
                toProcess.delete();
                File out = new File(path);
                if (out.exists() && f.exists())
                {
                    // path must be an existing directory, and the file takes the directory's own
                    // name, so "/data/rec7" becomes "/data/rec7/rec7.jpg".
                    String target = out.getAbsolutePath() + File.separator + out.getName() + ".jpg";
                    BackgroundSaver.copyFile(saver, f, target);
                    // copyFile swallows copy errors; it deletes the source only after a full copy.
                    capturePath = f.exists() ? null : target;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Hand the result back on the UI thread
            SaveCallbackAdapter adapter = (SaveCallbackAdapter) callback;
            // capturePath stays null on any failure or incomplete copy. The cast holds because the
            // constructor accepts only a SaveCallbackAdapter, and posting through a view queues
            // the task on that view's UI thread.
            adapter.dialog.falseDetectionSpinner.post(new CaptureResultTask(adapter, capturePath));
        }
    }
