package app.poster.core.helper;

import android.os.Environment;

import java.io.File;

/**
 * Maps a remote file URL to the local file it is downloaded to.
 */
public class PathHelper {
    /** Folder on external storage that holds every downloaded background, sticker and font. */
    private static final String FOLDER = ".CoverMaker";

    /**
     * An http(s) URL maps to ".CoverMaker/<file name>" on external storage, so
     * "http://host/images/bg_1.png?v=2" gives ".../.CoverMaker/bg_1.png". Anything else (a local
     * path, a "file:" or "content:" URI string) is already usable and comes back unchanged.
     */
    public static String getLocalPath(String url) {
        if (!isRemote(url)) {
            return url;
        }
        String name = url;
        // Query and fragment are not part of the file name.
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        return new File(Environment.getExternalStorageDirectory(), FOLDER + "/" + name).getPath();
    }

    /** True for an http or https URL, whatever the case of the scheme. */
    public static boolean isRemote(String url) {
        return url != null && (url.regionMatches(true, 0, "http://", 0, 7)
                || url.regionMatches(true, 0, "https://", 0, 8));
    }
}
