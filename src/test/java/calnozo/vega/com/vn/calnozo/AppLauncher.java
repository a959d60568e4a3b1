/*
 * Launches HomeActivity under Robolectric against the base URL given by the calnozo.url property,
 * or the app default if it is unset. It then prints the visible text of the first screen, the
 * version and the hotline, as a manual smoke run.
 */
package calnozo.vega.com.vn.calnozo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.junit.runner.RunWith;

import calnozo.vega.com.vn.calnozo.home.HomeActivity;
import vn.com.mimenix.projectbase.ApplicationBase;

/**
 * Starts the app against a running backend (-Dcalnozo.url, see README) and prints its first screen.
 * Not a job test: surefire's default run skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ApplicationBase.baseUrl = System.getProperty("calnozo.url", ApplicationBase.baseUrl);
        HomeActivity act = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Idles the main looper for at most 60 rounds of 50 ms, about 3 s, and stops early once
        // the activity sets mCheckHotline.
        for (int i = 0; i < 60 && !act.mCheckHotline; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("Backend: " + ApplicationBase.baseUrl);
        print(act.findViewById(R.id.container));
        print(act.findViewById(R.id.version));
        TextView hotline = (TextView) act.findViewById(R.id.hotline);
        System.out.println(hotline.isShown() ? hotline.getText() : "(no hotline: config not loaded)");
    }

    /**
     * Walks the view tree depth first and skips anything not shown. Edit fields print as [hint:
     * text], other text views print their text, and other leaf views print nothing.
     */
    private static void print(View v) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof EditText) {
            System.out.println("[" + ((EditText) v).getHint() + ": " + ((EditText) v).getText() + "]");
        } else if (v instanceof TextView) {
            System.out.println(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
