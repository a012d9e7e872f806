// Stand-in for the obfuscated AppCompat activity base the app was built against; hands on to AppCompatActivity.
package c.b.k;

import androidx.appcompat.app.AppCompatActivity;

public class h_2 extends AppCompatActivity {
    /** Back handling that subclasses call from their own onBackPressed. */
    public final BackPress e = new BackPress();

    public final class BackPress {
        /**
         * Runs the back-press dispatcher. With no callback registered, ComponentActivity's dispatcher
         * falls back to Activity.onBackPressed (a non-virtual super call), so an overriding
         * onBackPressed that calls this does not recurse.
         */
        public void a() {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
