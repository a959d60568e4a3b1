/*
 * Drives the account list against a local OTP server. The list shows the newest account first and
 * renews each code when its period ends. The tests also check that no loading dialog is left
 * showing, both when some rows do not fit on screen and when the server no longer knows the stored
 * accounts.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import otpserver.OtpServer;
import vn.com.mimenix.projectbase.ApplicationBase;

public class AccountListTest extends AppTestBase {

    @Test
    public void showsEachAccountsOtpNewestFirstAndRenewsItEachPeriod() throws Exception {
        server.stop();
        // The server reads the period when it starts, so it is restarted with a 3-second period,
        // and the property is cleared for later tests. The app must then point at the new port.
        System.setProperty("otp.period", "3");
        server = OtpServer.start(0);
        System.clearProperty("otp.period");
        ApplicationBase.baseUrl = "http://localhost:" + server.getPort() + "/";
        startWithAccounts("alice", "bob");
        // A timer of 2 or 3 s on both rows shows that each row runs on the short period.
        refreshUntil(() -> text(list().getChildAt(0), R.id.timer).matches("[2-3] s")
                && text(list().getChildAt(1), R.id.timer).matches("[2-3] s"));
        assertEquals("bob", text(list().getChildAt(0), R.id.tv_user));
        assertEquals("alice", text(list().getChildAt(1), R.id.tv_user));
        for (int i = 0; i < 2; i++) {
            assertTrue(text(list().getChildAt(i), R.id.otp).matches("\\d{6}"));
            assertEquals("Tắt", text(list().getChildAt(i), R.id.btn_start));
        }
        final String otp = text(list().getChildAt(0), R.id.otp);
        // Refreshes past the 3-second period until the top row's code changes.
        refreshUntil(() -> !otp.equals(text(list().getChildAt(0), R.id.otp)));
        assertTrue(text(list().getChildAt(0), R.id.otp).matches("\\d{6}"));
    }

    @Test
    public void hidesTheLoadingDialogWhenTheLastRowIsOffScreen() throws Exception {
        startWithAccounts("bao.ho", "chi.dang", "dung.ly");
        refreshUntil(() -> text(list().getChildAt(0), R.id.otp).matches("\\d{6}"));
        assertTrue(list().getChildCount() < 3);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aServerThatLostTheAccountsLeavesNoLoadingDialog() throws Exception {
        startWithAccounts("alice");
        // Destroying the activity and starting a fresh server leaves the app storing an account
        // that the server no longer has.
        controller.pause().stop().destroy();
        server.stop();
        server = OtpServer.start(0);
        ApplicationBase.baseUrl = "http://localhost:" + server.getPort() + "/";
        start();
        idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, list().getChildCount());
    }
}
