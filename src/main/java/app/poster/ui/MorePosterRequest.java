/*
 * Volley string request that carries a title, a category id and a template id. It sends them as
 * form parameters through getParams, which Volley reads for requests with a body, such as POST.
 * Responses and errors go to the listeners given to the constructor.
 */
package app.poster.ui;

import com.jallero.covermaker.activity.ThumbMorePosterActivity;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class MorePosterRequest extends StringRequest {
    public final String title;
    public final int categoryId;
    public final int templateId;
    public final ThumbMorePosterActivity activity;

    public MorePosterRequest(ThumbMorePosterActivity activity, int method, String posterUrl,
                             Response.Listener<String> responseListener, Response.ErrorListener errorListener,
                             String title, int categoryId, int templateId) {
        super(method, posterUrl, responseListener, errorListener);
        this.activity = activity;
        this.title = title;
        this.categoryId = categoryId;
        this.templateId = templateId;
    }

    @Override
    public Map<String, String> getParams() {
        // Each parameter name is read from config prefs with "" as the default. If two keys are
        // missing, both names become "" and the later put overwrites the earlier one. The field_48
        // entry always sends "1", and the ids are sent as decimal strings, for example categoryId
        // 5 becomes "5".
        HashMap<String, String> map = new HashMap<>();
        map.put(activity.config.prefs.getString("field_47", ""), title);
        map.put(activity.config.prefs.getString("field_48", ""), "1");
        map.put(activity.config.prefs.getString("field_46", ""), String.valueOf(categoryId));
        map.put(activity.config.prefs.getString("field_10", ""), String.valueOf(templateId));
        return map;
    }
}
