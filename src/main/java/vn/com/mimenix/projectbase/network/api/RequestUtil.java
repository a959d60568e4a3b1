package vn.com.mimenix.projectbase.network.api;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * The one Volley request queue. It has a single network thread, so replies come back in the order
 * the requests were sent.
 */
public class RequestUtil {
    private static RequestUtil instant;
    private RequestQueue requestQueue;
    /**
     * Requests cancelled by a session time-out that are to be sent again after the new login.
     */
    public final List<Request<?>> listRequestNeedReload = Collections.synchronizedList(new ArrayList<Request<?>>());
    /**
     * Copies of the requests that ended in a network error.
     */
    public final List<Request<?>> listRequestFail = Collections.synchronizedList(new ArrayList<Request<?>>());

    public static synchronized RequestUtil getInstant() {
        if (instant == null) {
            instant = new RequestUtil();
        }
        return instant;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            File cacheDir = new File(ApplicationBase.getApplicationInstant().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()), 1);
            requestQueue.start();
        }
        return requestQueue;
    }

    public <T> Request<T> addRequest(Request<T> request) {
        return getRequestQueue().add(request);
    }

    /**
     * Cancels every request still queued or in flight and returns them; requests cancelled before
     * are not among them.
     */
    public Set<Request<?>> cancelAllRequest() {
        final Set<Request<?>> cancelled = new HashSet<>();
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                if (!request.isCanceled()) {
                    cancelled.add(request);
                }
                return true;
            }
        });
        return cancelled;
    }

    public void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }

    public void addRequestCancelNeedReload(Request<?> request) {
        listRequestNeedReload.add(request);
    }

    public void addRequestFail(Request<?> request) {
        listRequestFail.add(request);
    }
}
