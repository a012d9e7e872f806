// Stand-in for the obfuscated ContextCompat the app was built against; hands on to androidx ContextCompat.
package c.i.f;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class a_2 {
    public static int c(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }
}
