// Stand-in for AndroidX MultiDex: nothing to install on this host.
package a.n;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    /** MultiDex install; does nothing. */
    public static void l(Context context) {
    }
}
