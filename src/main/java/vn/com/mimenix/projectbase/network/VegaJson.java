package vn.com.mimenix.projectbase.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply: the JSON object of its text with the envelope's error code, message, data and count.
 */
public class VegaJson extends JSONObject {
    public int error;
    public String message;
    public String data;
    public int count;

    public VegaJson(String json) throws JSONException {
        super(json);
    }
}
