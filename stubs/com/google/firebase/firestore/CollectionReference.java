/*
 * Stand-in for Cloud Firestore's CollectionReference (firebase-firestore), written for this app
 * because no served registry has Firestore.
 */
package com.google.firebase.firestore;

import java.util.UUID;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public String getPath() {
        return path;
    }

    public FirebaseFirestore getFirestore() {
        return firestore;
    }

    /** The document with this id (or relative path of an odd number of segments) in the collection. */
    public DocumentReference document(String documentPath) {
        if (documentPath == null) throw new NullPointerException("Provided document path must not be null.");
        return firestore.document(path + "/" + documentPath);
    }

    /** A new document with a random id. */
    public DocumentReference document() {
        // Ids here are 20 lowercase hex digits, whereas the SDK's ids use letters and digits.
        return document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }
}
