package app.poster.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's private preferences file, "MyPref": the settings AppSetup applies and the user's
 * choices.
 */
public class AppPrefs {
    public final SharedPreferences prefs;

    public AppPrefs(Context context) {
        prefs = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
