/*
 * Provides a base activity that subclasses extend for shared screen behaviour. onCreate throws
 * unless the subclass overrides handlAppForceKilled to return true. It then starts optional GCM
 * registration, an optional update check and, on the home screen outside dev mode, the security
 * provider update. While resumed, the activity is the static session-timeout receiver of
 * VegaRequest and can watch the soft keyboard through a layout listener; onDestroy undoes this and
 * cancels pending requests. Back presses go first to the registered navigation controllers, then
 * to the main menu stack, then to the fragment back stack.
 */
package vn.com.mimenix.projectbase;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.android.volley.OnSessionTimeout;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import vn.com.mimenix.projectbase.adapterV1.VegaRequestV1;
import vn.com.mimenix.projectbase.checkupdate.CheckUpdateApi;
import vn.com.mimenix.projectbase.gcm.Gcm;
import vn.com.mimenix.projectbase.homescreen.BaseNavigationController;
import vn.com.mimenix.projectbase.mainMenu.MainMenuStack;
import vn.com.mimenix.projectbase.network.AutoValidateListener;
import vn.com.mimenix.projectbase.network.VegaRequest;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;
import vn.com.mimenix.projectbase.network.api.AddRequestUtil;
import vn.com.mimenix.projectbase.util.ApplicationState;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.VLog;
import vn.com.mimenix.projectbase.util.VolleyUtil;

/**
 * You need use to show dialog, toast.
 * <br>{@link #showProgressDialog(String, DialogInterface.OnCancelListener)}
 * to show {@link ProgressDialog} more easy
 * <br>{@link #showToast(String)} to show {@link Toast} more easy<br>
 * You MUST override some function special for this:<br>
 * 1. {@link #handlAppForceKilled()} or you will get a {@link RuntimeException}<br>
 * 2. {@link #isCreenRegisterGcm()} and {@link #getGcmUtil()} if you want to register GCM<br>
 * 3. {@link #getCheckUpdateApi()} for get api check update<br>
 * 4. {@link #autoLoginWhenSesstionTimeout(AutoValidateListener)} will be call when session timeout
 */
