// Stand-in for the obfuscated ActivityCompat the app was built against; hands on to androidx ActivityCompat.
package c.i.e;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

public class a_2 {
    public static boolean o(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
