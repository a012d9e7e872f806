// Stand-in for the obfuscated VolleyError the app was built against; wraps a Volley error.
package d.d.c;

import com.android.volley.VolleyError;

public class s extends VolleyError {
    private static final long serialVersionUID = 1L;

    /** Keeps the Volley error's message and the error itself as the cause. */
    public s(VolleyError error) {
        super(error.getMessage(), error);
    }
}
