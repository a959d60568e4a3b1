/*
 * Sends VegaRequestV1 and VegaRequest through RequestUtil to the local server. It checks how each
 * encodes parameters, reads the JSON reply into VegaJson and keeps the session cookie. It also
 * checks how each maps fake success codes, records network failures and handles session expiry.
 * Both listeners of every request append to got, so got holds VegaJson replies and VolleyErrors in
 * delivery order. The server's seen and bodies show what was actually sent.
 */
package vn.com.mimenix.projectbase.network;

import static com.android.volley.Request.Method.GET;
import static com.android.volley.Request.Method.POST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.LibTestBase;
import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.example.ExampleActivity;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * VegaRequestV1 and VegaRequest against the local server, sent as callers do.
 */
public class VegaRequestTest extends LibTestBase {
    /**
     * Every success or error listener appends here, so a request that delivers nothing leaves the
     * list unchanged.
     */
    private final List<Object> got = Collections.synchronizedList(new ArrayList<>());

    /**
     * The two builders pass the same fixed "data" and false arguments, so tests vary only the
     * method, name and parameters.
     */
    private VegaRequestV1 v1(int method, String name, Map<String, String> para) {
        return new VegaRequestV1(method, name, "data", para, false, got::add, got::add);
    }

    private VegaRequest v0(int method, String name, Map<String, String> para) {
        return new VegaRequest(method, name, "data", para, false, got::add, got::add);
    }

    private void send(Request<?>... requests) throws Exception {
        // The target count is fixed before the requests are queued. Example: with 2 results
        // already in got, sending 3 requests waits until there are 5.
        int expected = got.size() + requests.length;
        for (Request<?> request : requests)
            RequestUtil.getInstant().addRequest(request);
        idleUntil(() -> got.size() == expected);
    }

    private String reply(int i) {
        VegaJson json = (VegaJson) got.get(i);
        // Joins error, message, data and count with spaces; a missing message or data prints as
        // "null".
        return json.error + " " + json.message + " " + json.data + " " + json.count;
    }

    private String sent(int i) {
        // GET requests have an empty body, so their string ends in a space.
        return seen.get(i).getRequestMethod() + " " + seen.get(i).getRequestURI() + " " + bodies.get(seen.get(i));
    }

    @Test
    public void getAndPostReadTheConfiguredEnvelope() throws Exception {
        // The reply starts with a byte-order mark and uses code, error_message and total; V1 reads
        // it as error 0, message "fine" and count 12, parsing the string "12" as a number.
        replies.put("news", new String[]{"200", "\uFEFF{\"code\":0,\"error_message\":\"fine\",\"data\":[1,2],\"total\":\"12\"}"});
        replies.put("save", new String[]{"200", "{\"error\":7,\"message\":\"bad\",\"total\":3}"});
        // V0 reads error and data; with no message or total the message is null and the count 0.
        replies.put("list", new String[]{"200", "{\"error\":0,\"data\":{\"a\":1}}"});
        Map<String, String> para = new LinkedHashMap<>();
        para.put("q", "a b");
        para.put("p", "1");
        send(v1(GET, "news", para), v1(POST, "save", para),
                v0(GET, "list", para), v0(POST, "save", para));

        assertEquals("0 fine [1,2] 12", reply(0));
        assertEquals("7 bad null 3", reply(1));
        assertEquals("0 null {\"a\":1} 0", reply(2));
        assertEquals("7 bad null 3", reply(3));
        // GET puts the parameters in the query string in insertion order, with a space encoded as
        // "+".
        assertEquals("GET /news?q=a+b&p=1 ", sent(0));
        // POST puts them in the body, where every pair ends in "&".
        assertEquals("POST /save q=a+b&p=1&", sent(1));
        assertEquals("GET /list?q=a+b&p=1 ", sent(2));
        assertTrue(sent(3).startsWith("POST") && sent(3).endsWith(" q=a+b&p=1&"));
    }

    @Test
    public void sessionCookieIsKeptAndSentWithCustomHeaders() throws Exception {
        // The fourth and fifth entries make the login reply carry a Set-Cookie header.
        replies.put("login", new String[]{"200", "{\"error\":0}", "Set-Cookie", "sid=42; Path=/; HttpOnly"});
        send(v1(POST, "login", null));
        VegaRequestV1 me = v1(GET, "me", null);
        me.setHeader(Collections.singletonMap("X-Client", "example"));
        send(me, v0(GET, "me", null));

        // Only "sid=42" is sent back; the Path and HttpOnly attributes are dropped, and V0 sends
        // the same cookie.
        assertEquals("sid=42", seen.get(1).getRequestHeaders().getFirst("Cookie"));
        assertEquals("example", seen.get(1).getRequestHeaders().getFirst("X-Client"));
        assertEquals("sid=42", seen.get(2).getRequestHeaders().getFirst("Cookie"));
    }

    /** The app's ApplicationBase treats a session expiry of "logout" as success. */
    public static class LogoutApp extends ApplicationBase {
        @Override
        public boolean isMethod401And0isSame(String url, Map<String, String> body) {
            return "logout".equals(url);
        }
    }

