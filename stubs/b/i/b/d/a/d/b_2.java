// Stand-in for Play Core's SplitInstallManager: keeps the session-state listeners; a test posts
// states to them with post.
package b.i.b.d.a.d;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class b_2 {

    private final Set<e_2> listeners = new LinkedHashSet<>();

    /** Made by c_2.a. */
    b_2() {
    }

    /** Registers a listener. */
    public synchronized void b(e_2 listener) {
        listeners.add(listener);
    }

    /** Unregisters a listener. */
    public synchronized void a(e_2 listener) {
        listeners.remove(listener);
    }

    /**
     * Test hook: passes state to the listeners registered now, on the calling thread. Nothing in
     * the stand-in calls it.
     */
    public void post(d_2 state) {
        ArrayList<e_2> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (e_2 listener : current) {
            listener.a(state);
        }
    }
}
