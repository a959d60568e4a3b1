/*
 * Keeps the device's connection state in one static int that any class can read. getNetworkStatus
 * queries ConnectivityManager and stores the result, and both the broadcast callback and
 * FragmentBase call it. isConnected and is3GNetWork only read the stored value, so they reflect
 * the last query.
 */
package calnozo.vega.com.vn.calnozo.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NativeNetworkStatusReceiver extends BroadcastReceiver {
    /**
     * Holds 0 for offline, 1 for Wi-Fi and 2 for any other connected network, matching the
     * MENUTYPE values.
     */
    public static int networkStatus = 0;

    public enum MENUTYPE {
        CONNECTION_TYPE_OFF(0),
        CONNECTION_TYPE_WIFI(1),
        CONNECTION_TYPE_3G(2);

        private final int value;

        MENUTYPE(int type) {
            this.value = type;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getNetworkStatus already stores the result, so this assignment writes the same value
        // again.
        networkStatus = NativeNetworkStatusReceiver.getNetworkStatus(context);
    }

    public static boolean isConnected() {
        return networkStatus != MENUTYPE.CONNECTION_TYPE_OFF.getValue();
    }

    public static boolean is3GNetWork() {
        // True for any connected network that is not Wi-Fi, not only mobile data.
        return networkStatus == (MENUTYPE.CONNECTION_TYPE_3G.getValue());
    }

    public static int getNetworkStatus(Context ctx) {
        ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo currentNetworkInfo = connec.getActiveNetworkInfo();
        // No active network counts as offline.
        if (currentNetworkInfo == null) {
            networkStatus = MENUTYPE.CONNECTION_TYPE_OFF.getValue();
            return networkStatus;
        }

        if (currentNetworkInfo.isConnected()) {
            if (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkStatus = MENUTYPE.CONNECTION_TYPE_WIFI.getValue();
            } else {
                networkStatus = MENUTYPE.CONNECTION_TYPE_3G.getValue();
            }
        } else {
            // A network that exists but is not connected also counts as offline.
            networkStatus = MENUTYPE.CONNECTION_TYPE_OFF.getValue();
        }

        return networkStatus;
    }

}
