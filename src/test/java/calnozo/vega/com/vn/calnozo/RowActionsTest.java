/*
 * Exercises the buttons on each account row: switching a row's OTP off and on through confirm
 * dialogs, copying a code to the clipboard, and deleting rows. It checks that the other rows and
 * the stored accounts are left as expected. Storage keeps accounts oldest first, while the list
 * shows them newest first.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;

public class RowActionsTest extends AppTestBase {

    /**
     * Adds alice, then bob, so bob is row 0 and alice row 1, then waits until both rows show a
     * six-digit code.
     */
    private void twoAccountsOn() throws Exception {
        startWithAccounts("alice", "bob");
        refreshUntil(() -> text(list().getChildAt(1), R.id.otp).matches("\\d{6}")
                && text(list().getChildAt(0), R.id.otp).matches("\\d{6}"));
    }

    private String row(int i, int id) {
        return text(list().getChildAt(i), id);
    }

    /**
     * Clicks a view inside row i and runs pending main-looper work, as click does for activity
     * views.
     */
    private void clickRow(int i, int id) {
        list().getChildAt(i).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesOtpOffAndOnAndCopiesIt() throws Exception {
        twoAccountsOn();
        clickRow(0, R.id.btn_start);
        assertEquals("Bạn có muốn tắt OTP cho tài khoản bob không?", confirmDialog());
        // The list's refresh has redrawn the row (it puts back the hidden OTP text, which the
        // reply's redraw clears), so the row's button now switches the OTP on.
        refreshUntil(() -> row(0, R.id.btn_start).equals("Bật") && row(0, R.id.otp).matches("\\d{6}")
                && list().getChildAt(0).findViewById(R.id.otp).getVisibility() == View.GONE);
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.otp).getVisibility());
        // A switched-off row shows a zero timer, while the other row keeps running.
        assertEquals("0 s", row(0, R.id.timer));
        assertEquals("Tắt", row(1, R.id.btn_start));

        clickRow(0, R.id.btn_start);
        assertEquals("Bạn có muốn bật OTP cho tài khoản bob", confirmDialog());
        // A timer of 1 s or more shows that bob's code is running again.
        refreshUntil(() -> row(0, R.id.btn_start).equals("Tắt") && row(0, R.id.timer).matches("[1-9]\\d* s"));
        assertTrue(row(0, R.id.otp).matches("\\d{6}"));

        clickRow(1, R.id.btn_copy);
        assertEquals("Đã sao chép mã OTP", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard must hold the code shown in the row.
        assertEquals(row(1, R.id.otp), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deletingARowLeavesTheOthersAlone() throws Exception {
        twoAccountsOn();
        clickRow(0, R.id.btn_delete);
        assertEquals("Bạn có muốn xóa tài khoản này?", confirmDialog());
        // Storage changes as soon as the dialog is confirmed. The list catches up only after the
        // server replies and a refresh runs.
        assertEquals(Arrays.asList("alice"), PreferenceUtils.getAccount(act));
        awaitReplies();
        refreshUntil(() -> list().getChildCount() == 1);
        assertEquals("alice", row(0, R.id.tv_user));
        assertEquals("Tắt", row(0, R.id.btn_start));
        assertTrue(row(0, R.id.otp).matches("\\d{6}"));

        // The last row.
        clickRow(0, R.id.btn_delete);
        confirmDialog();
        awaitReplies();
        refreshUntil(() -> list().getChildCount() == 0);
        assertTrue(PreferenceUtils.getAccount(act).isEmpty());
    }

    @Test
    public void deletingARowKeepsTheStoredOrderOldestFirst() throws Exception {
        // These are stored oldest first, and the list shows them newest first, so deleting row 1
        // removes the middle account.
        startWithAccounts("tuan.pham", "thu.ngo", "vy.truong");
        clickRow(1, R.id.btn_delete);
        confirmDialog();
        assertEquals(Arrays.asList("tuan.pham", "vy.truong"), PreferenceUtils.getAccount(act));
        awaitReplies();
        // Recreating the activity rebuilds the list from storage, which shows that the stored
        // order survives the deletion.
        controller.pause().stop().destroy();
        start();
        idleUntil(() -> list().getChildCount() == 2);
        assertEquals("vy.truong", row(0, R.id.tv_user));
        assertEquals("tuan.pham", row(1, R.id.tv_user));
    }
}
