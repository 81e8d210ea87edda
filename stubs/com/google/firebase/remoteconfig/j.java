// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings): only the
// developer-mode flag.
package com.google.firebase.remoteconfig;

public class j {

    private final boolean developerMode;

    private j(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Whether developer mode is on. */
    public boolean c() {
        return developerMode;
    }

    /** Builder of the settings. */
    public static class b_2 {

        private boolean developerMode;

        /** Sets the developer-mode flag. */
        public b_2 e(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        /** Builds the settings. */
        public j d() {
            return new j(developerMode);
        }
    }
}
