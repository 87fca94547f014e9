/*
 * Stand-in for HttpsCallableReference (firebase-functions), written for this app because no served
 * registry has it. call(data) encodes the data as the callable protocol does ({"data": ...}), hands
 * the body to the backend stand-in, and decodes its {"result": ...} or {"error": ...} answer.
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import backend.FunctionsBackend;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call() {
        return call(null);
    }

    public Task<HttpsCallableResult> call(Object data) {
        final String body;
        try {
            body = new JSONObject().put("data", encode(data)).toString();
        } catch (JSONException | IllegalArgumentException e) {
            return Tasks.forException(new IllegalArgumentException("Object cannot be encoded in JSON: " + data, e));
        }
        return Tasks.call(FirebaseFunctions.EXECUTOR, () -> {
            // Runs the function in process through FunctionsBackend on this stub's executor,
            // whereas the SDK posts the body over HTTPS to the function's endpoint.
            JSONObject response = new JSONObject(FunctionsBackend.INSTANCE.handle(name, body));
            if (response.has("error")) {
                JSONObject error = response.getJSONObject("error");
                FirebaseFunctionsException.Code code;
                try {
                    code = FirebaseFunctionsException.Code.valueOf(error.optString("status", "INTERNAL"));
                } catch (IllegalArgumentException e) {
                    code = FirebaseFunctionsException.Code.INTERNAL;
                }
                throw new FirebaseFunctionsException(error.optString("message", code.name()), code,
                        error.has("details") ? decode(error.get("details")) : null);
            }
            // Only a "result" field is accepted here; the SDK reads a "data" field first and falls
            // back to "result".
            if (!response.has("result")) {
                throw new FirebaseFunctionsException("Response is missing data field.",
                        FirebaseFunctionsException.Code.INTERNAL, null);
            }
            return new HttpsCallableResult(decode(response.get("result")));
        });
    }

    static Object encode(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) return JSONObject.NULL;
        // A Long goes out as a plain JSON number, and decode never turns a value back into a Long;
        // the SDK wraps a Long in a typed object that carries its value as a string, and unwraps
        // it on the way back.
        if (value instanceof String || value instanceof Boolean || value instanceof Integer
                || value instanceof Long || value instanceof Double || value instanceof Float) {
            return value;
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Object keys must be strings.");
                }
                object.put((String) entry.getKey(), encode(entry.getValue()));
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) array.put(encode(item));
            return array;
        }
        if (value instanceof Object[]) {
            JSONArray array = new JSONArray();
            for (Object item : (Object[]) value) array.put(encode(item));
            return array;
        }
        if (value instanceof JSONObject) {
            JSONObject object = new JSONObject();
            JSONObject source = (JSONObject) value;
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.put(key, encode(source.get(key)));
            }
            return object;
        }
        if (value instanceof JSONArray) {
            JSONArray array = new JSONArray();
            JSONArray source = (JSONArray) value;
            for (int i = 0; i < source.length(); i++) array.put(encode(source.get(i)));
            return array;
        }
        throw new IllegalArgumentException("Object cannot be encoded in JSON: " + value);
    }

    static Object decode(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) list.add(decode(array.get(i)));
            return list;
        }
        return json;
    }
}
