// Stand-in for Firebase Storage's FileDownloadTask, holding only its TaskSnapshot (a_2).
package com.google.firebase.storage;

public class c_2 {

    private c_2() {
    }

    /** Snapshot of a finished download. */
    public static class a_2 {

        private final long bytesTransferred;

        a_2(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }
}
