package vn.com.mimenix.projectbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import vn.com.mimenix.projectbase.example.ExampleActivity;

/**
 * The example's screens and dialog, and the network sampling of ApplicationBase they start.
 */
public class FragmentBaseTest extends LibTestBase {

    @Test
    public void screensAndDialogMakeTheirViewOnce() {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        FragmentManager fm = act.getSupportFragmentManager();
        View home = fm.findFragmentById(R.id.container).getView();
        click(home);
        click(fm.findFragmentById(R.id.container).getView());
        DialogFragmentBase dialog = (DialogFragmentBase) fm.findFragmentByTag("example_dialog");
        View dialogView = dialog.getView();
        assertTrue(dialog.getDialog().isShowing());
        click(dialogView);
        assertNull(fm.findFragmentByTag("example_dialog"));
        dialog.show(fm, "example_dialog");
        idle();
        assertSame(dialogView, dialog.getView());

        act.onBackPressed();
        idle();
        assertSame(home, fm.findFragmentById(R.id.container).getView());
    }

    @Test
    public void applicationSamplesTheNetworkForItsScreens() throws Exception {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        FragmentBase screen = (FragmentBase) act.getSupportFragmentManager().findFragmentById(R.id.container);
        ApplicationBase app = (ApplicationBase) act.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());

        screen.startNetWorkListen(ApplicationBase.baseUrl + "ping");
        assertTrue(app.isNetWorkListening());
        idleUntil(() -> seen.size() == 1);
        screen.stopNetWorkListen();
        assertFalse(app.isNetWorkListening());
        screen.getNetWorkStatus();
        idleUntil(() -> seen.size() == 2);
        assertEquals("/ping", seen.get(1).getRequestURI().toString());
    }
}
