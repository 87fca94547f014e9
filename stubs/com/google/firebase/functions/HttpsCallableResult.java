/*
 * Stand-in for HttpsCallableResult (firebase-functions), written for this app because no served
 * registry has it.
 */
package com.google.firebase.functions;

public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    /** The function's answer as the SDK decodes it: Map, List, String, Number, Boolean or null. */
    public Object getData() {
        return data;
    }
}
