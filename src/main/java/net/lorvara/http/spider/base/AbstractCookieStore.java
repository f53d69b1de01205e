package net.lorvara.http.spider.base;

import org.apache.hc.client5.http.cookie.CookieStore;

/**
 * Cookie持有者
 *
 */
public abstract class AbstractCookieStore implements CookieStore {

    /**
     * Declares no state of its own; subclasses supply every CookieStore method.
     */
    public AbstractCookieStore() {
        super();
    }
}
