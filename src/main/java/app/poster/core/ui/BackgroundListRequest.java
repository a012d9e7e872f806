package app.poster.core.ui;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the background list. The form field names come from stored preferences, like
 * MorePosterRequest.
 */
public class BackgroundListRequest extends StringRequest {
    public final ThumbSelectBgActivity activity;
    public final String appKey;

    public BackgroundListRequest(ThumbSelectBgActivity activity, int method, String url,
                                 Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                                 String appKey) {
        super(method, url, responseListener, errorListener);
        this.activity = activity;
        this.appKey = appKey;
    }

    // the app key and the api version
    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put(activity.settings.prefs.getString("field_47", ""), appKey);
        map.put(activity.settings.prefs.getString("field_48", ""), "1");
        return map;
    }
}
