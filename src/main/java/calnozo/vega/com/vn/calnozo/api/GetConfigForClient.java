package calnozo.vega.com.vn.calnozo.api;

import android.content.Context;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.NewApiBase;

/**
 * Asks the server for the client's settings; the reply data is the support hotline. Sent when made.
 */
public class GetConfigForClient extends NewApiBase {

    public GetConfigForClient(Context context, AddRequestTag addRequestTag, LoadObjectListenerV1 listener) {
        super(addRequestTag, "GetConfigForClient", listener);
        send();
    }
}
