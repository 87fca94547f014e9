/*
 * Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore), written for this app
 * because no served registry has Firestore. The fields of one document as read.
 */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : DocumentData.deepCopy(data);
    }

    /** The value at a field path ("a.b" is field b of map a), or null. */
    public Object get(String field) {
        return data == null ? null : DocumentData.getFieldPath(data, field);
    }

    public boolean contains(String field) {
        // A field set to null gives false here, unlike Firestore's true.
        return get(field) != null;
    }
}
