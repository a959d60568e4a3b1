/*
 * A Volley request for a JSON API that builds its URL from ApplicationBase.baseUrl plus a method
 * name, and sends the parameters either in the query string or, for POST, in the body through
 * getParams. parseNetworkResponse parses the reply into a VegaJsonV1 and fills its error, message
 * and data from field names loaded by initBaseField. It then rewrites some error codes to success.
 * On a session-expired reply it cancels queued requests, re-queues copies of the ones marked for
 * retry and fires the session-timeout callback. The static field-name strings and the
 * session-expired flag are shared by every instance.
 */
package vn.com.mimenix.projectbase.adapterV1;

import static vn.com.mimenix.projectbase.network.VegaRequest.onSessionTimeout;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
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
import vn.com.mimenix.projectbase.network.ErrorCode;
import vn.com.mimenix.projectbase.network.JsonUtil;
import vn.com.mimenix.projectbase.network.KeepSession;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

// Custom Volley request
public class VegaRequestV1 extends Request<VegaJsonV1> {
	/**
	 * These static names are shared by all requests: getErrorCode, getMessage and getData
	 * overwrite them with whichever configured field matched, and setDataName overwrites data.
	 */
	public static String error = "error";
	public static String message = "error_message";
	public static String total = "total";
	public static String data = "data";
	
	/**
	 * Empty until initBaseField runs, and with empty arrays the three lookup methods return at
	 * once, leaving the parsed object's error, message and data unset.
	 */
	private static String[] listCodeField = {};
	private static String[] listMessageField = {};
	private static String[] listDataField = {};

	/**
	 * Set to true the first time a session-expired reply is handled, and nothing in this class
	 * sets it back, so later expired replies skip the cancel-and-reload step.
	 */
	public static boolean isAlreadyHandleSessionExpired = false;

	private String methodName = "";
	private Map<String, String> paras;
	/**
	 * With these values init and the copy constructor give each request a 20000 ms timeout, one
	 * retry and a backoff multiplier of 1.
	 */
	private int initialTimeoutMs = 20000; // time out in ms
	private int maxNumRetries = 1;
	private float backoffMultiplier = 1f;
	private Response.Listener<VegaJsonV1> _responseListener;
	private Response.ErrorListener errorListener;

	/**
	 * Held weakly, so a pending request does not keep the tag object reachable.
	 */
	private WeakReference<AddRequestTag> addRequestTagRfc;

	private Map<String, String> header;



	public VegaRequestV1(int method, String methodName, String dataName, Map<String, String> para, boolean shouldCache,
			Response.Listener<VegaJsonV1> res, Response.ErrorListener errorListen) {
		// For POST the URL carries no query string and the parameters go in the body through
		// getParams.
		super(method, method == Method.POST ? genGetUrl(methodName, null) : genGetUrl(methodName, para), errorListen);

		// setDataName writes the static data name, so it changes the name for every other request
		// as well.
		setMethodName(methodName).setDataName(dataName).setPara(para).setNeedCache(shouldCache)
				.setResponseListener(res).setErrorListener(errorListen);
		init();
	}

	/**
	 * No success listener is set here, so deliverResponse needs setResponseListener to have been
	 * called before a success arrives.
	 */
	public VegaRequestV1(String methodname, Map<String, String> param, Response.ErrorListener errorListener) {
		super(Method.GET, genGetUrl(methodname, param), errorListener);

		setMethodName(methodname).setPara(param).setErrorListener(errorListener);
		init();
	}

	public VegaRequestV1(int requestType, String methodname, Map<String, String> param, Response.ErrorListener errorListener) {
		super(requestType, requestType == Method.POST ? genGetUrl(methodname, null) : genGetUrl(methodname, param), errorListener);

		setMethodName(methodname).setPara(param).setErrorListener(errorListener);
		init();
	}

	public VegaRequestV1(String methodName, String dataName, Map<String, String> para, boolean shouldCache, Response.Listener<VegaJsonV1> res,
			Response.ErrorListener errorListen) {
		super(Method.GET, genGetUrl(methodName, para), errorListen);

		setMethodName(methodName).setDataName(dataName).setPara(para).setNeedCache(shouldCache)
				.setResponseListener(res).setErrorListener(errorListen);
		init();
	}

	public static void initBaseField(Context ctx) {
		listCodeField = ctx.getResources().getStringArray(R.array.list_error_code);
		listMessageField = ctx.getResources().getStringArray(R.array.list_error_message);
		listDataField = ctx.getResources().getStringArray(R.array.list_error_data);
	}


