/*
 * Stand-in for PersistentCookieJar's CookiePersistor (com.franmontiel:PersistentCookieJar), written
 * for this app because no served registry has the library.
 */
package com.franmontiel.persistentcookiejar.persistence;

import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

/** Keeps cookies across runs. */
public interface CookiePersistor {

    List<Cookie> loadAll();

    /** Stores the cookies, replacing stored cookies of the same identity. */
    void saveAll(Collection<Cookie> cookies);

    void removeAll(Collection<Cookie> cookies);

    void clear();
}
