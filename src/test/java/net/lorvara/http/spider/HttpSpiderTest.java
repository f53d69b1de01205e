/*
 * Tests the spider against a local HTTP server that records each request's X-Test header and
 * answers with the 6-byte UTF-8 body "页面". Each test builds a fresh Spring context by scanning the
 * spider package and registering one chosen bean. The rate limiter, file interceptor and proxy
 * producer are each supplied as a lambda or as this class. Everything observed is appended to one
 * list in call order, so each assertion checks both the values and their sequence.
 */
package net.lorvara.http.spider;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.util.*;
import net.lorvara.http.spider.base.*;
import net.lorvara.http.spider.interceptor.FileInterceptor;
import org.apache.hc.core5.http.HttpHost;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.http.HttpHeaders;

public class HttpSpiderTest implements AbstractProxyHostProducer {
    /**
     * Collects limiter hosts, headers seen by the server, page bodies and destroyed proxies, in
     * the order they happen.
     */
    List<Object> got = new ArrayList<>();
    HttpHeaders headers = new HttpHeaders();
    HttpHost site;
    /**
     * Only read when this instance is registered as the proxy producer.
     */
    Iterator<HttpHost> proxies;

    public HttpSpiderTest() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            got.add(exchange.getRequestHeaders().getFirst("X-Test"));
            exchange.sendResponseHeaders(200, 6);
            exchange.getResponseBody().write("页面".getBytes(UTF_8));
            exchange.close();
        });
        server.start();
        site = new HttpHost("127.0.0.1", server.getAddress().getPort());
        headers.set("X-Test", "yes");
    }

    public HttpHost producer() {
        return proxies.next();
    }

    public void destroy(HttpHost host) {
        got.add(host);
    }

    <T> HttpSpider spider(Class<T> type, T bean) {
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        context.registerBean(type, () -> bean);
        context.scan("net.lorvara.http.spider");
        context.refresh();
        return context.getBean(HttpSpider.class);
    }

    @Test
    public void htmlSendsHeadersAndLimitsByHost() throws Exception {
        // Expected order: the limiter records the host before sending, the server records the
        // header, and then the consumer receives the page.
        spider(AbstractRateLimiter.class, got::add).html(site.toURI(), headers, got::add);
        assertEquals(List.of(site, "yes", "页面"), got);
    }

    @Test
    public void downloadFileAsksTheInterceptor() throws Exception {
        // A null bean leaves the provider empty, so the default interceptor decides, and the test
        // expects it to allow 6 bytes.
        assertArrayEquals("页面".getBytes(UTF_8), spider(FileInterceptor.class, null).downloadFile(site.toURI(), headers).bytes());
        assertNull(spider(FileInterceptor.class, size -> size < 6).downloadFile(site.toURI(), headers));
    }

    @Test
    public void failedProxyIsDestroyedAndReplaced() throws Exception {
        // Port 0 cannot accept connections, so the first request through this proxy fails.
        HttpHost dead = new HttpHost("127.0.0.1", 0);
        proxies = List.of(dead, site).iterator();
        HttpSpider spider = spider(AbstractProxyHostProducer.class, this);
        // The first template uses the dead proxy and fails; this flags it invalid.
        assertThrows(Exception.class, () -> spider.html("http://site.invalid", headers, got::add));
        // On the next borrow the dead proxy is destroyed (recorded via destroy), and a new
        // template proxies through the local server, which answers for any host.
        spider.html("http://site.invalid", headers, got::add);
        assertEquals(List.of(dead, "yes", "页面"), got);
    }
}
