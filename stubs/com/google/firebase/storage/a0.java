// Stand-in for Firebase Storage's FileDownloadTask: a download that is already finished.
// Listeners are posted to the main looper.
package com.google.firebase.storage;

import b.i.b.b.f.f_2;
import b.i.b.b.f.g_2;
import b.i.b.b.f.k;

public class a0 extends k<c_2.a_2> {

    a0(c_2.a_2 snapshot, Exception error) {
        super(snapshot, error);
    }

    /** Adds an on-success listener; it is only called when the download succeeded. */
    public a0 A(final g_2<c_2.a_2> listener) {
        if (r()) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    /** Adds an on-failure listener; it is only called when the download failed. */
    public a0 y(f_2 listener) {
        e(listener);
        return this;
    }
}
