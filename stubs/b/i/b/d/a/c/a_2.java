// Stand-in for Play Core's SplitCompat: nothing to install on this host.
package b.i.b.d.a.c;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    /** SplitCompat install; always succeeds. */
    public static boolean g(Context context) {
        return true;
    }
}
