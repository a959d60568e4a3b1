package calnozo.vega.com.vn.calnozo.api;

import android.content.Context;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

/**
 * Asks whether an account's OTP is on; the reply data holds its status.
 */
public class CheckStatus extends NewApiBase {

    public CheckStatus(Context context, AddRequestTag addRequestTag, String username, LoadObjectListenerV1 listener) {
        super(addRequestTag, "CheckStatus", listener);
        putParam("username", username);
    }

    public void doCheck() {
        send();
    }
}
