// Stand-in for the obfuscated toast helper the app was built against; hands on to Toast.makeText.
package f.a.a;

import android.content.Context;
import android.widget.Toast;

public class e_2 {
    public static Toast a(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
