// Stand-in for Play Core's SplitInstallManagerFactory: one split install manager per process.
package b.i.b.d.a.d;

import android.content.Context;

public class c_2 {

    private static b_2 manager;

    private c_2() {
    }

    /** The split install manager of the process. */
    public static synchronized b_2 a(Context context) {
        if (manager == null) {
            manager = new b_2();
        }
        return manager;
    }
}
