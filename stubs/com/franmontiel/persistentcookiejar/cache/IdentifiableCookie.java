/*
 * Stand-in for PersistentCookieJar's IdentifiableCookie (com.franmontiel:PersistentCookieJar),
 * written for this app because no served registry has the library.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import okhttp3.Cookie;

/**
 * Wraps a cookie so that two cookies with the same name, domain, path, secure and host-only flags
 * are equal (RFC 6265: a newer one replaces the older one), whatever their values.
 */
class IdentifiableCookie {

    private final Cookie cookie;

    IdentifiableCookie(Cookie cookie) {
        this.cookie = cookie;
    }

    static List<IdentifiableCookie> decorateAll(Collection<Cookie> cookies) {
        List<IdentifiableCookie> list = new ArrayList<>(cookies.size());
        for (Cookie cookie : cookies) list.add(new IdentifiableCookie(cookie));
        return list;
    }

    Cookie getCookie() {
        return cookie;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof IdentifiableCookie)) return false;
        Cookie that = ((IdentifiableCookie) other).cookie;
        return that.name().equals(cookie.name())
                && that.domain().equals(cookie.domain())
                && that.path().equals(cookie.path())
                && that.secure() == cookie.secure()
                && that.hostOnly() == cookie.hostOnly();
    }

    @Override
    public int hashCode() {
        return Objects.hash(cookie.name(), cookie.domain(), cookie.path(), cookie.secure(), cookie.hostOnly());
    }
}
