package vn.com.mimenix.projectbase.adapterV1;

import vn.com.mimenix.projectbase.model.VegaObject;

/**
 * Hears one API call: onStartRequest before it is sent, then onFinish with its reply or
 * onRequestError.
 */
public abstract class LoadObjectListenerV1 {

    public void onStartRequest() {
    }

    public abstract void onRequestError(String message);

    public abstract void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json);
}
