/*
 * Stand-in for PersistentCookieJar's ClearableCookieJar (com.franmontiel:PersistentCookieJar),
 * written for this app because no served registry has the library.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

/** A cookie jar whose session cookies or all cookies can be dropped. */
public interface ClearableCookieJar extends CookieJar {

    /** Drops the cookies that live only in memory, keeping the persisted ones. */
    void clearSession();

    /** Drops every cookie, in memory and persisted. */
    void clear();
}
