// Stand-in for the obfuscated colour picker the app was built against; wraps the served yuku AmbilWarnaDialog.
package l.a;

import android.app.AlertDialog;
import android.content.Context;

import yuku.ambilwarna.AmbilWarnaDialog;

public class g_2 {
    /** The picker's dialog; callers show it. */
    public final AlertDialog a;

    public g_2(Context context, int initialColor, AmbilWarnaDialog.OnAmbilWarnaListener listener) {
        a = new AmbilWarnaDialog(context, initialColor, listener).getDialog();
    }
}
