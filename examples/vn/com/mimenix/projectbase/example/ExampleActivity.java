package vn.com.mimenix.projectbase.example;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import vn.com.mimenix.projectbase.homescreen.BaseMainMenuObject;
import vn.com.mimenix.projectbase.homescreen.HomeActivityBase;
import vn.com.mimenix.projectbase.homescreen.VegaNavigationDrawerFragment;
import vn.com.mimenix.projectbase.network.AutoValidateListener;

/**
 * The home of an app built on the base library. HomeActivityBase brings the toolbar, the drawer,
 * the back handling and the loading overlay; this class fills in its hooks.
 */
public class ExampleActivity extends HomeActivityBase {

    @Override
    protected VegaNavigationDrawerFragment getNavigationFragment() {
        return new ExampleDrawerFragment();
    }

    @Override
    public void onNavigationDrawerItemSelected(BaseMainMenuObject item) {
        String title = ((ExampleDrawerFragment.Item) item).title;
        setActionBarTitle(title);
        showHomeScreenContent(new ExampleScreen(), ExampleScreen.arguments(title, false));
    }

    @Override
    protected void onMainScreenChangeListener(Fragment fragment) {
        // The back stack changed: the title follows the screen now shown.
        if (fragment != null)
            setActionBarTitle(fragment.getArguments().getString(ExampleScreen.TITLE));
    }

    @Override
    protected Intent getIntentStartSplash() {
        // An app starts its splash screen here; this example has none and starts over at its home.
        return new Intent(this, ExampleActivity.class);
    }

    @Override
    protected boolean needListenKeyboardShow() {
        // Screens hear "keyboard_visible" and "keyboard_hide" through LocalBroadcastManager.
        return true;
    }

    @Override
    public void autoLoginWhenSesstionTimeout(final AutoValidateListener listener) {
        // An app signs in again here, then sends RequestUtil's listRequestNeedReload again.
        new AlertDialog.Builder(this).setMessage("Session expired")
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onValidateFinish();
                    }
                }).show();
    }
}
