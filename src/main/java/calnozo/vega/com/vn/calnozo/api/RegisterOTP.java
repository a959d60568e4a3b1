package calnozo.vega.com.vn.calnozo.api;

import android.content.Context;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

/**
 * Registers an account name and phone number; the server sends a confirmation code by SMS.
 */
public class RegisterOTP extends NewApiBase {

    public RegisterOTP(Context context, AddRequestTag addRequestTag, String username, String phone, LoadObjectListenerV1 listener) {
        super(addRequestTag, "RegisterOTP", listener);
        putParam("username", username);
        putParam("phone", phone);
    }

    public void doRegister() {
        send();
    }
}
