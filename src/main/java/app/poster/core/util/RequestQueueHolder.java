package app.poster.core.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley RequestQueue.
 */
public class RequestQueueHolder {
    private static RequestQueueHolder instance;

    private final Context appContext;
    private final RequestQueue queue;

    private RequestQueueHolder(Context appContext) {
        this.appContext = appContext;
        this.queue = Volley.newRequestQueue(appContext);
    }

    /**
     * The shared instance with its one RequestQueue. A new application (each Robolectric test
     * brings one) gets a new queue; the old one is stopped.
     */
    public static synchronized RequestQueueHolder getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.appContext != app) {
            if (instance != null) {
                instance.queue.stop();
            }
            instance = new RequestQueueHolder(app);
        }
        return instance;
    }

    public void add(Request<?> request) {
        queue.add(request);
    }
}
