/*
 * Adding an account from the list opens the login screen with a back button, and the list stops
 * refreshing while it is hidden. Back returns to the list, and back on the list asks before
 * finishing the activity.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import calnozo.vega.com.vn.calnozo.screen.LoginFragment;
import calnozo.vega.com.vn.calnozo.screen.ZenDetailFragment;

public class AddAccountAndExitTest extends AppTestBase {

    @Test
    public void addAccountOpensLoginAndBackOnTheListExits() throws Exception {
        start();
        addAccount("alice");
        // Counts adapter change callbacks after the list is left. The one-element array lets the
        // inner class update the count.
        final int[] refreshes = {0};
        list().getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        click(R.id.btn_add_account);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, refreshes[0]); // the list's refresh stops with it
        assertTrue(screen() instanceof LoginFragment);
        assertEquals(View.VISIBLE, act.findViewById(R.id.btn_back).getVisibility());
        click(R.id.btn_back);
        assertTrue(screen() instanceof ZenDetailFragment);
        click(R.id.btn_add_account);
        // Here the device back key, not the on-screen button, leaves the login screen.
        back();
        assertTrue(screen() instanceof ZenDetailFragment);

        back();
        assertFalse(act.isFinishing());
        assertEquals("Bạn có muốn thoát ứng dụng?", confirmDialog());
        assertTrue(act.isFinishing());
    }
}
