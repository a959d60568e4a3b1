package vn.com.mimenix.projectbase.network.api;

import com.android.volley.Request;

/**
 * Holds one activity's requests: each is tagged with this object, so they are cancelled together.
 */
public class AddRequestUtil {

    public <T> Request<T> addRequest(Request<T> request) {
        request.setTag(this);
        return RequestUtil.getInstant().addRequest(request);
    }

    public void cancelAllRequest() {
        RequestUtil.getInstant().cancelAll(this);
    }
}
