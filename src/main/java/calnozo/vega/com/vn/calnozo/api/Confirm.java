/*
 * Wraps the server's "Confirm" method: the constructor stores the username and the SMS code as
 * parameters, and nothing is sent until doConfirm runs.
 */
package calnozo.vega.com.vn.calnozo.api;

import android.content.Context;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

/**
 * Confirms a registered account with the code from the SMS.
 */
public class Confirm extends NewApiBase {

    public Confirm(Context context, AddRequestTag addRequestTag, String username, String code, LoadObjectListenerV1 listener) {
        super(addRequestTag, "Confirm", listener);
        putParam("username", username);
        putParam("code", code);
    }

    /**
     * The reply reaches onFinish, whose success flag compares the reply's error with
     * ErrorCode.SUCCESS.
     */
    public void doConfirm() {
        send();
    }
}
