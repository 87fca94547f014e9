/*
 * Stand-in for Cloud Firestore's FirebaseFirestore (firebase-firestore), written for this app
 * because no served registry has Firestore. An in-memory document store for one FirebaseApp: a map
 * from document path ("AppContext/<id>") to the document's fields. Writes apply at once and their
 * Tasks complete with the outcome.
 */
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final Map<String, FirebaseFirestore> INSTANCES = new HashMap<>();

    private final FirebaseApp app;
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();
    private boolean started;

    private FirebaseFirestore(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseFirestore getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        FirebaseFirestore instance = INSTANCES.get(app.getName());
        if (instance == null || instance.app != app) {
            instance = new FirebaseFirestore(app);
            INSTANCES.put(app.getName(), instance);
        }
        return instance;
    }

    public FirebaseApp getApp() {
        return app;
    }

    /** Settings can change only before the first use; passing equal settings again is allowed. */
    public synchronized void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) throw new NullPointerException("Provided settings must not be null.");
        if (started && !this.settings.equals(settings)) {
            throw new IllegalStateException("FirebaseFirestore has already been started and its settings can no longer be changed. "
                    + "You can only call setFirestoreSettings() before calling any other methods on a FirebaseFirestore object.");
        }
        this.settings = settings;
    }

    public synchronized FirebaseFirestoreSettings getFirestoreSettings() {
        return settings;
    }

    /** A collection at a path of an odd number of segments ("AppContext", "a/b/c"). */
    public CollectionReference collection(String collectionPath) {
        String path = DocumentData.checkPath(collectionPath);
        if (path.split("/").length % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + path + " has " + path.split("/").length);
        }
        return new CollectionReference(this, path);
    }

    /** A document at a path of an even number of segments ("AppContext/id"). */
    public DocumentReference document(String documentPath) {
        String path = DocumentData.checkPath(documentPath);
        if (path.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + path + " has " + path.split("/").length);
        }
        return new DocumentReference(this, path);
    }

    // The store: every call below works on copies, so a caller never holds the stored maps.

    synchronized Map<String, Object> read(String path) {
        started = true;
        Map<String, Object> data = documents.get(path);
        return data == null ? null : DocumentData.deepCopy(data);
    }

    synchronized void write(String path, Map<String, Object> data, boolean merge) {
        started = true;
        Map<String, Object> current = documents.get(path);
        if (merge && current != null) {
            DocumentData.mergeInto(current, data);
        } else {
            documents.put(path, DocumentData.deepCopy(data));
        }
    }

    synchronized boolean update(String path, Map<String, Object> fieldPathsToValues) {
        started = true;
        Map<String, Object> current = documents.get(path);
        if (current == null) return false;
        for (Map.Entry<String, Object> entry : fieldPathsToValues.entrySet()) {
            DocumentData.setFieldPath(current, entry.getKey(), entry.getValue());
        }
        return true;
    }

    synchronized void delete(String path) {
        started = true;
        documents.remove(path);
    }
}
