package vn.com.mimenix.projectbase.network;

import org.json.JSONObject;

import vn.com.mimenix.projectbase.util.VLog;

public class JsonUtil {

    /**
     * The value of key when it is a text, else defaultValue; isLog logs a missing or other value.
     */
    public static String getString(JSONObject json, String key, boolean isLog, String defaultValue) {
        Object value = json.opt(key);
        if (value instanceof String) {
            return (String) value;
        }
        if (isLog) {
            VLog.e("No text at " + key);
        }
        return defaultValue;
    }

    /**
     * The value of key when it is a number, else defaultValue; isLog logs a missing or other value.
     */
    public static int getInt(JSONObject json, String key, boolean isLog, int defaultValue) {
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (isLog) {
            VLog.e("No number at " + key);
        }
        return defaultValue;
    }
}
