/*
 * Base for the library's Robolectric tests. Before each test it starts an HTTP server on the
 * loopback address at a port the system picks, and points ApplicationBase.baseUrl at it. It also
 * resets the session-expiry state and RequestUtil's failed and reload lists. After each test it
 * cancels queued requests, releases every gate and stops the server. Tests script the server
 * through replies and gates and read what it received from seen and bodies. The static helpers run
 * Robolectric's main looper.
 */
package vn.com.mimenix.projectbase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * An HTTP server on localhost for each test, the library's base URL. A path replies with its entry
 * in replies, {status, body, header name, value...}, else 200 {"error":0}, once its gate opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LibTestBase {
    protected HttpServer server;
    /**
     * Keyed by request path without its leading slash and without the query, so "/news?q=1" looks
     * up "news".
     */
    protected final Map<String, String[]> replies = new ConcurrentHashMap<>();
    /**
     * A latch per path; the handler waits on it for up to 5 seconds before replying, then replies
     * whether or not the latch opened.
     */
    protected final Map<String, CountDownLatch> gates = new ConcurrentHashMap<>();
    /** Requests received, in order, and their bodies. */
    protected final List<HttpExchange> seen = Collections.synchronizedList(new ArrayList<HttpExchange>());
    /**
     * Request bodies, keyed by their exchange; an empty body is stored as "".
     */
    protected final Map<HttpExchange, String> bodies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().substring(1);
            // The "\A" delimiter makes the whole stream one token; an empty stream has no token,
            // hence the hasNext check.
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            // The body is stored before the exchange joins seen, so a test that finds the exchange
            // in seen also finds its body.
            bodies.put(exchange, body.hasNext() ? body.next() : "");
            seen.add(exchange);
            try {
                CountDownLatch gate = gates.get(path);
                if (gate != null)
                    gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the reply is still sent.
                Thread.currentThread().interrupt();
            }
            String[] reply = replies.getOrDefault(path, new String[]{"200", "{\"error\":0}"});
            // Header name and value pairs start at index 2; a trailing name without a value is
            // skipped. Example: {"200", "{}", "Set-Cookie", "sid=42"} adds exactly one header.
            for (int i = 2; i + 1 < reply.length; i += 2)
                exchange.getResponseHeaders().add(reply[i], reply[i + 1]);
            byte[] bytes = reply[1].getBytes(StandardCharsets.UTF_8);
            // The status is parsed from the first entry, and the length tells the client exactly
            // how many body bytes follow.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // The trailing slash lets request names be appended straight to the base URL.
        ApplicationBase.baseUrl = "http://localhost:" + server.getAddress().getPort() + "/";
        // These values live in classes and a singleton outside the test instance, so they are
        // reset to keep one test's expiry or failures from leaking into the next.
        VegaRequest.onSessionTimeout = null;
        VegaRequest.isAlreadyHandleSessionExpired = false;
        VegaRequestV1.isAlreadyHandleSessionExpired = false;
        RequestUtil.getInstant().listRequestFail.clear();
        RequestUtil.getInstant().listRequestNeedReload.clear();
    }

    @After
    public void stopServer() {
        // Requests are cancelled and gates opened before stopping, so handler threads blocked in
        // await are released; stop(0) does not wait for exchanges in progress.
        RequestUtil.getInstant().cancelAllRequest();
        for (CountDownLatch gate : gates.values())
            gate.countDown();
        server.stop(0);
    }

    /**
     * Runs the main looper until the condition holds; replies arrive on other threads.
     */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A 10-second deadline. The condition is checked at least once, with 20 ms pauses between
        // rounds so replies from other threads can arrive; an AssertionError is thrown on timeout.
        long end = System.currentTimeMillis() + 10000;
        do {
            idle();
            if (condition.call())
                return;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    protected static void idle() {
        // Runs every task that is due on the main looper now, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        // The looper is idled after the click so work posted by the click handler has run before
        // the test asserts.
        view.performClick();
        idle();
    }

    /**
     * Lets animations such as the drawer's slide end: they advance only when the views are drawn.
     */
    protected static void settle(Activity activity) {
        // Ten rounds of 100 ms advance the looper clock by one second in all, drawing the decor
        // view onto a 320×480 bitmap each round.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(canvas);
        }
        idle();
    }
}
