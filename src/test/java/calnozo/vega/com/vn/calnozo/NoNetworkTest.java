/*
 * Starts the app with no active network and an unreachable URL, then checks the load-error view,
 * its retry button and the hidden hotline. After connectivity returns, a retry must load the login
 * screen and the hotline.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import calnozo.vega.com.vn.calnozo.home.NativeNetworkStatusReceiver;
import vn.com.mimenix.projectbase.ApplicationBase;

public class NoNetworkTest extends AppTestBase {

    @Test
    public void noNetworkShowsRetryWhichLoadsTheScreenAndHotline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        network.setActiveNetworkInfo(null);
        String url = ApplicationBase.baseUrl;
        // Points requests away from the test server so that none can succeed while offline.
        ApplicationBase.baseUrl = "http://localhost:1/";
        start();
        awaitReplies();
        View error = act.findViewById(R.id.fragment_load_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("Không có kết nối mạng. Vui lòng thử lại.", text(error, R.id.tv_message_load_error));
        assertEquals(View.GONE, act.findViewById(R.id.hotline).getVisibility());
        click(R.id.bt_retry);
        // Retrying while still offline keeps the error view shown.
        assertEquals(View.VISIBLE, error.getVisibility());

        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast lets the app's network receiver see the new state. The test waits until
        // the receiver reports connected before restoring the real URL.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(NativeNetworkStatusReceiver::isConnected);
        ApplicationBase.baseUrl = url;
        click(R.id.bt_retry);
        assertEquals(View.GONE, error.getVisibility());
        click(R.id.btn_login);
        // A toast from the login button shows that the login form is live after the retry.
        assertEquals("Vui lòng nhập tên tài khoản", ShadowToast.getTextOfLatestToast());
        idleUntil(() -> act.findViewById(R.id.hotline).getVisibility() == View.VISIBLE);
        assertEquals("Liên hệ CSKH: 19001234", text(act.getWindow().getDecorView(), R.id.hotline));
    }
}
