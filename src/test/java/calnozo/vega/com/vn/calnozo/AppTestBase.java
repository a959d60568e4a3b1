package calnozo.vega.com.vn.calnozo;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import calnozo.vega.com.vn.calnozo.api.GetConfigForClient;
import calnozo.vega.com.vn.calnozo.home.HomeActivity;
import calnozo.vega.com.vn.calnozo.screen.ConfirmFragment;
import calnozo.vega.com.vn.calnozo.util.CalnoZo;
import otpserver.OtpServer;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.LibTestBase;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.network.api.RequestUtil;

/**
 * Starts the backend stand-in on a free port for each test and points the app at it; helpers act
 * on HomeActivity as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected OtpServer server;
    protected ActivityController<HomeActivity> controller;
    protected HomeActivity act;

    @Before
    public void startServer() throws Exception {
        server = OtpServer.start(0);
        ApplicationBase.baseUrl = "http://localhost:" + server.getPort() + "/";
        CalnoZo.instant = null; // static: fresh per test, as after a process start
    }

    @After
    public void stopServer() {
        RequestUtil.getInstant().cancelAllRequest(); // no late reply reaches the next test
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds; replies from the server arrive on other threads.
     */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        LibTestBase.idleUntil(condition);
    }

    protected HomeActivity start() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return act = controller.get();
    }

    protected Fragment screen() {
        return act.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected void type(int id, String text) {
        ((EditText) act.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        act.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void back() {
        act.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the latest dialog, after pressing its confirm button (the negative one). */
    protected static String confirmDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog.getWindow().getDecorView(), android.R.id.message);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    protected RecyclerView list() {
        return (RecyclerView) act.findViewById(R.id.users);
    }

    /** Registers and confirms an account from the Login screen; ends on the account list. */
    protected void addAccount(final String user) throws Exception {
        type(R.id.et_username, user);
        type(R.id.et_phonenumber, "0912345678");
        click(R.id.btn_login);
        idleUntil(() -> screen() instanceof ConfirmFragment);
        type(R.id.et_confirm_code, server.lastCode(user));
        click(R.id.btn_login_complete);
        idleUntil(() -> list() != null && list().getChildCount() > 0 && text(list(), R.id.tv_user).equals(user));
    }

    /** Starts the app and adds the accounts in this order; ends on the account list. */
    protected void startWithAccounts(String... users) throws Exception {
        start();
        for (int i = 0; i < users.length; i++) {
            if (i > 0) {
                click(R.id.btn_add_account);
            }
            addAccount(users[i]);
        }
    }

    /** Waits until the replies to the requests sent so far are handled: the queue answers in order. */
    protected static void awaitReplies() throws Exception {
        final boolean[] done = {false};
        new GetConfigForClient(null, null, new LoadObjectListenerV1() {
            @Override
            public void onRequestError(String message) {
                done[0] = true;
            }

            @Override
            public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 json) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    /** Lets the list's 2-s refresh run until the condition holds. */
    protected void refreshUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(2001, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }
}
