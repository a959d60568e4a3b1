/*
 * Logs errors under one tag. A null message prints as null.
 */
package vn.com.mimenix.projectbase.util;

import android.util.Log;

public class VLog {
    private static final String TAG = "VegaLog";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
