/*
 * Hosts every screen fragment in R.id.container and opens the login screen when no account is
 * stored, or the detail screen otherwise. On creation it shows the app version and asks the server
 * for the support hotline config. getConfigListener shows or hides the hotline label and records
 * the outcome in mCheckHotline, which FragmentBase reads to retry the request. Tapping the hotline
 * opens a confirm dialog, and confirming dials the number, asking for the call permission first
 * where the platform needs it. The class also provides progress and alert dialog helpers, hides
 * the keyboard on outside taps and on pause, and passes back presses to the current fragment.
 */
package calnozo.vega.com.vn.calnozo.home;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;
import vn.com.mimenix.projectbase.util.FragmentTransactionBuilder;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.api.GetConfigForClient;
import calnozo.vega.com.vn.calnozo.screen.LoginFragment;
import calnozo.vega.com.vn.calnozo.screen.ZenDetailFragment;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;
import calnozo.vega.com.vn.calnozo.util.CalnoZo;

public class HomeActivity extends AppCompatActivity {
    protected ProgressDialog mProgressDialog;
    private TextView mTvVersion;
    /**
     * Set true only by a successful config response and false on error or failure.
     * FragmentBase.reloadPage fetches the config again only while this is false.
     */
    public boolean mCheckHotline = false;
    private TextView mTvHotLine;
    /**
     * Assigned in the same step that attaches the hotline click listener, so every dialing path
     * runs only after a successful load.
     */
    private String mPhoneNumber;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the call-permission
     * answer.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 10393;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up first, so failures later in onCreate are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_home);
        // Resets the shared CalnoZo lists each time the activity is created.
        CalnoZo.getInstant().mCurrentTimes = new ArrayList<>();
        CalnoZo.getInstant().mDetailsInfo = new ArrayList<>();
        mTvVersion = (TextView) findViewById(R.id.version);
        try {
            // If the package lookup fails, the version label keeps the text from its layout.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String verCode =  pInfo.versionName;
            mTvVersion.setText("Ver " + verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        mTvHotLine = (TextView) findViewById(R.id.hotline);
        //check api hotline
        new GetConfigForClient(this, null, getConfigListener);

        // An empty account list means no user is stored, so the login screen is shown.
        ArrayList<String> strAccount = PreferenceUtils.getAccount(this);
        if (strAccount.isEmpty()) {
            showFragment(new LoginFragment(), null);
        } else {
            showFragment(new ZenDetailFragment(), null);
        }
    }

    private void checkPhonePermission() {
        // Runtime permission checks exist only from API 23. Below that the permission is granted
        // at install, so the call starts directly.
        if (Build.VERSION.SDK_INT >= 23) {
            // Check Permissions Now
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                // ask for permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MY_PERMISSIONS_REQUEST_CALL_PHONE);
            } else {
                // The permission is already held here, so ACTION_CALL dials without showing the
                // dialer first.
                Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                phoneIntent.setData(Uri.parse("tel:" + mPhoneNumber));
                startActivity(phoneIntent);
            }
        } else {
            Intent phoneIntent = new Intent(Intent.ACTION_CALL);
            phoneIntent.setData(Uri.parse("tel:" + mPhoneNumber));
            startActivity(phoneIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
                // The result arrays are empty when the request is interrupted, so the length check
                // must pass before index 0 is read. An empty result counts as a denial and shows
                // the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The permission is checked again before the call is started.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
                        phoneIntent.setData(Uri.parse("tel:" + mPhoneNumber));
                        startActivity(phoneIntent);
                    }
                } else {
                    // Permission Denied
                    showToast(this.getString(R.string.permission_call_phone_denied));
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * This single listener is shared with FragmentBase.reloadPage. Whichever request finishes last
     * decides what the hotline label shows and the value of mCheckHotline.
     */
    public LoadObjectListenerV1 getConfigListener = new LoadObjectListenerV1() {
        @Override
        public void onStartRequest() {
        }

        @Override
        public void onRequestError(String error) {
            mCheckHotline = false;
            mTvHotLine.setVisibility(View.GONE);
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject response, VegaJsonV1 json) {
            Log.e("hotline", json.toString());
            if (isSuccess) {
                mCheckHotline = true;
                // json.data is used both as the displayed number and as the number dialed.
                mTvHotLine.setText("Liên hệ CSKH: " + json.data);
                mPhoneNumber = json.data;
                mTvHotLine.setVisibility(View.VISIBLE);
                mTvHotLine.setOnClickListener(CallHotLine());
            } else {
                mCheckHotline = false;
                mTvHotLine.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds a new listener on each call. A tap shows a confirm dialog, and only its action button
     * goes on to the permission check and the call.
     */
    private View.OnClickListener CallHotLine() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getString(R.string.hotline_title);
                String message = getString(R.string.hotline_message);
                String text_button = getString(R.string.button_ok);
                showDialog(title, message, text_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        checkPhonePermission();
                    }
                });
            }
        };
        return click;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showFragment(Fragment fragment, Bundle argument) {
        // Replaces whatever the container holds, uses the same enter and exit animations both
        // ways, and tags the transaction with the fragment's class name.
        FragmentTransactionBuilder builder = new FragmentTransactionBuilder(R.id.container,
                getSupportFragmentManager(),
                fragment)
                .setAgument(argument)
                .setAnim(R.anim.enter, R.anim.exit)
                .setAnimPop(R.anim.enter, R.anim.exit)
                .setBacktackTag(fragment.getClass().getName())
                .setType(FragmentTransactionBuilder.TransactionType.REPLACE);
        builder.commit();
    }

    /**
     * Creates one dialog on first use and reuses it afterwards. Later calls only change the
     * message, cancel listener and cancelability, and touching outside never cancels it.
     */
    public void showProgressDialog(String message, boolean isCancelable, DialogInterface.OnCancelListener onCancelListener) {
        if (mProgressDialog == null) {
            synchronized (getClass()) {
                if (mProgressDialog == null) {
                    mProgressDialog = new ProgressDialog(this);

                    Drawable drawableProgress = getProgressDialogDrawable();
                    if (drawableProgress != null) {
                        mProgressDialog.setIndeterminateDrawable(drawableProgress);
                    }
                }
            }
        }

        mProgressDialog.setMessage(message);
        mProgressDialog.setOnCancelListener(onCancelListener);
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Subclass hook; returning null keeps the default progress indicator.
     */
    protected Drawable getProgressDialogDrawable() {
        return null;
    }

    public void showProgressDialog(String message, DialogInterface.OnCancelListener onCancelListener) {
        showProgressDialog(message, true, onCancelListener);
    }

    public void showProgressDialog() {
        showProgressDialog(null, true, null);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, true, null);
    }

    public void hideProgressDialog() {

        // Does nothing if a progress dialog was never created.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The caller's action goes on the negative button, while the neutral button only dismisses the
     * dialog.
     */
    public void showDialog(String title, String message, String button, DialogInterface.OnClickListener onClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(button, onClick)
                .setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Calendar.HOUR is the 12-hour field, so the result counts seconds within the current
     * half-day, from 0 to 43199. For example, 3:25:10 PM gives 3*3600 + 25*60 + 10 = 12310.
     */
    public int getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int seconds = c.get(Calendar.SECOND);

        int times = minute * 60 + seconds + hour * 3600;
        return times;
    }

    @Override
    public void onBackPressed() {
        // Back presses go only to a FragmentBase in the container. This method does not pop or
        // finish anything itself.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof FragmentBase) {
            ((FragmentBase) fragment).onBackListener();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked. The event is always passed on, so the
        // touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // Raw coordinates are used because isViewContains compares against the view's position
            // on the whole screen.
            if (v instanceof EditText && !isViewContains(v, (int) ev.getRawX(), (int) ev.getRawY())) {
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The edges count as inside. A view at (100,200) with size 50x40 contains every x from 100 to
     * 150 and every y from 200 to 240.
     */
    private boolean isViewContains(View view, int rx, int ry) {
        int[] l = new int[2];
        view.getLocationOnScreen(l);
        int x = l[0];
        int y = l[1];
        int w = view.getWidth();
        int h = view.getHeight();

        if (rx < x || rx > x + w || ry < y || ry > y + h) {
            return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the activity pauses, if a view currently holds focus.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void setVersionVisibility(boolean status) {
        // mTvVersion is null until onCreate has run, so an earlier call does nothing.
        if (mTvVersion != null) {
            if (status) {
                mTvVersion.setVisibility(View.VISIBLE);
            } else {
                mTvVersion.setVisibility(View.GONE);
            }
        }

    }
}
