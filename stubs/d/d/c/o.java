// Stand-in for the obfuscated Volley Response listener types the app was built against.
package d.d.c;

import com.android.volley.Response;

public final class o {
    private o() {
    }

    /** Response listener; usable wherever Volley wants a Response.Listener. */
    public interface b_2<T> extends Response.Listener<T> {
    }

    /** Error listener receiving the wrapped Volley error. */
    public interface a_2 {
        void a(s error);
    }
}
