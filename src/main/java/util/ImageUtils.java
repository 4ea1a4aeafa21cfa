package util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image file helpers.
 */
public final class ImageUtils {
    private ImageUtils() {
    }

    /**
     * Writes the bitmap to the file as a compressed JPEG, replacing the file.
     */
    public static void saveCompressed(File file, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
    }
}
