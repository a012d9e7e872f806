// Stand-in for the obfuscated material-dialogs builder's show() the app was built against.
package d.d.b.a;

import d.b.a.g_2;

public class a_2 {
    /** Creates the dialog from the builder, shows it and returns it. */
    public static g_2 E(g_2.a_2 builder) {
        g_2 dialog = new g_2(builder);
        dialog.show();
        return dialog;
    }
}
