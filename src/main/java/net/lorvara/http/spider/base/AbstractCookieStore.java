package net.lorvara.http.spider.base;

import org.apache.hc.client5.http.cookie.CookieStore;

/**
 * Cookie持有者
 *
 */
public abstract class AbstractCookieStore implements CookieStore {
}