public abstract class ActivitiBase extends AppCompatActivity implements AddRequestTag, BaseNavigationController,
        ProviderInstaller.ProviderInstallListener, OnSessionTimeout {
    /**
     * Created on the first call to getAddRequestTag and kept for the activity's life; onDestroy
     * cancels every request it tracks.
     */
    public AddRequestUtil addRequestUtil;

    /**
     * True before onCreate and after onDestroy; the action bar setters return early while it is
     * set.
     */
    public boolean isDestroyed = true;

    private Gcm.RegisterBackground registerGcm;
    protected Toast toast;
    /**
     * Holds the request IDs whose action bar spinner is showing; as a set, an ID added twice is
     * counted once. It is created in onCreate, so the spinner methods must not run before that.
     */
    private Set<Long> mapProgressActionBar;
    protected ProgressDialog progressDialog;
    protected ArrayList<BaseNavigationController> listNavigationController;

    private boolean mRetryProviderInstall = false;
    /**
     * Passed to the Play Services error dialog and matched again in onActivityResult to decide
     * whether to retry the provider install.
     */
    private int ERROR_DIALOG_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default handlAppForceKilled returns false, so any subclass that does not override it
        // to return true fails here at creation.
        if (!handlAppForceKilled())
            throw new RuntimeException("Devuser You need handle activity force killed by sameple code below hehe");
        mapProgressActionBar = new HashSet<>();
        isDestroyed = false;
        initGcm();
        doCheckUpdate();
        // The security provider update runs only on the home screen with dev_mode false; every
        // other case just logs.
        if (isHomeScreen() && !getResources().getBoolean(R.bool.dev_mode))
            ProviderInstaller.installIfNeededAsync(this, this);
        else Log.e("mKid", "You in dev mode, please change when release config.xml");
    }

    protected boolean handlAppForceKilled() {
        return false;
    }

    @Override
    public AddRequestUtil getAddRequestTag() {
        // Created on the first call and returned unchanged afterwards.
        if (addRequestUtil == null) {
            synchronized (ActivitiBase.class) {
                if (addRequestUtil == null)
                    addRequestUtil = new AddRequestUtil();
            }
        }
        return addRequestUtil;
    }

    protected void initGcm() {
        // Registration starts only when the screen opts in, a GCM id is configured and getGcmUtil
        // returns a helper. The returned task is kept so onDestroy can cancel it.
        if (isCreenRegisterGcm() && isEnableGcm() && getGcmUtil() != null)
            registerGcm = getGcmUtil().init();
    }

    /**
     * The spinner turns on only when the first ID arrives. For example, show(1), show(2), hide(1)
     * keeps it visible, and hide(2) turns it off.
     */
    public void showActionbarProgress(long reqID) {
        if (mapProgressActionBar.size() == 0)
            setSupportProgressBarIndeterminateVisibility(true);
        mapProgressActionBar.add(reqID);
    }

    public void hideActionBarProgress(long reqID) {
        // Removing an unknown ID while the set is empty still turns the spinner off.
        mapProgressActionBar.remove(reqID);
        if (mapProgressActionBar.isEmpty()) {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    protected boolean isCreenRegisterGcm() {
        return false;
    }

    protected boolean isHomeScreen() {
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // The listener is removed only if attachKeyboardListeners added it. API 16 and above use
        // removeOnGlobalLayoutListener; older versions use the deprecated name.
        if (isAttachListenKeyboardShow) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
            } else {
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
            }
        }
        if (registerGcm != null)
            registerGcm.cancel(true);
        if (addRequestUtil != null)
            addRequestUtil.cancelAllRequest();
        isDestroyed = true;
        // Only the home screen calls VolleyUtil.finishApp when destroyed; other screens just log.
        if (isHomeScreen()) {
            VolleyUtil.finishApp(getApplication());
        } else {
            VLog.e("Please set this is home?");
        }
        super.onDestroy();
    }

    protected boolean isEnableGcm() {
        // GCM counts as enabled when the gcm_id string resource is non-empty.
        return !TextUtils.isEmpty(getString(R.string.gcm_id));
    }

    public boolean isEnableCroton() {
        return false;
    }

    public void showProgressDialog(String message, boolean isCancelable, DialogInterface.OnCancelListener cancelListener) {
        // One dialog is created and reused. Each call resets its message, cancel listener and
        // cancelable flag, and a touch outside never cancels it.
        if (progressDialog == null) {
            synchronized (getClass()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(this);
                    if (getProgressDialogDrawable() != null)
                        progressDialog.setIndeterminateDrawable(getProgressDialogDrawable());
                }
            }
        }
        progressDialog.setMessage(message);
        progressDialog.setOnCancelListener(cancelListener);
        progressDialog.setCancelable(isCancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    protected Drawable getProgressDialogDrawable() {
        return null;
    }

    public void showProgressDialog(String message, final DialogInterface.OnCancelListener cancelListener) {
        // Shortcut that always makes the dialog cancelable.
        showProgressDialog(message, true, cancelListener);
    }

    public void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void showToast(@StringRes int stringId) {
        showToast(getString(stringId));
    }

    public void showToast(String message) {
        // A null or empty message shows nothing. A single Toast is reused, so a new message
        // replaces the text of the one on screen instead of queueing a second toast.
        if (!TextUtils.isEmpty(message)) {
            if (toast == null)
                synchronized (getClass()) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
                }
            toast.setText(message);
            toast.show();
        }
    }

    public void showAlert(String messageAlert) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setMessage(messageAlert)
                .setPositiveButton(R.string.close_dialog_update, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertAlert = alertBuilder.create();
        alertAlert.show();
    }

    @Override
    public void onSessionTimeout() {
        try {
            // Posting to the UI thread lets this callback be invoked from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AutoValidateListener validateListener = new AutoValidateListener() {
                        @Override
                        public void onValidateFinish() {
                            // Both flags are cleared only after the subclass reports through the
                            // listener that its login finished.
                            VegaRequest.isAlreadyHandleSessionExpired = false;
                            VegaRequestV1.isAlreadyHandleSessionExpired = false;
                        }
                    };
                    autoLoginWhenSesstionTimeout(validateListener);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Implementations must call listener.onValidateFinish when done, or the two session flags are
     * never cleared.
     */
    public abstract void autoLoginWhenSesstionTimeout(AutoValidateListener listener);

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationState.getInstant().isResume = true;
        // Only the resumed activity is registered. Android pauses the old activity before it
        // resumes the new one, so the clearing in onPause does not undo the new registration.
        VegaRequest.onSessionTimeout = this;
        attachKeyboardListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ApplicationState.getInstant().isResume = false;
        VegaRequest.onSessionTimeout = null;
    }

    @Override
    public void onBackPressed() {
        // Controllers are asked in list order, and the first one that returns true consumes the
        // press.
        if (listNavigationController != null) {
            for (BaseNavigationController navigationControll : listNavigationController) {
                if (navigationControll.onBackHardButtonPress()) {
                    return;
                }
            }
        }
        // If the main menu stack handled back, a local broadcast announces the change. Otherwise
        // the activity finishes when the fragment back stack has at most one entry, and pops it
        // when it has more.
        if (MainMenuStack.getInstant().onbackPress())
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("base_main_menu_change_1205"));
        else if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    public abstract int getMainContentViewId();

    public void setActionBarTitle(@StringRes int stringId) {
        setActionBarTitle(getString(stringId));
    }

    public void setActionBarTitle(String titleStr) {
        setActionBarTitle(titleStr, false);
    }

    public void setActionBarTitle(String titleStr, boolean isUpperCase) {
        // Does nothing after destroy, without an action bar, or for a null title.
        if (isDestroyed)
            return;
        if (getSupportActionBar() == null || titleStr == null)
            return;
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        // Upper-casing uses the device's default locale.
        if (isUpperCase)
            getSupportActionBar().setTitle(titleStr.toUpperCase(Locale.getDefault()));
        else
            getSupportActionBar().setTitle(titleStr);
    }

    public void setActionBarLogo(@DrawableRes int drawId) {
        if (isDestroyed)
            return;
        if (getSupportActionBar() == null)
            return;
        // Logo mode hides the title, the reverse of setActionBarTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(drawId);
    }


    @Override
    public boolean onBackHardButtonPress() {
        return false;
    }

    @Override
    public boolean onNavigationClick() {
        return false;
    }

    public synchronized void setNavigationController(BaseNavigationController... controllers) {
        // Each call replaces the whole list. An explicit null argument, or no arguments at all,
        // leaves an empty list, so back presses skip straight to the menu stack.
        listNavigationController = new ArrayList<>();
        if (controllers != null) {
            for (BaseNavigationController controller : controllers) {
                listNavigationController.add(controller);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Every saved state carries this key set to true, so a recreated instance receives it in
        // the Bundle passed to onCreate.
        outState.putBoolean(ConstantBase.APP_IS_KILLED, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onProviderInstalled() {
        Log.e("SSL", "ProviderInstalled");
    }

    @Override
    public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
        Log.e("SSL", "ProviderInstallFailed");
        // A recoverable error shows the Play Services dialog with ERROR_DIALOG_REQUEST_CODE.
        // Cancelling that dialog, or any unrecoverable error, ends in
        // onProviderInstallerNotAvailable, which only logs.
        if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
            GooglePlayServicesUtil.showErrorDialogFragment(
                    errorCode, this, ERROR_DIALOG_REQUEST_CODE,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onProviderInstallerNotAvailable();
                        }
                    });
        } else {
            onProviderInstallerNotAvailable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ERROR_DIALOG_REQUEST_CODE) {
            // The retry itself waits for onPostResume, after the activity has been resumed again.
            mRetryProviderInstall = true;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Retry updating the security provider after returning from the error dialog
        if (mRetryProviderInstall) {
            ProviderInstaller.installIfNeededAsync(this, this);
        }
        // The flag is cleared on every post-resume, so each dialog result triggers at most one
        // retry.
        mRetryProviderInstall = false;
    }

    private void onProviderInstallerNotAvailable() {
        Log.e("SSL", "ProviderInstallerNotAvailable");
    }

    private boolean isAttachListenKeyboardShow = false;
    private boolean isKeyboardShow = false;
    /**
     * Height in pixels of the last keyboard seen by the layout listener, or 0 once it is judged
     * hidden.
     */
    private int keyboardHeight;

    public boolean isShowSoftKeyboard() {
        return isKeyboardShow;
    }

    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    // For derrive to override when need listen keyboard is shown
    protected boolean needListenKeyboardShow() {
        return false;
    }


    protected void attachKeyboardListeners() {
        // onResume calls this every time; the flag ensures the listener is added at most once.
        // Subclasses opt in by returning true from needListenKeyboardShow.
        if (isAttachListenKeyboardShow)
            return;
        if (!needListenKeyboardShow())
            return;
        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);
        isAttachListenKeyboardShow = true;
    }

    @SuppressWarnings("deprecation")
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            // Compares the root view with the content view; a gap of 150 px or less counts as no
            // keyboard. For example, a root of 1920, content of 1000 and status bar top of 72 give
            // a gap of 920, so keyboard_visible is sent with keyboard_height 848. With a content
            // height of 1850 the gap is 70, so keyboard_hide is sent.
            int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight();
            // The top of the content view within the window is taken as the status bar height and
            // subtracted from the gap.
            int statusBarHeight = getWindow().findViewById(android.R.id.content).getTop();
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ActivitiBase.this);
            // This runs on every layout pass, so the same broadcast can repeat with unchanged
            // values.
            if (heightDiff <= 150) {
                Intent intent = new Intent("keyboard_hide");
                localBroadcastManager.sendBroadcast(intent);
                isKeyboardShow = false;
                keyboardHeight = 0;
            } else {
                int keyboardH = heightDiff - statusBarHeight;
                Intent intent = new Intent("keyboard_visible");
                intent.putExtra("keyboard_height", keyboardH);
                localBroadcastManager.sendBroadcast(intent);
                keyboardHeight = keyboardH;
                isKeyboardShow = true;
            }
        }
    };

    /**
     * please override it if need auto check update
     */
    protected CheckUpdateApi getCheckUpdateApi() {
        return null;
    }

    protected void doCheckUpdate() {
        // Runs once per onCreate, and only when a subclass supplies an API; the activity is passed
        // in for both arguments.
        if (getCheckUpdateApi() != null) {
            getCheckUpdateApi().checkUpdate(this, this);
        }
    }

    /**
     * initGcm may call this up to twice, so an implementation should return the same helper each
     * time.
     */
    protected abstract Gcm getGcmUtil();

    /**
     * These network helpers forward to the Application, which must be an ApplicationBase or the
     * cast throws ClassCastException.
     */
    public void startNetWorkListen(String url) {
        ((ApplicationBase) this.getApplication()).startNetWorkListen(url);
    }

    public void stopNetWorkListen() {
        ((ApplicationBase) this.getApplication()).stopNetWorkListen();
    }

    public void getNetWorkStatus() {
        ((ApplicationBase) this.getApplication()).getNetWorkStatus();
    }
}
