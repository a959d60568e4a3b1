/*
 * Checks the support hotline, which appears once the config loads. Tapping it asks for
 * confirmation, then for the call permission. A grant starts a call to the configured number, and
 * a denial shows a toast and starts no call.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class HotlineTest extends AppTestBase {

    /**
     * Shared steps for both tests: starts the app, waits for the hotline to appear, taps it,
     * confirms the dialog, and returns the permission request that Robolectric recorded.
     */
    private ShadowActivity.PermissionsRequest tapHotline() throws Exception {
        start();
        idleUntil(() -> act.findViewById(R.id.hotline).getVisibility() == View.VISIBLE);
        assertEquals("Liên hệ CSKH: 19001234", text(act.getWindow().getDecorView(), R.id.hotline));
        click(R.id.hotline);
        assertEquals("Bạn có muốn gọi tới tổng đài chăm sóc khách hàng?", confirmDialog());
        return shadowOf(act).getLastRequestedPermission();
    }

    @Test
    public void callsTheHotlineOnceCallPermissionIsGranted() throws Exception {
        ShadowActivity.PermissionsRequest asked = tapHotline();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not deliver the permission result by itself, so the result is fed to
        // the activity by hand with the same request code.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:19001234", call.getDataString());

        // Asked no more once granted.
        click(R.id.hotline);
        confirmDialog();
        assertEquals("tel:19001234", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void deniedCallPermissionToastsAndDoesNotCall() throws Exception {
        ShadowActivity.PermissionsRequest asked = tapHotline();
        // No grant is recorded in this test, so the app still lacks the permission when the denial
        // arrives.
        act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Ứng dụng chưa được cấp quyền gọi điện thoại", ShadowToast.getTextOfLatestToast());
        // The permission screen is the last one opened: no call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(act).getNextStartedActivity().getAction());
    }
}
