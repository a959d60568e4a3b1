package vn.com.mimenix.projectbase.util;

import android.app.Application;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

public class VolleyUtil {

    /**
     * Called when the home screen is destroyed: cancels every queued request and stops network
     * sampling.
     */
    public static void finishApp(Application app) {
        RequestUtil.getInstant().cancelAllRequest();
        if (app instanceof ApplicationBase)
            ((ApplicationBase) app).stopNetWorkListen();
    }
}
