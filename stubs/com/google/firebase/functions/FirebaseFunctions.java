/*
 * Stand-in for Cloud Functions for Firebase's FirebaseFunctions (firebase-functions), written for
 * this app because no served registry has it. Callables are answered by the backend stand-in
 * (backend.FunctionsBackend) through the callable protocol's JSON bodies.
 */
package com.google.firebase.functions;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseFunctions {

    private static final Map<String, FirebaseFunctions> INSTANCES = new HashMap<>();

    /** Calls run off the caller's thread, as network calls do. */
    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "functions-call");
        thread.setDaemon(true);
        return thread;
    });

    private final FirebaseApp app;

    private FirebaseFunctions(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseFunctions getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseFunctions getInstance(FirebaseApp app) {
        FirebaseFunctions instance = INSTANCES.get(app.getName());
        if (instance == null || instance.app != app) {
            instance = new FirebaseFunctions(app);
            INSTANCES.put(app.getName(), instance);
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        // Calls here ignore which app made them, unlike Firebase, which targets that app's
        // project.
        return new HttpsCallableReference(name);
    }
}
