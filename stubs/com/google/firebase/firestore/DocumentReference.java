/*
 * Stand-in for Cloud Firestore's DocumentReference (firebase-firestore), written for this app
 * because no served registry has Firestore. Reads and writes one document of the in-memory store.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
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

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.substring(0, path.lastIndexOf('/')));
    }

    /** Replaces the document with the fields of data (a Map or an object with getters). */
    public Task<Void> set(Object data) {
        return set(data, SetOptions.OVERWRITE);
    }

    /** With SetOptions.merge(), writes the given fields into the document and keeps the others. */
    public Task<Void> set(Object data, SetOptions options) {
        // Like the SDK, an object that cannot be mapped throws here rather than failing the Task.
        Map<String, Object> fields = DocumentData.toMap(data);
        firestore.write(path, fields, options.isMerge());
        // This Task is already complete on return, whereas the SDK's completes only once the
        // server has the write.
        return Tasks.forResult(null);
    }

    /** Updates fields of an existing document; fails with NOT_FOUND when there is none. */
    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            fields.put(entry.getKey(), DocumentData.toValue(entry.getValue()));
        }
        return applyUpdate(fields);
    }

    /** Updates fields given as field path, value, field path, value... ("a.b" is field b of map a). */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, DocumentData.toValue(value));
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            Object name = moreFieldsAndValues[i];
            if (!(name instanceof String)) {
                throw new IllegalArgumentException("Excepted field name at argument position " + (i + 3) + " but got " + name + " in call to update.");
            }
            fields.put((String) name, DocumentData.toValue(moreFieldsAndValues[i + 1]));
        }
        return applyUpdate(fields);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.read(path)));
    }

    public Task<Void> delete() {
        firestore.delete(path);
        return Tasks.forResult(null);
    }

    private Task<Void> applyUpdate(Map<String, Object> fields) {
        if (!firestore.update(path, fields)) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
        }
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference
                && ((DocumentReference) other).firestore == firestore
                && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
