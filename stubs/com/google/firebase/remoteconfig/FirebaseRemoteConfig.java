/*
 * Stand-in for FirebaseRemoteConfig (firebase-config), written for this app because no served
 * registry has Firebase Remote Config. Keeps the defaults the app registers (a map or a
 * <defaultsMap> XML resource), fetches the parameter template from the backend stand-in
 * (backend.RemoteConfigBackend) no more often than the minimum fetch interval, and activates the
 * fetched values. Fetched and active values are kept in SharedPreferences, so they outlive the
 * process as the SDK's disk cache does. Tasks are play-services-tasks Tasks.
 */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import backend.RemoteConfigBackend;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final double DEFAULT_VALUE_FOR_DOUBLE = 0D;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static final Map<String, FirebaseRemoteConfig> INSTANCES = new HashMap<>();
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });

    private static final String KEY_FETCHED = "fetched";
    private static final String KEY_FETCH_TIME = "fetchTimeMs";
    private static final String KEY_ACTIVE = "active";
    private static final String KEY_ACTIVE_FETCH_TIME = "activeFetchTimeMs";

    private final Context context;
    private final SharedPreferences storage;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> active;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context, String appName) {
        this.context = context;
        this.storage = context.getSharedPreferences("frc_" + appName + "_stand_in", Context.MODE_PRIVATE);
        this.active = decode(storage.getString(KEY_ACTIVE, null));
    }

    public static FirebaseRemoteConfig getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseRemoteConfig getInstance(FirebaseApp app) {
        FirebaseRemoteConfig instance = INSTANCES.get(app.getName());
        // A FirebaseApp made anew (a new Application in a test) gets a new instance.
        if (instance == null || instance.context != app.getApplicationContext()) {
            instance = new FirebaseRemoteConfig(app.getApplicationContext(), app.getName());
            INSTANCES.put(app.getName(), instance);
        }
        return instance;
    }

    /**
     * The settings live only in this object, so a new process or a new instance starts again from
     * the default interval; the SDK also keeps them on disk.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        synchronized (this) {
            this.settings = settings;
        }
        return Tasks.forResult(null);
    }

    /** Sets the defaults from an XML resource: {@code <defaultsMap><entry><key/><value/></entry>...}. */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) key = parser.getText();
                    else if ("value".equals(tag)) value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    // An entry without a value is left out, as the SDK does.
                    if ("entry".equals(parser.getName()) && key != null && value != null) {
                        parsed.put(key, value);
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // A read or parse failure fails the task here, whereas the SDK logs the failure and
            // still sets the entries it parsed before it.
            return Tasks.forException(e);
        }
        synchronized (this) {
            // Defaults are held only in memory and have to be set again in each process; the SDK
            // also writes them to its disk cache.
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        synchronized (this) {
            defaults.clear();
            for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
                Object value = entry.getValue();
                defaults.put(entry.getKey(), value instanceof byte[] ? new String((byte[]) value) : String.valueOf(value));
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch() {
        long interval;
        synchronized (this) {
            interval = settings.getMinimumFetchIntervalInSeconds();
        }
        return fetch(interval);
    }

    /**
     * Fetches the template unless the last fetch is younger than the given interval, in which case
     * the fetched values stay as they are. Either way the task succeeds unless the backend fails.
     */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.call(NETWORK, () -> {
            long now = System.currentTimeMillis();
            long lastFetch = storage.getLong(KEY_FETCH_TIME, 0L);
            if (lastFetch > 0 && now - lastFetch < minimumFetchIntervalInSeconds * 1000L) {
                return null;
            }
            Map<String, String> template = RemoteConfigBackend.INSTANCE.fetchTemplate();
            storage.edit()
                    .putString(KEY_FETCHED, new JSONObject(template).toString())
                    .putLong(KEY_FETCH_TIME, now)
                    .commit();
            return null;
        });
    }

    /** Makes the last fetched values active; the result says whether there was anything new to activate. */
    public Task<Boolean> activate() {
        synchronized (this) {
            long fetchTime = storage.getLong(KEY_FETCH_TIME, 0L);
            if (fetchTime == 0L || fetchTime <= storage.getLong(KEY_ACTIVE_FETCH_TIME, 0L)) {
                return Tasks.forResult(false);
            }
            String fetched = storage.getString(KEY_FETCHED, null);
            active = decode(fetched);
            storage.edit()
                    .putString(KEY_ACTIVE, fetched)
                    .putLong(KEY_ACTIVE_FETCH_TIME, fetchTime)
                    .commit();
            return Tasks.forResult(true);
        }
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    /**
     * An active value that does not parse gives the type's static default here, without trying the
     * registered default; the SDK falls back from an unparseable active value to the default value
     * and only then to the static one. getLong and getDouble behave the same way.
     */
    public boolean getBoolean(String key) {
        FirebaseRemoteConfigValue value = getValue(key);
        try {
            return value.asBoolean();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
    }

    public long getLong(String key) {
        try {
            return getValue(key).asLong();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_LONG;
        }
    }

    public double getDouble(String key) {
        try {
            return getValue(key).asDouble();
        } catch (IllegalArgumentException e) {
            return DEFAULT_VALUE_FOR_DOUBLE;
        }
    }

    /** The active value, else the default, else the static value (empty). */
    public synchronized FirebaseRemoteConfigValue getValue(String key) {
        if (active.containsKey(key)) return new Value(active.get(key), VALUE_SOURCE_REMOTE);
        if (defaults.containsKey(key)) return new Value(defaults.get(key), VALUE_SOURCE_DEFAULT);
        return new Value(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC);
    }

    private static Map<String, String> decode(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) return map;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            // a damaged store counts as empty
            map.clear();
        }
        return map;
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;
        private final int source;

        Value(String value, int source) {
            this.value = value;
            this.source = source;
        }

        @Override
        public long asLong() {
            if (source == VALUE_SOURCE_STATIC) return DEFAULT_VALUE_FOR_LONG;
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a long.", e);
            }
        }

        @Override
        public double asDouble() {
            if (source == VALUE_SOURCE_STATIC) return DEFAULT_VALUE_FOR_DOUBLE;
            try {
                return Double.parseDouble(value.trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("[Value: " + value + "] cannot be converted to a double.", e);
            }
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public boolean asBoolean() {
            if (source == VALUE_SOURCE_STATIC) return DEFAULT_VALUE_FOR_BOOLEAN;
            if (TRUE_REGEX.matcher(value).matches()) return true;
            if (FALSE_REGEX.matcher(value).matches()) return false;
            throw new IllegalArgumentException("[Value: " + value + "] cannot be interpreted as a boolean.");
        }

        @Override
        public int getSource() {
            return source;
        }
    }
}