	public VegaRequestV1 setResponseListener(Response.Listener<VegaJsonV1> res) {
		_responseListener = res;
		return this;
	}

	public VegaRequestV1 setErrorListener(Response.ErrorListener errorListener) {
		this.errorListener = errorListener;
		return this;
	}

	public VegaRequestV1 setMethodName(String methName) {
		methodName = methName;
		return this;
	}

	public VegaRequestV1 setDataName(String dataname) {
		data = dataname;
		return this;
	}

	
	public VegaRequestV1 setPara(Map<String, String> para) {
		paras = para;
		return this;
	}

	public VegaRequestV1 setHeader(Map<String, String> header) {
		this.header = header;
		return this;
	}

	public VegaRequestV1 setNeedCache(boolean isCache) {
		setShouldCache(isCache);
		return this;
	}

	/**
	 * Used to retry a failed or cancelled request. The copy is always a GET with the parameters in
	 * the URL, and keeps the listeners, method name, parameters, tag and cache flag.
	 */
	public VegaRequestV1(VegaRequestV1 temp) {
		super(Method.GET, genGetUrl(temp.methodName, temp.paras), temp.errorListener);
		
		_responseListener = temp._responseListener;
		methodName = temp.methodName;
		paras = temp.paras;
		
		errorListener = temp.errorListener;
		
		setTag(temp.getTag());
		setShouldCache(temp.shouldCache());
		
		setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
	}

