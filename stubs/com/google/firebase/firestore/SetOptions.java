/*
 * Stand-in for SetOptions of Cloud Firestore (firebase-firestore), written for this app because no
 * served registry has Firestore.
 */
package com.google.firebase.firestore;

/** How DocumentReference.set writes: replace the document, or merge into it. */
public final class SetOptions {

    /**
     * Lacks Firestore's mergeFields options.
     */
    private static final SetOptions MERGE = new SetOptions(true);
    static final SetOptions OVERWRITE = new SetOptions(false);

    private final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    /** The given fields are written into the document; fields not given keep their values. */
    public static SetOptions merge() {
        return MERGE;
    }

    boolean isMerge() {
        return merge;
    }
}
