/*
 * Stand-in for PersistentCookieJar's CookieCache (com.franmontiel:PersistentCookieJar), written for
 * this app because no served registry has the library.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.Collection;

import okhttp3.Cookie;

/** The in-memory cookies of a jar; adding a cookie replaces one with the same identity. */
public interface CookieCache extends Iterable<Cookie> {

    void addAll(Collection<Cookie> cookies);

    void clear();
}
