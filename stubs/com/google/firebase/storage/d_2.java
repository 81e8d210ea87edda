// Stand-in for Firebase Storage (FirebaseStorage): the bucket is the folder named by the system
// property "photosuit.storage".
package com.google.firebase.storage;

public class d_2 {

    private static d_2 instance;

    private d_2() {
    }

    /** The single instance. */
    public static synchronized d_2 d() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    /** The root reference of the bucket. */
    public i h() {
        return new i("");
    }
}