	private void init() {
		// setting for timeout
		setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries, backoffMultiplier));
	}


	/**
	 * Each key=value pair is URL-encoded as UTF-8 and joined with '&', and the trailing '&' is
	 * then removed. For example, method "login" with {user: "a b"} gives baseUrl +
	 * "login?user=a+b". Pair order follows the map's key iteration, and a pair whose encoding
	 * throws is skipped.
	 */
	public static String genGetUrl(String methodName, Map<String, String> para) {
		StringBuilder getParaBuilder = new StringBuilder();
		if (para != null && para.size() > 0) {
			getParaBuilder.append("?");
			Set<String> listKey = para.keySet();
			for (String key : listKey) {
				try {
					getParaBuilder.append(key + "=" + URLEncoder.encode(para.get(key),"UTF-8"));
					getParaBuilder.append("&");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			if (getParaBuilder.length() > 0) {
				getParaBuilder.deleteCharAt(getParaBuilder.length() - 1);
			}
		}
		return ApplicationBase.baseUrl + methodName + getParaBuilder.toString();
	}
	
	protected boolean isNeedFakeSuccessForTimeOut(String method, Map<String, String> para) {
		ApplicationBase app = ApplicationBase.getApplicationInstant();
		// Returns false when no application instance exists, so the session-expired reply is then
		// left as it is.
		return app!=null ? app.isMethod401And0isSame(method, para) : false;
	}
	
	// Tries each configured error-code field name until one is present in the response.
	private void getErrorCode(VegaJsonV1 vegaJsonV1, int i)
	{	
		if (i >= listCodeField.length) {
			return;
		}
		// A missing key makes getString throw JSONException, and the recursion then tries the next
		// configured name. The first present name wins and is stored in the static error. A value
		// that getInt cannot read as an int also moves on to the next name.
		try {
			if (vegaJsonV1.getString(listCodeField[i]) != null) {
				error = listCodeField[i];
				vegaJsonV1.error = vegaJsonV1.getInt(listCodeField[i]);
			}
		} catch (JSONException e) {
			getErrorCode(vegaJsonV1, i + 1);
		}
	}
	private void getMessage(VegaJsonV1 vegaJsonV1, int i)
	{	
		if (i >= listMessageField.length) {
			return;
		}
		try {
			// Same first-match search as getErrorCode, applied to the message field names.
			if (vegaJsonV1.getString(listMessageField[i]) != null) {
				message = listMessageField[i];
				vegaJsonV1.message = vegaJsonV1.getString(listMessageField[i]);
			}
		} catch (JSONException e) {
			getMessage(vegaJsonV1, i + 1);
		}
	}
	
	private void getData(VegaJsonV1 vegaJsonV1, int i)
	{	
		if (i >= listDataField.length) {
			return;
		}
		try {
			// Same first-match search, with the data kept as its string form.
			if (vegaJsonV1.getString(listDataField[i])!= null) {
				data = listDataField[i];
				vegaJsonV1.data = vegaJsonV1.getString(listDataField[i]);
			}
		} catch (JSONException e) {
			getData(vegaJsonV1, i + 1);
		}
	}

	@Override
	protected Response<VegaJsonV1> parseNetworkResponse(NetworkResponse response) {

		// Session cookies are taken from the response headers before the body is parsed, even if
		// parsing then fails.
		KeepSession.get().checkSessionCookie(response.headers);
		
		VegaJsonV1 vegaJsonV1;
		try {
			// strip a UTF-8 byte order mark decoded as Latin-1
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers))
					.replaceAll("\u00ef\u00bb\u00bf", "");
			
			// The VegaJsonV1 constructor can throw JSONException for a body that is not JSON,
			// which is returned below as a ParseError.
			vegaJsonV1 = new VegaJsonV1(json);

			getErrorCode(vegaJsonV1, 0);
			getMessage(vegaJsonV1, 0);

			// The order matters: both rewrites to SUCCESS run before the session-expired check
			// below, so a faked reply never triggers session handling.
			if (vegaJsonV1.error == ErrorCode.SESSION_EXPIRED && isNeedFakeSuccessForTimeOut(methodName, paras)) {
				vegaJsonV1.error = ErrorCode.SUCCESS;
				vegaJsonV1.message = "Success";
			}
			
			if(ErrorCode.isNeedFakeSuccess(vegaJsonV1.error)){
				vegaJsonV1.error = ErrorCode.SUCCESS;
			}

			// "total" is read as a string first, so "12" gives count 12. If that string is empty,
			// the value is read as an int instead, and 0 is the default when it is absent.
			String aString = JsonUtil.getString(vegaJsonV1, "total", false,"");
			if(!TextUtils.isEmpty(aString)){
				vegaJsonV1.count = Integer.valueOf(aString);
			}else{
				vegaJsonV1.count = JsonUtil.getInt(vegaJsonV1, "total", false, 0);
			}
			
			getData(vegaJsonV1, 0);

			// Session handling runs only for method names marked by NewApiBase.isListenTimeout,
			// only once, and only when a callback is registered. Each cancelled VegaRequestV1
			// whose method is marked for retry is copied and queued for reload before the callback
			// fires.
			if (vegaJsonV1.error == ErrorCode.SESSION_EXPIRED && isNeedListenTimeout()
					&& !isAlreadyHandleSessionExpired) {
				
				if(onSessionTimeout != null){
					isAlreadyHandleSessionExpired = true;
					Set<Request<?>> cancel = RequestUtil.getInstant().cancelAllRequest();
					for (Request<?> requestCanced : cancel) {
						if(requestCanced instanceof VegaRequestV1
								&& NewApiBase.isNeedRetryWhenTimeOut(((VegaRequestV1)requestCanced).methodName))
						{
							RequestUtil.getInstant().addRequestCancelNeedReload(new VegaRequestV1((VegaRequestV1)requestCanced));
						}
					}
					onSessionTimeout.onSessionTimeout();
				}
			}
			
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
		// The cache entry comes from the response headers and is used only when shouldCache is
		// set.
		return Response.success(vegaJsonV1, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(VegaJsonV1 response) {
		_responseListener.onResponse(response);
	}

	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		VolleyError error;
		if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
			error = new VolleyError(new String(volleyError.networkResponse.data) + " in " + methodName);
		} else
			error = new VolleyError("Network error in " + methodName);
		RequestUtil.getInstant().addRequestFail(new VegaRequestV1(this));

		return error;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// Volley's default is an immutable empty map, so it is replaced with a HashMap before
		// entries are added. The session cookie goes in first, so a custom header with the same
		// key replaces it.
		Map<String, String> headers = super.getHeaders();
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		KeepSession.get().addSessionCookie(headers);

		if (header != null) {
			Set<String> keySet = header.keySet();
			for (String key : keySet) {
				headers.put(key, header.get(key));
			}
		}
		return headers;
	}

	public boolean isNeedListenTimeout() {
		return NewApiBase.isListenTimeout(methodName);
	}

	/**
	 * set outside
	 * @param tagRequest
	 */
	public void setAddRequestTag(AddRequestTag tagRequest){
		if(tagRequest!=null)addRequestTagRfc = new WeakReference<AddRequestTag>(tagRequest);
	}
	
	public AddRequestTag getAddRequestTag() {
		// Returns null if no tag was set or the referenced object has been collected.
		return addRequestTagRfc!=null ? addRequestTagRfc.get() : null;
		
	}

	@Override	
	protected Map<String, String> getParams() throws AuthFailureError {
		// A LinkedHashMap keeps the parameters' iteration order in the encoded POST body, and a
		// null paras gives an empty body.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

		if (paras != null) {
			Set<String> keySet = paras.keySet();

			for (String key : keySet) {
				params.put(key, paras.get(key));
			}
		}
		return params;
	}

}
