/*
 * Fetches URLs over HTTP GET through a pool of RestTemplate objects, returning either the page as
 * text or the body as a file. Both public methods go through get, which borrows a template,
 * applies the optional per-host rate limiter, sends the caller's headers and returns the template
 * to the pool afterwards. A connection failure flags the template invalid before it goes back.
 */
package net.lorvara.http.spider;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.lorvara.http.spider.base.AbstractRateLimiter;
import net.lorvara.http.spider.file.FileInfo;
import net.lorvara.http.spider.interceptor.*;
import net.lorvara.http.spider.proxy.*;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.hc.core5.http.HttpHost;
import org.springframework.beans.factory.*;
import org.springframework.http.*;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.stereotype.Component;
import org.springframework.web.client.*;

/**
 * 爬虫默认实现，请求经池中的RestTemplate
 */
@Component
public class DefaultHttpSpider implements HttpSpider {
    private final GenericObjectPool<ProxyRestTemplateObject> pool;
    private final FileInterceptor fileInterceptor;
    private final ObjectProvider<AbstractRateLimiter> rateLimiter;

    public DefaultHttpSpider(BeanFactory beanFactory, ObjectProvider<FileInterceptor> fileInterceptors, ObjectProvider<AbstractRateLimiter> rateLimiter) {
        pool = new GenericObjectPool<>(new ProxyRestTemplateFactory(beanFactory));
        // The pool checks each template through its factory before lending it; the test expects a
        // template flagged after a failed proxy to be destroyed and replaced on the next borrow.
        pool.setTestOnBorrow(true);
        // Without a FileInterceptor bean, a DefaultFileInterceptor is used.
        fileInterceptor = fileInterceptors.getIfAvailable(DefaultFileInterceptor::new);
        this.rateLimiter = rateLimiter;
    }

    @Override
    public FileInfo downloadFile(String url, HttpHeaders headers) throws Exception {
        // The Content-Length header decides the download; a rejected size returns null without
        // reading the body, e.g. a limit of size < 6 turns down a 6-byte body.
        return get(url, headers, response -> fileInterceptor.allowDownload(response.getHeaders().getContentLength())
                ? new FileInfo(response.getHeaders().getFirst(HttpHeaders.CONTENT_TYPE), response.getBody().readAllBytes()) : null);
    }

    @Override
    public void html(String url, HttpHeaders headers, Consumer<String> consumer) throws Exception {
        // The converter decodes with the response's declared charset, falling back to UTF-8.
        consumer.accept(get(url, headers, response -> new StringHttpMessageConverter(StandardCharsets.UTF_8).read(String.class, response)));
    }

    private <T> T get(String url, HttpHeaders headers, ResponseExtractor<T> extractor) throws Exception {
        ProxyRestTemplateObject object = pool.borrowObject();
        try {
            URI uri = URI.create(url);
            // Runs before the request, keyed by scheme, host and port; skipped when no limiter
            // bean exists.
            rateLimiter.ifAvailable(limiter -> limiter.doLimiter(HttpHost.create(uri)));
            return object.execute(uri, HttpMethod.GET, request -> request.getHeaders().addAll(headers), extractor);
        } catch (ResourceAccessException e) {
            object.setValidate(false);
            throw e;
        } finally {
            // Runs on success and failure alike, so a flagged template still reaches the pool to
            // be checked on borrow.
            pool.returnObject(object);
        }
    }
}