    @Test
    @Config(application = LogoutApp.class)
    public void fakeSuccessCodesReadAsSuccess() throws Exception {
        // Reflection swaps the fake-success list for {5}, and the finally block rebuilds the usual
        // codes so later tests see them.
        Field codes = ErrorCode.class.getDeclaredField("listFakeSuccess");
        codes.setAccessible(true);
        codes.set(null, new int[]{5});
        try {
            replies.put("pay", new String[]{"200", "{\"error\":5}"});
            replies.put("logout", new String[]{"200", "{\"error\":401,\"message\":\"expired\"}"});
            send(v1(GET, "pay", null), v1(GET, "logout", null), v0(GET, "logout", null));
        } finally {
            ErrorCode.initErrorCode(RuntimeEnvironment.getApplication());
        }
        // The reply with error 5 counts as success through the fake list, and the two 401 replies
        // on "logout" count as success through LogoutApp.
        for (Object reply : got)
            assertEquals(ErrorCode.SUCCESS, ((VegaJson) reply).error);
        // Index 2 is the V0 logout reply, whose message is replaced with "Success".
        assertEquals("Success", ((VegaJson) got.get(2)).message);
    }

    @Test
    public void networkErrorsAreRecordedAsFailed() throws Exception {
        replies.put("broken", new String[]{"500", "boom"});
        send(v1(GET, "broken", null));
        // Opening and then closing a socket gives a local port with nothing listening, so the next
        // request fails to connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApplicationBase.baseUrl = "http://localhost:" + closed.getLocalPort() + "/";
        send(v0(GET, "gone", null));

        // A server error carries the reply body followed by " in " and the request name; a failed
        // connection uses "Network error" in the same pattern.
        assertEquals("boom in broken", ((VolleyError) got.get(0)).getMessage());
        assertEquals("Network error in gone", ((VolleyError) got.get(1)).getMessage());
        // Both failures are kept in the failed list, whichever of the two request classes sent
        // them.
        assertEquals(set("VegaRequestV1 broken", "VegaRequest gone"), names(RequestUtil.getInstant().listRequestFail));
    }

    private static Set<String> set(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    private static Set<String> names(List<Request<?>> requests) {
        Set<String> names = new HashSet<>();
        for (Request<?> request : requests)
            names.add(request.getClass().getSimpleName() + " " + request.getUrl().replaceAll(".*/", ""));
        return names;
    }

    /**
     * Counts only the support AlertDialogs among Robolectric's shown dialogs; expire compares this
     * count before and after an expiry.
     */
    private static int alerts() {
        int n = 0;
        for (Object dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog)
                n++;
        return n;
    }

    /**
     * Sends the expiring request first and the others queued behind it; returns the requests kept.
     */
    private Set<String> expire(Request<?>... requests) throws Exception {
        int before = alerts();
        // The gate holds the reply for "expire", so the other requests are still queued when the
        // 401 arrives.
        gates.put("expire", new CountDownLatch(1));
        for (Request<?> request : requests)
            RequestUtil.getInstant().addRequest(request);
        // The gate is removed before it is opened, so a later request to "expire" is answered at
        // once.
        gates.remove("expire").countDown();
        idleUntil(() -> alerts() == before + 1);
        for (int i = 1; i < requests.length; i++)
            assertTrue(requests[i].isCanceled());
        return names(RequestUtil.getInstant().listRequestNeedReload);
    }

    @Test
    public void sessionExpiryCancelsTheQueueKeepsRetryableRequestsAndTellsTheActivityOnce() throws Exception {
        // An activity must exist to show the session-expiry alert.
        Robolectric.buildActivity(ExampleActivity.class).setup();
        replies.put("expire", new String[]{"200", "{\"error\":401}"});
        // An expiry on a V1 request keeps only the V1 requests for reload, here "expire" and
        // "news"; the V0 "list" request is cancelled but not kept.
        assertEquals(set("VegaRequestV1 expire", "VegaRequestV1 news"), expire(
                v1(GET, "expire", null), v1(GET, "news", null), v0(GET, "list", null)));
        // The cancelled requests never reached the server.
        assertEquals(1, seen.size());

        // Until the app has signed in again, an expiry is delivered as it is.
        send(v1(GET, "expire", null));
        // The expired requests above delivered nothing to got, so index 0 is this reply.
        assertEquals(401, ((VegaJson) got.get(0)).error);
        assertEquals(1, alerts());
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        // Confirming the alert clears the handled flag of both request classes.
        assertFalse(VegaRequest.isAlreadyHandleSessionExpired || VegaRequestV1.isAlreadyHandleSessionExpired);

        // The reload list is cleared because expire reports the whole list.
        RequestUtil.getInstant().listRequestNeedReload.clear();
        // An expiry on a V0 request keeps only the V0 requests for reload.
        assertEquals(set("VegaRequest expire", "VegaRequest list"), expire(
                v0(GET, "expire", null), v0(GET, "list", null), v1(GET, "news", null)));
    }
}
