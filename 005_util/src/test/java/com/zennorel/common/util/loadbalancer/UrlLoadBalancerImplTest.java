/*
 * Tests UrlLoadBalancerImpl against two local HTTP servers. A URI with comma-separated hosts
 * becomes one URL per host sharing the path and query. connect opens a stream from one of them and
 * skips a host that no longer answers.
 */
package com.zennorel.common.util.loadbalancer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class UrlLoadBalancerImplTest {

    /**
     * Port 0 lets the system pick a free port, and each response echoes the server's label and the
     * request query, showing which host answered and that the query was kept.
     */
    private static HttpServer start(String answer) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/x", exchange -> {
            byte[] body = (answer + " " + exchange.getRequestURI().getQuery()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static String read(UrlLoadBalancer balancer) throws IOException {
        try (InputStream in = balancer.connect()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void turnsBetweenHostsAndFallsOver() throws IOException {
        HttpServer one = start("one");
        HttpServer two = start("two");
        UrlLoadBalancer balancer = new UrlLoadBalancerImpl(URI.create("http://localhost:" + one.getAddress().getPort()
                + ",localhost:" + two.getAddress().getPort() + "/x?q=1"));

        // The two reads reach both servers in either order, so they are compared as a set.
        assertEquals(Set.of("one q=1", "two q=1"), new HashSet<>(List.of(read(balancer), read(balancer))));

        one.stop(0);
        // With one stopped, every read falls over to two.
        assertEquals("two q=1", read(balancer));
        assertEquals("two q=1", read(balancer));

        two.stop(0);
        // With no server answering, connect throws IOException.
        assertThrows(IOException.class, balancer::connect);
    }

    @Test
    void aHostWithoutAPortGetsTheDefaultAndAFragmentIsRefused() {
        Set<String> urls = new UrlLoadBalancerImpl(URI.create("http://localhost:8081,localhost/x?q=1")).getUrls().stream()
                .map(URL::toString).collect(Collectors.toSet());

        // A host given without a port yields a URL with no port, which means the scheme's default.
        assertEquals(Set.of("http://localhost:8081/x?q=1", "http://localhost/x?q=1"), urls);
        // A URI with a fragment is refused when the balancer is built.
        assertThrows(UnsupportedOperationException.class, () -> new UrlLoadBalancerImpl(URI.create("http://localhost:8081/x#part")));
    }
}
