// Stand-in for Play Core's SplitInstallHelper: updating app info after an install does nothing.
package b.i.b.d.a.d;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    /** Updates app info after an install; does nothing. */
    public static void a(Context context) {
    }
}
