// Stand-in for the obfuscated FileProvider the app was built against; hands on to androidx FileProvider.
package c.i.f;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class b_2 {
    public static Uri b(Context context, String authority, File file) {
        return FileProvider.getUriForFile(context, authority, file);
    }
}
