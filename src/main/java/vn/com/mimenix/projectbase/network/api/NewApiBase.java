package vn.com.mimenix.projectbase.network.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.network.ErrorCode;

/**
 * Base of an API call: a method name and its parameters, sent as a VegaRequestV1 POST. The listener
 * hears onStartRequest before sending, then onFinish or onRequestError.
 */
public abstract class NewApiBase implements Response.Listener<VegaJsonV1>, Response.ErrorListener {
    private static final Set<String> listMethodNotListenTimeout = new HashSet<>();

    private final AddRequestTag addRequestTag;
    private final String methodName;
    private final LoadObjectListenerV1 listener;
    private final Map<String, String> params = new LinkedHashMap<>();

    protected NewApiBase(AddRequestTag addRequestTag, String methodName, LoadObjectListenerV1 listener) {
        this.addRequestTag = addRequestTag;
        this.methodName = methodName;
        this.listener = listener;
    }

    protected void putParam(String key, String value) {
        params.put(key, value);
    }

    protected void send() {
        listener.onStartRequest();
        VegaRequestV1 request = new VegaRequestV1(Request.Method.POST, methodName, VegaRequestV1.data, params,
                false, this, this);
        request.setAddRequestTag(addRequestTag);
        if (addRequestTag != null) {
            addRequestTag.getAddRequestTag().addRequest(request);
        } else {
            RequestUtil.getInstant().addRequest(request);
        }
    }

    @Override
    public void onResponse(VegaJsonV1 response) {
        listener.onFinish(response.error == ErrorCode.SUCCESS, null, response);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        listener.onRequestError(error.getMessage());
    }

    public static void initMethodNotListenTimeout(Context ctx) {
        listMethodNotListenTimeout.addAll(Arrays.asList(ctx.getResources().getStringArray(R.array.list_method_not_listen_timeout)));
    }

    /**
     * Whether a reply of this method with the session-expired code starts the time-out handling.
     */
    public static boolean isListenTimeout(String methodName) {
        return !listMethodNotListenTimeout.contains(methodName);
    }

    /**
     * Methods that listen for the time-out are sent again after the new login.
     */
    public static boolean isNeedRetryWhenTimeOut(String methodName) {
        return isListenTimeout(methodName);
    }
}
