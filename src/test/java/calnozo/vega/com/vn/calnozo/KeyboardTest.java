/*
 * Checks the soft keyboard, which is shown for the focused name field at start. It stays up on a
 * touch inside that field and hides on a touch elsewhere or when the activity pauses.
 */
package calnozo.vega.com.vn.calnozo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowInputMethodManager;

public class KeyboardTest extends AppTestBase {

    /**
     * Sends only an ACTION_DOWN event 2 px right of and below the view's top-left screen position,
     * so the point falls inside the view.
     */
    private void touch(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        act.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
    }

    @Test
    public void touchOutsideTheFieldOrPauseHidesTheKeyboard() throws Exception {
        start();
        final View name = act.findViewById(R.id.et_username);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        final ShadowInputMethodManager keyboard = shadowOf(imm);
        idleUntil(() -> name.isFocused() && keyboard.isSoftInputVisible());
        // Robolectric's activity reports as focused only the view it is told of.
        shadowOf(act).setCurrentFocus(name);

        touch(name);
        assertTrue(keyboard.isSoftInputVisible());
        touch(act.findViewById(R.id.version));
        assertFalse(keyboard.isSoftInputVisible());

        // Shows the keyboard again so that the pause is what hides it.
        imm.showSoftInput(name, 0);
        controller.pause();
        assertFalse(keyboard.isSoftInputVisible());
    }
}
