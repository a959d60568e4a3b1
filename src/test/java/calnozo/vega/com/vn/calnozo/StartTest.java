/*
 * Checks which screen HomeActivity opens on under Robolectric. With no saved account it shows the
 * "Ver 1.0" label and a LoginFragment in the container. After an account list is saved through
 * PreferenceUtils, a newly built activity shows ZenDetailFragment instead.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;

import calnozo.vega.com.vn.calnozo.home.HomeActivity;
import calnozo.vega.com.vn.calnozo.screen.LoginFragment;
import calnozo.vega.com.vn.calnozo.screen.ZenDetailFragment;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;

public class StartTest extends AppTestBase {

    @Test
    public void startsAtLoginWithoutAccountAndAtTheListWithOne() throws Exception {
        final HomeActivity act = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Ver 1.0", ((TextView) act.findViewById(R.id.version)).getText().toString());
        assertTrue(act.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        // Polls until the activity's mCheckHotline field is true, so the first activity's check
        // has finished before the account is saved.
        idleUntil(() -> act.mCheckHotline);

        PreferenceUtils.saveAccount(act, new ArrayList<>(Arrays.asList("alice")));
        // A second activity is built so that setup runs again, this time with the saved account
        // present.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ZenDetailFragment);
    }
}
