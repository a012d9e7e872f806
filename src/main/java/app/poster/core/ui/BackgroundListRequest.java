package app.poster.core.ui;

import com.jallero.covermaker.activity.ThumbSelectBgActivity;

import d.d.c.o;
import d.d.c.u.h_2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for the background list. The form field names come from stored preferences, like
 * MorePosterRequest.
 */
public class BackgroundListRequest extends h_2 {
    public final ThumbSelectBgActivity activity;
    public final String appKey;

    public BackgroundListRequest(ThumbSelectBgActivity activity, int method, String url,
                                 o.b_2<String> responseListener, o.a_2 errorListener,
                                 String appKey) {
        super(method, url, responseListener, errorListener);
        this.activity = activity;
        this.appKey = appKey;
    }

    // the app key and the api version
    @Override
    public Map<String, String> h() {
        HashMap<String, String> map = new HashMap<>();
        map.put(activity.settings.prefs.getString("field_47", ""), appKey);
        map.put(activity.settings.prefs.getString("field_48", ""), "1");
        return map;
    }
}
