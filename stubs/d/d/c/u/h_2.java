// Stand-in for the obfuscated Volley StringRequest the app was built against; hands on to StringRequest.
package d.d.c.u;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import d.d.c.o;
import d.d.c.s;

import java.util.HashMap;
import java.util.Map;

public class h_2 extends StringRequest {

    public h_2(int method, String url, o.b_2<String> listener, o.a_2 errorListener) {
        super(method, url, listener, wrap(errorListener));
    }

    /** Form parameters of a POST; subclasses override. */
    public Map<String, String> h() {
        return new HashMap<>();
    }

    @Override
    protected Map<String, String> getParams() {
        return h();
    }

    private static Response.ErrorListener wrap(o.a_2 errorListener) {
        if (errorListener == null) {
            return null;
        }
        return (VolleyError error) -> errorListener.a(error instanceof s ? (s) error : new s(error));
    }
}
