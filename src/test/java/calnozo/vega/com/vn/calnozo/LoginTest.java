/*
 * Covers the login screen: the clear buttons, and the checks for an empty name, an empty phone and
 * a bad phone format. It also covers a refusal from the server, and a good registration that opens
 * the confirm screen with the phone in its note and asks before exiting on back.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import calnozo.vega.com.vn.calnozo.screen.ConfirmFragment;
import calnozo.vega.com.vn.calnozo.screen.LoginFragment;
import vn.com.mimenix.projectbase.ApplicationBase;

public class LoginTest extends AppTestBase {

    @Test
    public void registersAndOpensConfirmWithNameAndPhone() throws Exception {
        start();
        // With no stored account, the login screen is the first screen and shows no back button.
        assertEquals(View.GONE, act.findViewById(R.id.btn_back).getVisibility());
        type(R.id.et_username, "x");
        assertEquals(View.VISIBLE, act.findViewById(R.id.clear_text_username).getVisibility());
        click(R.id.clear_text_username);
        assertEquals("", text(act.findViewById(R.id.container), R.id.et_username));
        type(R.id.et_phonenumber, "1");
        click(R.id.clear_text_phone);
        assertEquals(View.GONE, act.findViewById(R.id.clear_text_phone).getVisibility());

        // A code stored under alice afterwards shows that the padded, capitalised name ends up as
        // alice.
        type(R.id.et_username, " Alice ");
        type(R.id.et_phonenumber, "+84912345678");
        ((EditText) act.findViewById(R.id.et_phonenumber)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idleUntil(() -> screen() instanceof ConfirmFragment);
        assertEquals("Mã xác nhận đã được gửi tới số điện thoại +84912345678", text(act.findViewById(R.id.container), R.id.note));
        assertTrue(server.lastCode("alice") != null);

        // Back from Login with no account asks before closing the app.
        back();
        assertTrue(screen() instanceof LoginFragment);
        back();
        assertEquals("Bạn có muốn thoát ứng dụng?", confirmDialog());
        assertTrue(act.isFinishing());
    }

    @Test
    public void inputMistakesAndRefusalToastAndStayOnLogin() throws Exception {
        start();
        click(R.id.btn_login);
        assertEquals("Vui lòng nhập tên tài khoản", ShadowToast.getTextOfLatestToast());
        type(R.id.et_username, "alice");
        click(R.id.btn_login);
        assertEquals("Vui lòng nhập số điện thoại", ShadowToast.getTextOfLatestToast());
        // Six digits fail the format check, and the toast is read at once with no wait for a
        // reply.
        type(R.id.et_phonenumber, "091234");
        click(R.id.btn_login);
        assertEquals("Số điện thoại không đúng định dạng", ShadowToast.getTextOfLatestToast());

        // A server that refuses the registration: the stand-in knows no method under this path.
        ApplicationBase.baseUrl += "v0/";
        type(R.id.et_phonenumber, "0912345678");
        click(R.id.btn_login);
        // Only the start of the toast is checked, since the rest comes from the server's error.
        idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Phương thức không được hỗ trợ"));
        assertTrue(screen() instanceof LoginFragment);
    }
}
