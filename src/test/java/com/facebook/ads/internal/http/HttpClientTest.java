/*
 * Drives the ads HTTP client end to end against a JDK HttpServer on a free loopback port. Each
 * test posts through a new AsyncHttpClient. The server's handlers record every exchange in
 * received, and the shared handler pushes every outcome into outcomes, so the test thread polls
 * both queues with timeouts instead of sleeping. The /slow context blocks on the release latch,
 * which lets the cancellation test keep a request in flight. stopServer opens that latch before
 * stopping, so no handler thread stays parked. The last test changes SDK_INT to check both ways
 * https can be registered.
 */
package com.facebook.ads.internal.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import com.facebook.ads.internal.AdEnvironment;
import com.facebook.ads.internal.util.TlsSocketFactory;
import com.facebook.ads.internal.util.UserAgent;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/** The shared HTTP client against a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    /**
     * The same application builds the client and the expected User-Agent, so both read the same
     * package name and AppInfo values.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are blocking queues because server threads and pool threads add to them while the test
     * thread polls.
     */
    private final BlockingQueue<HttpExchange> received = new LinkedBlockingQueue<HttpExchange>();
    private final BlockingQueue<Object> outcomes = new LinkedBlockingQueue<Object>();
    /**
     * The latch starts at one and is counted down either by the cancellation test or by
     * stopServer; a second countDown has no effect.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String url;

    /** Hands each outcome to the queue: "status body", or the failure. */
    private final ResponseHandler handler = new ResponseHandler() {
        public void onSuccess(int statusCode, String body) {
            // For example, status 200 with body "echo " is queued as "200 echo ", which is the
            // string the cancellation test expects.
            outcomes.add(statusCode + " " + body);
        }

        public void onFailure(Throwable error) {
            // The Throwable itself is queued, so a test can check its type.
            outcomes.add(error);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plain", exchange -> answer(exchange, false));
        server.createContext("/gzip", exchange -> answer(exchange, true));
        server.createContext("/slow", exchange -> {
            // The exchange is recorded before the handler waits, so the test learns that the
            // request arrived while its answer is still held back.
            received.add(exchange);
            try {
                // The timed wait means the handler answers after ten seconds even if nothing
                // counts down; whether it timed out is ignored.
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            reply(exchange, "late".getBytes(StandardCharsets.UTF_8));
        });
        // With a cached pool, a /slow handler parked on the latch does not stop /plain from
        // answering, which the cancellation test needs for its second post.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        // The URL is built from the port that was actually bound.
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Counting down first lets a parked /slow handler finish; stop(0) then closes the server
        // without waiting for exchanges.
        release.countDown();
        server.stop(0);
    }

    /** Echoes the request body, gzipped when asked. */
    private void answer(HttpExchange exchange, boolean gzip) throws java.io.IOException {
        received.add(exchange);
        // For example, the body "quote=Well+begun&n=1" comes back as "echo quote=Well+begun&n=1",
        // and an empty body as "echo ".
        byte[] body = ("echo " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getBytes(StandardCharsets.UTF_8);
        if (gzip) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the GZIP stream writes its trailer, so the bytes are only complete after
            // this block.
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            // The header has to be added before sendResponseHeaders, because the headers are sent
            // then.
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
        }
        reply(exchange, body);
    }

    private static void reply(HttpExchange exchange, byte[] body) throws java.io.IOException {
        // Every body here is non-empty, so the length is exact; HttpServer would take 0 to mean a
        // chunked reply.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Test
    public void formPostCarriesTheParamsAndTheClientsHeaders() throws Exception {
        // Parameters are form-encoded in the order they were put, with the space written as '+'.
        new AsyncHttpClient(app, AdEnvironment.PRODUCTION)
                .post(url + "/plain", new RequestParams().put("quote", "Well begun").put("n", "1"), handler);

        // The outcome is awaited first, so the exchange is already queued and an untimed poll
        // finds it.
        assertEquals("200 echo quote=Well+begun&n=1", outcomes.poll(10, TimeUnit.SECONDS));
        HttpExchange request = received.poll();
        assertEquals("POST", request.getRequestMethod());
        assertEquals("gzip", request.getRequestHeaders().getFirst("Accept-Encoding"));
        // The expected agent is the platform prefix, then the SDK token, then the bundle, version
        // name, build and default locale that the test application reports.
        assertEquals(UserAgent.prefix(app, AdEnvironment.PRODUCTION) + " FacebookADsSDK/4.1.2 (AB/"
                + app.getPackageName() + ";AV/1.0;BV/1;LC/" + Locale.getDefault() + ")",
                request.getRequestHeaders().getFirst("User-Agent"));
    }

    @Test
    public void entityPostKeepsItsContentTypeAndGetsTheAnswerGunzipped() throws Exception {
        // The entity comes with an explicit content type, and the server zips its echo.
        new AsyncHttpClient(app, AdEnvironment.PRODUCTION)
                .post(url + "/gzip", new StringEntity("{\"n\":1}", "UTF-8"), "application/json", handler);

        // The handler gets plain text, so the gzipped answer was decoded before it reached
        // onSuccess.
        assertEquals("200 echo {\"n\":1}", outcomes.poll(10, TimeUnit.SECONDS));
        assertEquals("application/json", received.poll().getRequestHeaders().getFirst("Content-Type"));
    }

    @Test
    public void aFailedRequestReachesTheHandlerAsAnError() throws Exception {
        // Nothing listens on port 9.
        new AsyncHttpClient(app, AdEnvironment.PRODUCTION).post("http://127.0.0.1:9/", new RequestParams(), handler);

        // A refused connection surfaces as an IOException. The longer timeout allows for the
        // client's connect attempts.
        assertTrue(outcomes.poll(20, TimeUnit.SECONDS) instanceof java.io.IOException);
    }

    @Test
    public void cancellingDropsTheContextsPendingRequests() throws Exception {
        AsyncHttpClient client = new AsyncHttpClient(app, AdEnvironment.PRODUCTION);
        client.post(url + "/slow", new RequestParams(), handler);
        // The test waits until the server holds the request, so the cancellation hits a request
        // that is in flight and not one that is still queued.
        assertNotNull(received.poll(10, TimeUnit.SECONDS));

        client.cancelRequests(true);
        // The held answer is released only after the cancellation, and it must not reach the
        // handler within two seconds.
        release.countDown();
        assertEquals(null, outcomes.poll(2, TimeUnit.SECONDS));
        // The same client still serves new requests afterwards; empty params give an empty body,
        // hence "200 echo ".
        client.post(url + "/plain", new RequestParams(), handler);
        assertEquals("200 echo ", outcomes.poll(10, TimeUnit.SECONDS));
    }

    private Scheme httpsOfANewClient() {
        AsyncHttpClient client = new AsyncHttpClient(app, AdEnvironment.PRODUCTION);
        // The private httpClient field is read by reflection to reach the scheme registry that the
        // constructor filled.
        return ((DefaultHttpClient) ReflectionHelpers.getField(client, "httpClient"))
                .getConnectionManager().getSchemeRegistry().getScheme("https");
    }

    @Test
    public void httpsIsRegisteredOn443ThroughEitherFactory() {
        Scheme https = httpsOfANewClient();
        assertEquals(443, https.getDefaultPort());
        assertTrue(https.getSocketFactory() instanceof TlsSocketFactory);

        // SDK 8 is below the API 9 threshold in HttpsSupport, so the next client keeps the default
        // https socket factory on port 443.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
        https = httpsOfANewClient();
        assertEquals(443, https.getDefaultPort());
        assertFalse(https.getSocketFactory() instanceof TlsSocketFactory);
    }
}
