// Stand-in for the obfuscated material-dialogs dialog the app was built against; hands on to MaterialDialog.
package d.b.a;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public class g_2 extends MaterialDialog {

    /** Creates the dialog (not shown). */
    public g_2(a_2 builder) {
        super(builder);
    }

    public static class a_2 extends MaterialDialog.Builder {
        public a_2(Context context) {
            super(context);
        }

        /** Same as customView(layout, wrapInScrollView). */
        public a_2 b(int layoutRes, boolean wrapInScrollView) {
            customView(layoutRes, wrapInScrollView);
            return this;
        }
    }
}
