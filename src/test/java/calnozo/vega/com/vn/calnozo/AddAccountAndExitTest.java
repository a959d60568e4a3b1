package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import calnozo.vega.com.vn.calnozo.screen.LoginFragment;
import calnozo.vega.com.vn.calnozo.screen.ZenDetailFragment;

public class AddAccountAndExitTest extends AppTestBase {

    @Test
    public void addAccountOpensLoginAndBackOnTheListExits() throws Exception {
        start();
        addAccount("alice");
        click(R.id.btn_add_account);
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_back).getVisibility());
        click(R.id.btn_back);
        assertTrue(screen() instanceof ZenDetailFragment);
        click(R.id.btn_add_account);
        back();
        assertTrue(screen() instanceof ZenDetailFragment);

        back();
        assertFalse(act.isFinishing());
        assertEquals("Bạn có muốn thoát ứng dụng?", confirmDialog());
        assertTrue(act.isFinishing());
    }
}
