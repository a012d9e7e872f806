package app.cover.core.helper;

import java.io.File;

/**
 * Ordering of saved files.
 */
public class FileHelper {
    /**
     * Newest first: the file modified last sorts before older ones.
     */
    public static int compareFiles(File a, File b) {
        return Long.compare(b.lastModified(), a.lastModified());
    }
}
