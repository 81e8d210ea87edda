// Stand-in for Firebase Storage (FirebaseStorage): the bucket is the folder named by the system
// property "photosuit.storage".
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    /** The single instance. */
    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root reference of the bucket. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
