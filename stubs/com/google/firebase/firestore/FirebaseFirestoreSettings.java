/*
 * Stand-in for FirebaseFirestoreSettings of Cloud Firestore (firebase-firestore), written for this
 * app because no served registry has Firestore. The stand-in store lives in memory, so persistence
 * is a recorded setting only.
 */
package com.google.firebase.firestore;

public final class FirebaseFirestoreSettings {

    private final boolean persistenceEnabled;

    private FirebaseFirestoreSettings(Builder builder) {
        this.persistenceEnabled = builder.persistenceEnabled;
    }

    public boolean isPersistenceEnabled() {
        return persistenceEnabled;
    }

    @Override
    public boolean equals(Object other) {
        // Compares persistence only. Firestore also compares host, SSL and cache size.
        return other instanceof FirebaseFirestoreSettings
                && ((FirebaseFirestoreSettings) other).persistenceEnabled == persistenceEnabled;
    }

    @Override
    public int hashCode() {
        return persistenceEnabled ? 1 : 0;
    }

    public static final class Builder {
        private boolean persistenceEnabled = true;

        public Builder setPersistenceEnabled(boolean value) {
            this.persistenceEnabled = value;
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings(this);
        }
    }
}
