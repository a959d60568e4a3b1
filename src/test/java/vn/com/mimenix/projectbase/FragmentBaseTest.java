/*
 * Builds ExampleActivity and checks two things. Its screen and dialog fragments keep the same view
 * objects when they are hidden and shown again. ApplicationBase's image-loader disk cache and
 * network sampling work against the local server. Each step clicks or calls, then runs the main
 * looper before asserting.
 */
package vn.com.mimenix.projectbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.ByteArrayInputStream;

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
        // Clicking the home view puts another screen in the container; clicking that screen's view
        // opens the dialog tagged example_dialog.
        click(home);
        click(fm.findFragmentById(R.id.container).getView());
        DialogFragmentBase dialog = (DialogFragmentBase) fm.findFragmentByTag("example_dialog");
        View dialogView = dialog.getView();
        assertTrue(dialog.getDialog().isShowing());
        // Clicking the dialog's own view dismisses it and removes its tag from the fragment
        // manager.
        click(dialogView);
        assertNull(fm.findFragmentByTag("example_dialog"));
        dialog.show(fm, "example_dialog");
        idle();
        // Shown again, the dialog keeps the view it made the first time instead of inflating a new
        // one.
        assertSame(dialogView, dialog.getView());

        act.onBackPressed();
        idle();
        // Back returns to the home screen with the same view object it had before it was replaced.
        assertSame(home, fm.findFragmentById(R.id.container).getView());
    }

    @Test
    public void applicationSamplesTheNetworkForItsScreens() throws Exception {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        FragmentBase screen = (FragmentBase) act.getSupportFragmentManager().findFragmentById(R.id.container);
        ApplicationBase app = (ApplicationBase) act.getApplication();
        assertTrue(ImageLoader.getInstance().isInited());
        // Set up again for this app's folders: the disk cache keeps at most 100 files.
        ImageLoader.getInstance().destroy();
        app.initImageLoader();
        final DiskCache cache = ImageLoader.getInstance().getDiskCache();
        // Indices 0 to 100 make 101 one-byte entries, one more than the cap, so the oldest entry
        // must be evicted.
        for (int i = 0; i <= 100; i++)
            cache.save(ApplicationBase.baseUrl + i, new ByteArrayInputStream(new byte[1]), null);
        // Journal files are left out of the count; eviction can finish after save returns, so the
        // count is polled.
        idleUntil(() -> cache.getDirectory().listFiles(f -> f.isFile() && !f.getName().startsWith("journal")).length == 100);
        assertNull(cache.get(ApplicationBase.baseUrl + 0));

        // Sampling sends a request to the ping URL, and the server records it as the first
        // exchange in seen.
        screen.startNetWorkListen(ApplicationBase.baseUrl + "ping");
        assertTrue(app.isNetWorkListening());
        idleUntil(() -> seen.size() == 1);
        screen.stopNetWorkListen();
        assertFalse(app.isNetWorkListening());
        // A single status check sends one more request to /ping after listening has stopped.
        screen.getNetWorkStatus();
        idleUntil(() -> seen.size() == 2);
        assertEquals("/ping", seen.get(1).getRequestURI().toString());
    }
}
