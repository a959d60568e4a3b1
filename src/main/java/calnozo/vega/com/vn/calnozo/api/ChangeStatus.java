/*
 * Wraps the server's "ChangeStatus" method: the constructor records username and status as
 * parameters, and the request goes out only when doChange is called.
 */
package calnozo.vega.com.vn.calnozo.api;

import android.content.Context;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

import calnozo.vega.com.vn.calnozo.util.Constant;

/**
 * Switches an account's OTP on ("1") or off ("0").
 */
public class ChangeStatus extends NewApiBase {

    public ChangeStatus(Context context, AddRequestTag addRequestTag, String username, String status, LoadObjectListenerV1 listener) {
        super(addRequestTag, "ChangeStatus", listener);
        putParam("username", username);
        putParam(Constant.PARA_STATUS, status);
    }

    /**
     * Each call sends a new request with the same parameters and fires onStartRequest again.
     */
    public void doChange() {
        send();
    }
}
