// Stand-in for the obfuscated app-wide Volley queue holder the app was built against; hands on to Volley.
package a.a.a;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class b_2 {
    private static b_2 instance;

    private final Context appContext;
    private final RequestQueue queue;

    private b_2(Context appContext) {
        this.appContext = appContext;
        this.queue = Volley.newRequestQueue(appContext);
    }

    /**
     * The shared instance with its one RequestQueue. A new application (each Robolectric test
     * brings one) gets a new queue; the old one is stopped.
     */
    public static synchronized b_2 z0(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.queue.stop();
            }
            instance = new b_2(app);
        }
        return instance;
    }

    public void a(Request<?> request) {
        queue.add(request);
    }
}
