// Stand-in for the Google Play services Task: a task that is already finished when it is made.
// Listeners are posted to the main looper, also when they are added after completion.
package b.i.b.b.f;

import android.os.Handler;
import android.os.Looper;

public class k<T> {

    protected final T result;
    protected final Exception error;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** A finished task: successful with result when error is null, otherwise failed with error. */
    public k(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    /** Whether the task succeeded. */
    public boolean r() {
        return error == null;
    }

    /** Adds an on-complete listener. */
    public k<T> c(final e_2<T> listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.a(k.this);
            }
        });
        return this;
    }

    /** Adds an on-failure listener; it is only called when the task failed. */
    public k<T> e(final f_2 listener) {
        if (error != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.b(error);
                }
            });
        }
        return this;
    }

    protected void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
