package net.lorvara.http.spider.base;

import org.apache.hc.core5.http.HttpHost;

/**
 * 抽象代理生产者。
 */
public interface AbstractProxyHostProducer {


    /**
     * 获取可用host
     * @return
     */
    HttpHost producer();


    /**
     * 将host丢进去销毁
     * @param host
     */
    void destroy(HttpHost host);
}
