/*
 * Keeps cookies in a process-local map that is lost when the object is dropped. Responses write
 * cookies in and requests read matching ones out, and both paths, plus clearAll, lock the same
 * instance. Each cookie is filed under a key built from its name, domain, path, secure and
 * hostOnly flags, so a newer cookie with the same key replaces the older one. Expired cookies are
 * not removed when saved; they are pruned only during a later load.
 */
package com.bilibili.lib.okhttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class InMemoryCookieJar implements CookieJar {

    /**
     * http cookie仓库
     */
    private HashMap<CookieKey, Cookie> cookieStore = new HashMap<>();

    /**
     * 收到响应后，回调该方法，根据响应头更新本地cookie仓库
     */
    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The url argument is not used; the cookie's own domain and path decide where it goes. A
        // cookie already expired on arrival is still stored until the next load prunes it.
        for (Cookie cookie : cookies) {
            CookieKey key = new CookieKey(cookie);
            cookieStore.put(key, cookie);
        }
    }

    /**
     * 发送请求前，根据目标url读取本地cookie仓库，设置到请求头中
     *
     * @param url 请求目标url
     * @return 请求目标url对于的cookie
     */
    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> matched = new ArrayList<>();
        // The explicit iterator lets expired entries be removed during the scan without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<CookieKey, Cookie>> iterator = cookieStore.entrySet().iterator(); iterator.hasNext(); ) {
            Cookie cookie = iterator.next().getValue();
            // 剔除已经过期的cookie
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                matched.add(cookie);
            }
        }
        return matched;
    }

    public synchronized void clearAll() {
        cookieStore.clear();
    }

    /**
     * Wraps a cookie so that map identity ignores value and expiry; two cookies differing only in
     * those count as the same entry.
     */
    private static class CookieKey {
        private Cookie cookie;

        CookieKey(Cookie cookie) {
            this.cookie = cookie;
        }

        @Override
        public boolean equals(Object o) {
            // Also returns false for null, since instanceof is false for it.
            if (!(o instanceof CookieKey)) {
                return false;
            }
            CookieKey that = (CookieKey) o;
            return that.cookie.name().equals(cookie.name())
                    && that.cookie.domain().equals(cookie.domain())
                    && that.cookie.path().equals(cookie.path())
                    && that.cookie.secure() == cookie.secure()
                    && that.cookie.hostOnly() == cookie.hostOnly();
        }

        @Override
        public int hashCode() {
            int hash = 17;
            hash = 31 * hash + cookie.name().hashCode();
            hash = 31 * hash + cookie.domain().hashCode();
            hash = 31 * hash + cookie.path().hashCode();
            // Uses the same five fields as equals, so equal keys always hash alike; for example,
            // two cookies that differ only in value produce the same hash.
            hash = 31 * hash + (cookie.secure() ? 0 : 1);
            hash = 31 * hash + (cookie.hostOnly() ? 0 : 1);
            return hash;
        }
    }
}
