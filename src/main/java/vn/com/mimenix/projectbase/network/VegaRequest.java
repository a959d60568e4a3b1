/*
 * Sends API calls through Volley and parses each reply into a VegaJson. The URL is the base URL,
 * the method name and the URL-encoded parameters; every constructor applies a 20 s timeout with
 * one retry. Parsing looks up the error code, message and data under candidate key names loaded by
 * initBaseField. It also reads the total count and handles a session-expired code by cancelling
 * the queue, re-queuing copies of retryable requests and notifying onSessionTimeout. KeepSession
 * adds the session cookie to outgoing headers and reads it from reply headers, and failed requests
 * are recorded as copies through RequestUtil.
 */
package vn.com.mimenix.projectbase.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.OnSessionTimeout;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VegaRequest extends Request<VegaJson> {
	/**
	 * Static and shared by all requests; the lookups below overwrite error, message and data with
	 * whichever key matched last.
	 */
	public static String error = "error";
	public static String message = "error_message";
	public static String total = "total";
	public static String data = "data";
	/**
	 * Empty until initBaseField runs; with empty arrays the lookups return at once and leave the
	 * VegaJson fields untouched.
	 */
	private static String[] listCodeField = new String[0];
	private static String[] listMessageField = new String[0];
	private static String[] listDataField = new String[0];
	/**
	 * Set when session-expired handling runs; while it is true, later expired replies skip that
	 * block.
	 */
	public static boolean isAlreadyHandleSessionExpired = false;
	/**
	 * The resumed activity, told when a reply says the session has expired.
	 */
	public static OnSessionTimeout onSessionTimeout;
	/**
	 * Weak reference, so this request does not keep the tag holder alive.
	 */
	private WeakReference<AddRequestTag> addRequestTagRfc;

	private String methodName = "";
	private Map<String, String> paras;
	private Response.Listener<VegaJson> _responseListener;
	private Response.ErrorListener errorListener;

	/**
	 * With DefaultRetryPolicy and multiplier 1, the one retry waits 20000 + 20000 × 1 = 40000 ms.
	 */
	private int initialTimeoutMs = 20 * 1000;
	private int maxNumRetries = 1;
	private float backoffMultiplier = 1f;

	public VegaRequest(int method, String methodName, String dataName, Map<String, String> para, boolean shouldCache, Response.Listener<VegaJson> responseListener, Response.ErrorListener errorListener) {

		// The URL is built before the fields are set because the super constructor needs it.
		super(method, genGetUrl(methodName, para), errorListener);
		setMethodName(methodName).setDataName(dataName).setPara(para).setNeedCache(shouldCache).setResponseListener(responseListener).setErrorListener(errorListener);

		init();
	}

	public VegaRequest(String methodName, String dataName, Map<String, String> para, boolean shoudCache, Response.Listener<VegaJson> responseListener, Response.ErrorListener errorListener) {

		super(Method.GET, genGetUrl(methodName, para), errorListener);
		setMethodName(methodName).setDataName(dataName).setPara(para).setNeedCache(shoudCache).setResponseListener(responseListener).setErrorListener(errorListener);

		init();
	}

	public VegaRequest(String methodName, Map<String, String> para, Response.ErrorListener errorListener) {
		super(Method.GET, genGetUrl(methodName, para), errorListener);
		setMethodName(methodName).setPara(para).setErrorListener(errorListener);

		init();
	}

	/**
	 * Must run before any reply is parsed, or no code, message or data key will be found.
	 */
	public static void initBaseField(Context ctx) {
		listCodeField = ctx.getResources().getStringArray(R.array.list_error_code);
		listMessageField = ctx.getResources().getStringArray(R.array.list_error_message);
		listDataField = ctx.getResources().getStringArray(R.array.list_error_data);
	}

	public VegaRequest setResponseListener(Response.Listener<VegaJson> listener) {
		this._responseListener = listener;
		return this;
	}

	public VegaRequest setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}
	
	public VegaRequest setMethodName(String methodName) {
		this.methodName = methodName;
		return this;
	}

	/**
	 * Writes the shared static key, not a field of this request.
	 */
	public VegaRequest setDataName(String dataname) {
		VegaRequest.data = dataname;
		return this;
	}

	public VegaRequest setPara(Map<String, String> para) {
		paras = para;
		return this;
	}

	public VegaRequest setNeedCache(boolean needCache) {
		setShouldCache(needCache);
		return this;
	}

	private void init() {
		setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
	}

	/**
	 * Keys follow the map's iteration order and values are UTF-8 URL-encoded, then the trailing
	 * "&" is removed. For example, method "list" with {a: "x y"} gives baseUrl + "list?a=x+y". A
	 * null or empty map adds no "?".
	 */
	public static String genGetUrl(String methodName, Map<String, String> para) {
		final StringBuilder getParaBuilder = new StringBuilder();
		if (para != null && para.size() > 0) {
			getParaBuilder.append("?");

			final Set<String> listKey = para.keySet();
			for (final String key : listKey) {
				try {
					getParaBuilder.append(key + "=" + URLEncoder.encode(para.get(key), "UTF-8"));
					getParaBuilder.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			if (getParaBuilder.length() > 0) getParaBuilder.deleteCharAt(getParaBuilder.length() - 1);
		}

		return ApplicationBase.baseUrl + methodName + getParaBuilder.toString();
	}

	protected boolean isNeedFakeSuccessForTimeOut(String method, Map<String, String> para) {
		final ApplicationBase app = ApplicationBase.getApplicationInstant();
		// Returns false when no application instance exists.
		return app != null ? app.isMethod401And0isSame(method, para) : false;
	}

	// Tries each configured field name in turn until one is present in the response
	private void getErrorCode(VegaJson vegaJson, int i) {
		if (i >= listCodeField.length) {
			return;
		}
		try {
			// A missing key makes getString throw JSONException, which moves on to the next name;
			// a non-numeric value also throws, from getInt. Example: with names [code, status] and
			// only "status" in the reply, "code" throws and i = 1 matches "status".
			if (vegaJson.getString(listCodeField[i]) != null) {
				VegaRequest.error = listCodeField[i];
				vegaJson.error = vegaJson.getInt(listCodeField[i]);
			}

		} catch (final JSONException e) {
			getErrorCode(vegaJson, i + 1);
		}
	}

	private void getMessage(VegaJson vegaJson, int i) {
		if (i >= listMessageField.length) {
			return;
		}
		try {
			// Same first-match search as getErrorCode, over the message key names.
			if (vegaJson.getString(listMessageField[i]) != null) {
				VegaRequest.message = listMessageField[i];
				vegaJson.message = vegaJson.getString(listMessageField[i]);
			}
		} catch (final JSONException e) {
			getMessage(vegaJson, i + 1);
		}
	}

	private void getData(VegaJson vegaJson, int i) {
		if (i >= listDataField.length) {
			return;
		}
		try {
			// Same search over the data key names; the value is kept in string form.
			if (vegaJson.getString(listDataField[i]) != null) {
				VegaRequest.data = listDataField[i];
				vegaJson.data = vegaJson.getString(listDataField[i]);
			}
		} catch (final JSONException e) {
			getData(vegaJson, i + 1);
		}
	}

	@Override
	protected Response<VegaJson> parseNetworkResponse(NetworkResponse response) {
		// The session cookie is read from the reply headers before the body is parsed.
		KeepSession.get().checkSessionCookie(response.headers);

		VegaJson vegaJson;
		try {
			final String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers)).replaceAll("ï»¿", "");
			vegaJson = new VegaJson(json);

			getErrorCode(vegaJson, 0);
			getMessage(vegaJson, 0);

			if (vegaJson.error == ErrorCode.SESSION_EXPIRED && isNeedFakeSuccessForTimeOut(methodName, paras)) {
				// For these methods a session-expired code is treated as success
				vegaJson.error = ErrorCode.SUCCESS;
				vegaJson.message = "Success";
			}

			// total may arrive as a string or a number: "12" gives count 12 through valueOf;
			// otherwise getInt is used, defaulting to 0.
			final String total = JsonUtil.getString(vegaJson, "total", false, "");
			if (!TextUtils.isEmpty(total)) {
				vegaJson.count = Integer.valueOf(total);
			} else {
				vegaJson.count = JsonUtil.getInt(vegaJson, "total", false, 0);
			}

			getData(vegaJson, 0);

			// Runs only for methods that listen for timeouts, only while the flag is clear, and
			// only if a listener is registered.
			if (vegaJson.error == ErrorCode.SESSION_EXPIRED && isNeedListenTimeout() && !VegaRequest.isAlreadyHandleSessionExpired && onSessionTimeout != null) {
				VegaRequest.isAlreadyHandleSessionExpired = true;
				// Cancelled requests are not re-added themselves; fresh copies of those whose
				// method needs a retry are queued for reload.
				final Set<Request<?>> cancel = RequestUtil.getInstant().cancelAllRequest();
				for (final Request<?> requestCanced : cancel) {
					if (requestCanced instanceof VegaRequest && NewApiBase.isNeedRetryWhenTimeOut(((VegaRequest) requestCanced).methodName)) {
						RequestUtil.getInstant().addRequestCancelNeedReload(new VegaRequest((VegaRequest) requestCanced));
					}
				}
				onSessionTimeout.onSessionTimeout();
			}
		} catch (final UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (final JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (final JSONException e) {
			return Response.error(new ParseError(e));
		}

		// The cache entry comes from the reply headers and is used only when shouldCache is set.
		return Response.success(vegaJson, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(VegaJson response) {
		_responseListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			volleyError = new VolleyError(new String(volleyError.networkResponse.data) + " in " + methodName);
		} else {
			volleyError = new VolleyError("Network error in " + methodName);
		}

		RequestUtil.getInstant().addRequestFail(new VegaRequest(this));
		return volleyError;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Volley's default headers are an empty immutable map, so it is replaced with a HashMap
		// before the cookie is added.
		Map<String, String> headers = super.getHeaders();

		if (null == headers || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		KeepSession.get().addSessionCookie(headers);

		return headers;
	}
	
	public VegaRequest(int requestType, String methodname, Map<String, String> param, com.android.volley.Response.ErrorListener errorListener) {
		super(requestType, genGetUrl(methodname, param), errorListener);
		setMethodName(methodname).setPara(param).setErrorListener(errorListener);

		init();
	}
	
	/**
	 * Copy used for reloads and failure records. It is always GET, rebuilds the URL, and copies
	 * the listeners, tag, cache flag and parameters. The data name and the add-request tag are not
	 * copied.
	 */
	public VegaRequest(VegaRequest temp) {
		super(Method.GET, genGetUrl(temp.methodName, temp.paras), temp.errorListener);
		_responseListener = temp._responseListener;
		methodName = temp.methodName;
		paras = temp.paras;
		errorListener = temp.errorListener;
		setTag(temp.getTag());
		setShouldCache(temp.shouldCache());
		setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
	}

	public boolean isNeedListenTimeout() {
		// Whether a session-expired reply triggers the handling in parseNetworkResponse depends on
		// the method name.
		return NewApiBase.isListenTimeout(methodName);
	}

	public void setAddRequestTag(AddRequestTag addRequestTag) {
		if (addRequestTag != null) {
			addRequestTagRfc = new WeakReference<AddRequestTag>(addRequestTag);
		}
	}

	public AddRequestTag getAddRequestTag() {
		// Returns null if no tag was set or if its holder has been garbage-collected.
		return addRequestTagRfc != null ? addRequestTagRfc.get() : null;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A LinkedHashMap keeps the body parameters in the same order as the source map's keys.
		Map<String, String> params = new LinkedHashMap<String, String>();
		final Set<String> keySet = paras.keySet();
		for (final String key : keySet) {
			params.put(key, paras.get(key));
		}

		return params;
	}
}
