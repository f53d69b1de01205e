/*
 * A RestTemplate that sends its requests through a proxy, when a producer bean supplies one, and
 * otherwise connects directly. Being prototype-scoped, each new instance asks the producer for its
 * own proxy host. When the object is disposed, that host goes back to the producer and the HTTP
 * client is closed. A validity flag lets callers mark the object unusable.
 */
package net.lorvara.http.spider.proxy;

import net.lorvara.http.spider.base.AbstractCookieStore;
import net.lorvara.http.spider.base.AbstractProxyHostProducer;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHost;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Scope;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * 池中的RestTemplate，有代理生产者时走代理
 */
@Component("spiderProxyRestTemplateObject")
@Scope("prototype")
public class ProxyRestTemplateObject extends RestTemplate implements DisposableBean {
    private final AbstractProxyHostProducer producer;
    private final HttpHost host;
    private final long createTime = System.currentTimeMillis();
    /**
     * Starts true; DefaultHttpSpider clears it after a connection failure.
     */
    private boolean validate = true;

    public ProxyRestTemplateObject(ObjectProvider<AbstractProxyHostProducer> producers, ObjectProvider<AbstractCookieStore> cookieStores) {
        producer = producers.getIfAvailable();
        // host stays null without a producer; setProxy(null) then means a direct connection.
        host = producer == null ? null : producer.producer();
        setRequestFactory(new HttpComponentsClientHttpRequestFactory(
                HttpClients.custom().setProxy(host).setDefaultCookieStore(cookieStores.getIfAvailable()).build()));
    }

    public boolean isProxy() {
        return host != null;
    }

    public boolean validate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Override
    public void destroy() throws Exception {
        // Only an object that took a host from the producer hands it back.
        if (isProxy()) {
            producer.destroy(host);
        }
        ((DisposableBean) getRequestFactory()).destroy();
    }
}
