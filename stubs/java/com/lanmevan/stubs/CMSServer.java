/*
 * Stand-in (stubs/) for the CMS server and the IP-country service: one small HTTP server on
 * 127.0.0.1:80. The library names the hosts cms.sampleco.example and ip-api.com; the JVM option
 * -Djdk.net.hosts.file=stubs/hosts points both here.
 */
package com.lanmevan.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves its data folder. A request whose query names an app ("identity=…") is a CMS script: it is
 * answered with the app's document, data/&lt;identity&gt;/&lt;script&gt;.xml, or the gzip-compressed
 * &lt;script&gt;.xml.gz sent with "Content-Encoding: gzip"; an app with no document gets 404.
 * "/xml/" answers the country code it is set to (loopback has none). Any other path is a file of
 * the data folder (creatives, tracking pixels), sent with its Content-Type and Content-Length.
 */
public class CMSServer {
    private final File data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile String countryCode;
    private HttpServer server;

    public CMSServer(File data) {
        this.data = data;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The country the IP-country service answers; null answers as for a loopback address. */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /** Every request received, as path and query. */
    public List<String> requests() {
        return requests;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(query == null ? path : path + "?" + query);
        String identity = parameter(query, "identity");
        if (path.equals("/xml/")) {
            String body = countryCode == null
                    ? "<query><status>fail</status><message>reserved range</message></query>"
                    : "<query><status>success</status><countryCode>" + countryCode + "</countryCode></query>";
            send(exchange, 200, "text/xml; charset=utf-8", null, body.getBytes(StandardCharsets.UTF_8));
        } else if (identity != null) {
            String script = path.substring(path.lastIndexOf('/') + 1);
            File plain = new File(data, identity + File.separator + script + ".xml");
            File gzip = new File(data, identity + File.separator + script + ".xml.gz");
            if (gzip.isFile()) {
                send(exchange, 200, "text/xml; charset=utf-8", "gzip", Files.readAllBytes(gzip.toPath()));
            } else if (plain.isFile()) {
                send(exchange, 200, "text/xml; charset=utf-8", null, Files.readAllBytes(plain.toPath()));
            } else {
                send(exchange, 404, "text/plain", null, "unknown app".getBytes(StandardCharsets.UTF_8));
            }
        } else {
            File file = new File(data, path);
            if (file.isFile() && file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                send(exchange, 200, contentType(file.getName()), null, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", null, "not found".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static String parameter(String query, String name) {
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (lower.endsWith(".gif")) {
            return "image/gif";
        } else if (lower.endsWith(".xml")) {
            return "text/xml";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int status, String type, String encoding, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (encoding != null) {
            exchange.getResponseHeaders().set("Content-Encoding", encoding);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
