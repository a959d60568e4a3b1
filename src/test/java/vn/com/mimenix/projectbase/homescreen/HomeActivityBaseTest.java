/*
 * Exercises the home-activity behaviour of ExampleActivity. The tests cover the drawer opened from
 * the toolbar button, the swap between the drawer icon and the back arrow on detail screens, and
 * the order in which back walks the screens. They also cover the restart path taken when a saved
 * state is present, and the loading overlay. The current screen is told apart by the text it shows
 * in android.R.id.text1 inside the container.
 */
package vn.com.mimenix.projectbase.homescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.projectbase.LibTestBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.example.ExampleActivity;
import vn.com.mimenix.projectbase.example.ExampleScreen;
import vn.com.mimenix.projectbase.mainMenu.MainMenuStack;

public class HomeActivityBaseTest extends LibTestBase {

    /**
     * The current screen's text1 label, used as that screen's name in the assertions.
     */
    private static String screen(ExampleActivity act) {
        return ((TextView) act.findViewById(R.id.container).findViewById(android.R.id.text1)).getText().toString();
    }

    /**
     * Takes the toolbar's first ImageButton child as its navigation button and throws an
     * AssertionError if there is none.
     */
    private static View navigationButton(ExampleActivity act) {
        Toolbar toolbar = act.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                return toolbar.getChildAt(i);
        throw new AssertionError("no navigation button");
    }

    @Test
    public void drawerOpensFromTheToolbarAndDeliversTheItemOnceClosed() {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        Toolbar toolbar = act.findViewById(R.id.toolbar);
        assertEquals("News", screen(act));
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        click(navigationButton(act));
        // settle is needed because the drawer's slide only completes when the views are drawn.
        settle(act);
        assertTrue(act.mNavigationDrawerFragment.isDrawerOpen());
        click(navigationButton(act));
        settle(act);
        assertFalse(act.mNavigationDrawerFragment.isDrawerOpen());

        click(navigationButton(act));
        settle(act);
        // Clicks the second menu row; right after the click the screen is still "News", because
        // the choice is delivered only once the drawer has closed.
        click(((RecyclerView) act.findViewById(R.id.listmenu)).getChildAt(1));
        assertEquals("News", screen(act));
        settle(act);
        assertFalse(act.mNavigationDrawerFragment.isDrawerOpen());
        assertEquals("Settings", screen(act));

        // A detail screen: the back arrow replaces the drawer icon, which comes back on its click.
        click(act.findViewById(android.R.id.text1));
        assertEquals("Settings detail", screen(act));
        assertFalse(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
        click(navigationButton(act));
        assertEquals("Settings", screen(act));
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);

        // A home screen shown over a detail one drops it: the drawer icon is back.
        click(act.findViewById(android.R.id.text1));
        act.showHomeScreenContent(new ExampleScreen(), ExampleScreen.arguments("News", false));
        idle();
        assertEquals("News", screen(act));
        // The detail screen has been dropped, leaving the back stack empty.
        assertEquals(0, act.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(toolbar.getNavigationIcon() instanceof DrawerArrowDrawable);
    }

    @Test
    public void backKeyWalksBackStackThenDrawerHistoryThenMainMenusThenFinishes() {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        idle();
        // Opens the second menu row, "Settings", then its detail screen, so there is one
        // back-stack entry and one drawer-history step.
        click(((RecyclerView) act.findViewById(R.id.listmenu)).getChildAt(1));
        click(act.findViewById(android.R.id.text1));
        final List<String> menuChanges = new ArrayList<>();
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                menuChanges.add(intent.getAction());
            }
        }, new IntentFilter("base_main_menu_change_1205"));
        // Two entries on the main menu stack give the third back press a menu to return to.
        MainMenuStack.getInstant().push("home");
        MainMenuStack.getInstant().push("shop");

        // First back pops the detail screen, second returns through the drawer history to "News",
        // third pops the menu stack and sends one change broadcast, and the fourth finishes.
        act.onBackPressed();
        idle();
        assertEquals("Settings", screen(act));
        act.onBackPressed();
        idle();
        assertEquals("News", screen(act));
        act.onBackPressed();
        idle();
        assertEquals(1, menuChanges.size());
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    @Test
    public void restartsAtTheSplashWhenTheProcessWasKilled() {
        ActivityController<ExampleActivity> first = Robolectric.buildActivity(ExampleActivity.class).setup();
        Bundle saved = new Bundle();
        // Saving state into a bundle stands in for a killed process; creating with that bundle
        // takes the restart path.
        first.saveInstanceState(saved);

        // The activity is only created, not fully set up, so the assertions see what onCreate
        // alone did with the saved bundle.
        ExampleActivity again = Robolectric.buildActivity(ExampleActivity.class).create(saved).get();
        Intent splash = shadowOf(again).getNextStartedActivity();
        assertEquals(ExampleActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        assertTrue(again.isFinishing());
        // The restarted activity finishes before it inflates its layout, so it has no toolbar.
        assertNull(again.findViewById(R.id.toolbar));
    }

    @Test
    public void loadingOverlayCoversTheScreen() {
        ExampleActivity act = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        View overlay = act.findViewById(R.id.loadingContanner);
        act.showLoading();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        act.hideLoading();
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
