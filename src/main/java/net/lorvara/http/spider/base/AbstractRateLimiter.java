package net.lorvara.http.spider.base;

import org.apache.hc.core5.http.HttpHost;

/**
 * 频率控制器
 */
public interface AbstractRateLimiter {

    /**
     * 进行频率控制
     * @param httpHost
     */
    void doLimiter(HttpHost httpHost);
}
