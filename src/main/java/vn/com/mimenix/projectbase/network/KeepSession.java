package vn.com.mimenix.projectbase.network;

import java.util.Map;

/**
 * Keeps the session cookie the server sets and sends it with every request.
 */
public class KeepSession {
    private static final String SET_COOKIE = "Set-Cookie";
    private static final String COOKIE = "Cookie";
    private static KeepSession instance;
    private String sessionCookie;

    public static synchronized KeepSession get() {
        if (instance == null) {
            instance = new KeepSession();
        }
        return instance;
    }

    public synchronized void checkSessionCookie(Map<String, String> headers) {
        String cookie = headers.get(SET_COOKIE);
        if (cookie != null && !cookie.isEmpty()) {
            // Only name=value is sent back; the attributes after ';' are for the client.
            sessionCookie = cookie.split(";", 2)[0];
        }
    }

    public synchronized void addSessionCookie(Map<String, String> headers) {
        if (sessionCookie != null) {
            headers.put(COOKIE, sessionCookie);
        }
    }
}
