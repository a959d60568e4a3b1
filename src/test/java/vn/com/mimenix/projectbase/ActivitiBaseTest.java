/*
 * Drives ExampleActivity through the helpers of its base activity. The tests cover the progress
 * dialog, toast, alert, action bar title and logo, and the counted action-bar spinner. They also
 * check that tagged requests are cancelled on destroy, that back is handled with no navigation
 * controller, and that keyboard show and hide are broadcast. Each test builds its own activity,
 * and requests go to the local server that LibTestBase starts.
 */
package vn.com.mimenix.projectbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.projectbase.example.ExampleActivity;
import vn.com.mimenix.projectbase.example.ExampleScreen;

public class ActivitiBaseTest extends LibTestBase {

    @Test
    public void showsDialogsToastAlertActionBarAndSpinner() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        final ExampleActivity act = controller.get();
        // On the home screen, outside dev mode, the security provider update runs; Play services
        // are missing here, so it shows their dialog.
        idleUntil(() -> act.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog") != null);
        assertTrue(((DialogFragment) act.getSupportFragmentManager().findFragmentByTag("GooglePlayServicesErrorDialog")).getDialog().isShowing());

        final List<DialogInterface> cancelled = new ArrayList<>();
        // The cancel listener collects every DialogInterface it is handed, so the list size counts
        // the cancel callbacks.
        act.showProgressDialog("Loading", cancelled::add);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading", shadowOf(progress).getMessage());
        progress.cancel();
        idle();
        assertEquals(1, cancelled.size());
        // Showing again after the cancel brings back the same ProgressDialog object that was
        // captured above, rather than creating a new one.
        act.showProgressDialog("Saving", false, null);
        assertTrue(progress.isShowing());
        act.hideProgressDialog();
        assertFalse(progress.isShowing());

        act.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        act.showAlert("Offline");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Offline", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        click(alert.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(alert.isShowing());

        // Passing true makes the title show in upper case: "Inbox" becomes "INBOX".
        act.setActionBarTitle("Inbox", true);
        assertEquals("INBOX", act.getSupportActionBar().getTitle());
        act.setActionBarLogo(R.drawable.bg_button);
        assertNotNull(((Toolbar) act.findViewById(R.id.toolbar)).getLogo());
        // Setting a logo clears DISPLAY_SHOW_TITLE from the display options, so the masked value
        // is 0.
        assertEquals(0, act.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE);

        View spinner = act.findViewById(R.id.progressbar_actionbar);
        // The spinner stays up until every id that showed it has hidden it: with 1 and 2 shown,
        // hiding 1 leaves it visible and hiding 2 sets it to GONE.
        act.showActionbarProgress(1);
        act.showActionbarProgress(2);
        act.hideActionBarProgress(1);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        act.hideActionBarProgress(2);
        assertEquals(View.GONE, spinner.getVisibility());

        // A closed gate makes the server hold its reply for "slow", so the request is still in
        // flight when the activity is destroyed; stopServer opens the gate later.
        gates.put("slow", new java.util.concurrent.CountDownLatch(1));
        Request<String> tagged = act.getAddRequestTag().addRequest(new StringRequest(ApplicationBase.baseUrl + "slow", null, null));
        // Destroying the activity cancels the request that was added through its tagging helper.
        controller.pause().stop().destroy();
        assertTrue(tagged.isCanceled());
    }

    @Test
    public void backWithNoControllerPopsTheBackStack() {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        act.showDetailScreen(new ExampleScreen(), ExampleScreen.arguments("One", true));
        act.showDetailScreen(new ExampleScreen(), ExampleScreen.arguments("Two", true));
        idle();
        // Called with no argument; back then falls to the fragment manager, so the two detail
        // entries become one and the activity is not finishing.
        act.setNavigationController();
        act.onBackPressed();
        idle();
        assertEquals(1, act.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(act.isFinishing());
    }

    @Test
    public void keyboardShownAndHiddenAreBroadcast() {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        final List<Intent> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter("keyboard_visible");
        filter.addAction("keyboard_hide");
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);

        View content = act.findViewById(android.R.id.content);
        int top = content.getTop(), height = content.getHeight();
        // Shrinking the content view by 300 px and dispatching a global layout mimics a soft
        // keyboard opening; restoring the height below mimics it closing.
        content.layout(content.getLeft(), top, content.getRight(), top + height - 300);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        content.layout(content.getLeft(), top, content.getRight(), top + height);
        content.getViewTreeObserver().dispatchOnGlobalLayout();
        idle();

        assertEquals("keyboard_visible", heard.get(0).getAction());
        // The reported height is the root height minus the visible bottom. Example: root 800, top
        // 50, height 750 gives a bottom of 500 and a height of 800 − 750 + 300 − 50 = 300.
        assertEquals(content.getRootView().getHeight() - height + 300 - top, heard.get(0).getIntExtra("keyboard_height", 0));
        assertEquals("keyboard_hide", heard.get(1).getAction());
        assertFalse(act.isShowSoftKeyboard());
    }
}
