/*
 * Covers the confirm-code screen: resending the code, and rejecting an empty or wrong code. It
 * also checks that an account is stored only once, whether it is confirmed twice in a row or from
 * both the button and the keyboard before the server replies.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import calnozo.vega.com.vn.calnozo.screen.ConfirmFragment;
import calnozo.vega.com.vn.calnozo.screen.LoginFragment;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;

public class ConfirmTest extends AppTestBase {

    /**
     * Fills the login form for alice and waits until the server's reply has opened the confirm
     * screen.
     */
    private void openConfirm() throws Exception {
        type(R.id.et_username, "alice");
        type(R.id.et_phonenumber, "0912345678");
        click(R.id.btn_login);
        idleUntil(() -> screen() instanceof ConfirmFragment);
    }

    @Test
    public void rightCodeStoresTheAccountOnceAndOpensTheList() throws Exception {
        start();
        openConfirm();
        String first = server.lastCode("alice");
        // Asking for a new code must make the server issue one that differs from the first.
        click(R.id.note_send_sms);
        idleUntil(() -> "Mã xác nhận đã được gửi lại, vui lòng chờ tin nhắn".equals(ShadowToast.getTextOfLatestToast()));
        assertNotEquals(first, server.lastCode("alice"));
        back();
        assertTrue(screen() instanceof LoginFragment);

        addAccount("alice");
        assertEquals(Arrays.asList("alice"), PreferenceUtils.getAccount(act));
        click(R.id.btn_add_account);
        // Confirming the same name a second time must still leave one stored account and one row.
        addAccount("alice");
        assertEquals(Arrays.asList("alice"), PreferenceUtils.getAccount(act));
        assertEquals(1, list().getChildCount());
    }

    @Test
    public void emptyOrWrongCodeToastsAndStays() throws Exception {
        start();
        openConfirm();
        click(R.id.btn_login_complete);
        assertEquals("Vui lòng nhập mã xác nhận", ShadowToast.getTextOfLatestToast());
        // Prefixing the real code gives a code the server rejects.
        type(R.id.et_confirm_code, "x" + server.lastCode("alice"));
        click(R.id.btn_login_complete);
        idleUntil(() -> "Mã xác nhận không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen() instanceof ConfirmFragment);
        assertTrue(PreferenceUtils.getAccount(act).isEmpty());
    }

    @Test
    public void confirmingFromButtonAndKeyboardBeforeTheReplyStoresOnce() throws Exception {
        start();
        openConfirm();
        type(R.id.et_confirm_code, server.lastCode("alice"));
        // Both confirm paths fire before the looper runs any reply handling. awaitReplies then
        // waits until every reply sent so far has been handled.
        act.findViewById(R.id.btn_login_complete).performClick();
        ((EditText) act.findViewById(R.id.et_confirm_code)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        awaitReplies();
        idleUntil(() -> list() != null && list().getChildCount() == 1);
        assertEquals(Arrays.asList("alice"), PreferenceUtils.getAccount(act));
    }
}
