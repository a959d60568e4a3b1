/*
 * Wraps the server's "Detail" method for one username. getOtp only sends the request, and the OTP
 * arrives later through the listener's onFinish, not as a return value.
 */
package calnozo.vega.com.vn.calnozo.api;

import android.content.Context;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

/**
 * Fetches an account's current OTP; the reply data is Triple-DES encrypted.
 */
public class Detail extends NewApiBase {

    public Detail(Context context, AddRequestTag addRequestTag, String username, LoadObjectListenerV1 listener) {
        super(addRequestTag, "Detail", listener);
        putParam("username", username);
    }

    public void getOtp() {
        send();
    }
}
