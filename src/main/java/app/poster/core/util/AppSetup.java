package app.poster.core.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Copies the settings shipped in the app's assets (app_settings.properties) into the app's
 * preferences, where the screens read them as field_* keys.
 */
public class AppSetup {
    public static final String SETTINGS_FILE = "app_settings.properties";

    public final Context context;
    public final Properties settings = new Properties();

    public AppSetup(Context context) {
        this.context = context;
    }

    /**
     * Reads the shipped settings file. A missing or unreadable file is only logged, and the
     * preferences keep what they already hold.
     */
    public void loadSettings() {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            settings.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes every loaded key and value into the preferences as strings.
     */
    public void applySettings() {
        SharedPreferences.Editor editor = new AppPrefs(context).prefs.edit();
        for (String key : settings.stringPropertyNames()) {
            editor.putString(key, settings.getProperty(key));
        }
        editor.apply();
    }
}
