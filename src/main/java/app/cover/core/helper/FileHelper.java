package app.cover.core.helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ordering and writing of saved files.
 */
public class FileHelper {
    /**
     * Newest first: the file modified last sorts before older ones.
     */
    public static int compareFiles(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }

    /** Writes the rest of the stream to the file, replacing it; the stream stays open. */
    public static void copy(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
