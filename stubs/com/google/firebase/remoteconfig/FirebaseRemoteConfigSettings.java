// Stand-in for Firebase Remote Config's settings (FirebaseRemoteConfigSettings): only the
// developer-mode flag.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private final boolean developerMode;

    private FirebaseRemoteConfigSettings(boolean developerMode) {
        this.developerMode = developerMode;
    }

    /** Whether developer mode is on. */
    public boolean isDeveloperModeEnabled() {
        return developerMode;
    }

    /** Builder of the settings. */
    public static class Builder {

        private boolean developerMode;

        /** Sets the developer-mode flag. */
        public Builder setDeveloperModeEnabled(boolean developerMode) {
            this.developerMode = developerMode;
            return this;
        }

        /** Builds the settings. */
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerMode);
        }
    }
}
