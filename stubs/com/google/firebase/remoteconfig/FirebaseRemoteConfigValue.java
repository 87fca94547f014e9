/*
 * Stand-in for FirebaseRemoteConfigValue (firebase-config), written for this app because no served
 * registry has Firebase Remote Config.
 */
package com.google.firebase.remoteconfig;

/** One parameter's value with typed views of it, and where it came from (VALUE_SOURCE_*). */
public interface FirebaseRemoteConfigValue {

    long asLong() throws IllegalArgumentException;

    double asDouble() throws IllegalArgumentException;

    String asString();

    boolean asBoolean() throws IllegalArgumentException;

    int getSource();
}
