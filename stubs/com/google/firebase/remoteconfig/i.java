// Stand-in for Firebase Remote Config's info object (FirebaseRemoteConfigInfo): holds the settings.
package com.google.firebase.remoteconfig;

public class i {

    private final j settings;

    i(j settings) {
        this.settings = settings;
    }

    /** The settings in use. */
    public j a() {
        return settings;
    }
}
