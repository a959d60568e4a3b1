/*
 * First step of sign-in: it takes a user name and phone number, checks them, and asks the server
 * through RegisterOTP to send a confirmation code. A successful reply opens ConfirmFragment with
 * the phone and name in its arguments; the normalized values built during validation are the ones
 * forwarded. What back does depends on existing data. The back button, shown only when accounts
 * are saved, opens the detail list. The system back opens that list if CalnoZo holds details and
 * otherwise asks before closing the app.
 */
package calnozo.vega.com.vn.calnozo.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.api.RegisterOTP;
import calnozo.vega.com.vn.calnozo.home.FragmentBase;
import calnozo.vega.com.vn.calnozo.home.NativeNetworkStatusReceiver;
import calnozo.vega.com.vn.calnozo.util.Constant;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;
import calnozo.vega.com.vn.calnozo.util.Utils;
import calnozo.vega.com.vn.calnozo.util.CalnoZo;

public class LoginFragment extends FragmentBase {

    /**
     * Progress dialog for the register request; each start creates a new one, and the reply
     * handlers dismiss the latest.
     */
    ProgressDialog dialog;
    private TextView mBtnBack;
    private ImageView mBtnClearTextUserName, mBtnClearTextPhone;
    private TextView mBtnLogin;
    private EditText mEtUsername;
    private EditText mEtPhoneNumber;

    /**
     * Set only by isValidate, so they hold the values last submitted, not what the fields show
     * now.
     */
    private String mUsername;
    private String mPhonenumber;

    @Override
    protected int getLayoutId() {
        return R.layout.login_fragment;
    }

    @Override
    public void onBackListener() {
        super.onBackListener();
        // Example: with two entries in mDetailsInfo, back goes to the detail list; with none, the
        // user gets a dialog whose OK button finishes the activity.
        if (CalnoZo.getInstant().mDetailsInfo.size() != 0) {
            mAct.showFragment(new ZenDetailFragment(), null);
        } else {
            final String title = getString(R.string.notice);
            final String message = getString(R.string.finish_app);
            final String text_button = getString(R.string.button_ok);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mAct.finish();
                }
            };
            mAct.showDialog(title, message, text_button, listener);
        }
    }

    @Override
    protected void initViewObject() {
        init();
        listener();
    }

    private void listener() {
        mEtPhoneNumber.setOnEditorActionListener(mOnEnterListener);
        mEtPhoneNumber.setOnFocusChangeListener(mOnFocusChangePhone);
        mEtUsername.setOnFocusChangeListener(mOnFocusChangeUserName);
        mBtnClearTextUserName.setOnClickListener(mOnClearTextUserName);
        mBtnClearTextPhone.setOnClickListener(mOnClearTextPhone);
        mBtnLogin.setOnClickListener(mOnLoginListener);
        mEtUsername.addTextChangedListener(mOnTextChangeUsername);
        mEtPhoneNumber.addTextChangedListener(mOnTextChangePhoneNumber);
        mBtnBack.setOnClickListener(mOnBackHomeListener);
    }

    private void init() {
        mBtnBack = (TextView) mRoot.findViewById(R.id.btn_back);
        mEtUsername = (EditText) mRoot.findViewById(R.id.et_username);
        mEtPhoneNumber = (EditText) mRoot.findViewById(R.id.et_phonenumber);
        mBtnLogin = (TextView) mRoot.findViewById(R.id.btn_login);
        mBtnClearTextPhone = (ImageView) mRoot.findViewById(R.id.clear_text_phone);
        mBtnClearTextUserName = (ImageView) mRoot.findViewById(R.id.clear_text_username);
        // Back is offered only when at least one account is stored in preferences.
        if (PreferenceUtils.getAccount(mAct).size() != 0) {
            mBtnBack.setVisibility(View.VISIBLE);
        } else {
            mBtnBack.setVisibility(View.GONE);
        }
        // The field is focused and the keyboard raised only when a network connection is reported;
        // offline, the screen opens without the keyboard.
        if (NativeNetworkStatusReceiver.isConnected()) {
            // Posted so that the focus request runs after the field is attached and laid out.
            mEtUsername.post(new Runnable() {
                @Override
                public void run() {
                    mEtUsername.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(mEtUsername, 0);
                }
            });
        }
        // Shows the version label that ConfirmFragment hides.
        mAct.setVersionVisibility(true);

    }

    private boolean isValidate() {
        boolean result = true;
        // The name is trimmed and lowercased, e.g. " Alice " becomes "alice", whatever the device
        // locale. This normalized name is the one sent, confirmed and saved.
        mUsername = mEtUsername.getText().toString().trim().toLowerCase(Locale.ROOT);
        mPhonenumber = mEtPhoneNumber.getText().toString().trim();

        // Checks run in order and stop at the first failure, so at most one toast appears: with
        // both fields empty, only the user name message shows.
        if (mUsername.isEmpty()) {
            mAct.showToast(getString(R.string.username_empty));
            result = false;
        } else if (mPhonenumber.isEmpty()) {
            mAct.showToast(getString(R.string.phone_empty));
            result = false;
        } else if (!Utils.isPhone(mPhonenumber)) {
            mAct.showToast(getString(R.string.phone_format));
            result = false;
        }
        return result;
    }

    private View.OnClickListener mOnLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) {
                // The request carries the values isValidate just stored, and filterData forwards
                // those same fields once the reply arrives.
                RegisterOTP doRegister = new RegisterOTP(mAct, null, mUsername, mPhonenumber, listener);
                doRegister.doRegister();
            }
        }
    };

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onStartRequest() {
            dialog = new ProgressDialog(mAct);
            dialog.setMessage(getString(R.string.loading));
            dialog.show();
        }

        @Override
        public void onRequestError(String message) {
            // A transport error only closes the dialog; no toast is shown.
            dialog.dismiss();
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            Log.e("register", response.toString());
            dialog.dismiss();
            if (isSuccess) {
                // Only a successful reply moves on to the code screen; a failure shows the
                // server's message and keeps the typed values.
                filterData();
            } else {
                mAct.showToast(response.message);
            }
        }
    };

    /**
     * Packs the phone and name under the keys ConfirmFragment reads in initViewObject, then
     * switches to that screen.
     */
    private void filterData() {
        Bundle bundle = new Bundle();
        bundle.putString(Constant.PHONE_NUMBER, mPhonenumber);
        bundle.putString(Constant.ACCOUNTNAME, mUsername);
        mAct.showFragment(new ConfirmFragment(), bundle);
    }

    private View.OnClickListener mOnClearTextUserName = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtUsername.setText("");
        }
    };

    private View.OnClickListener mOnClearTextPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtPhoneNumber.setText("");
        }
    };
    private View.OnFocusChangeListener mOnFocusChangeUserName = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear button shows only while its field has focus and holds text; losing focus
            // always hides it.
            if (hasFocus) {
                if (mEtUsername.getText().toString().isEmpty()) {
                    mBtnClearTextUserName.setVisibility(View.GONE);
                } else {
                    mBtnClearTextUserName.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnClearTextUserName.setVisibility(View.GONE);
            }
        }
    };

    private View.OnFocusChangeListener mOnFocusChangePhone = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                if (mEtPhoneNumber.getText().toString().isEmpty()) {
                    mBtnClearTextPhone.setVisibility(View.GONE);
                } else {
                    mBtnClearTextPhone.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnClearTextPhone.setVisibility(View.GONE);
            }
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        // Because && binds tighter than ||, the test is done OR (Enter key down), and validation
        // runs only after that passes. Only the key-down event counts, so one Enter press submits
        // once. Example: IME next with no key event neither submits nor shows a toast.
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Submit on the IME "done" action or when Enter is pressed
            if ((actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && isValidate()) {
                RegisterOTP doRegister = new RegisterOTP(mAct, null, mUsername, mPhonenumber, listener);
                doRegister.doRegister();
            }
            // Returning false lets the system still apply its default handling, such as closing
            // the keyboard on done.
            return false;
        }
    };

    private TextWatcher mOnTextChangePhoneNumber = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Both callbacks set the same state, and onTextChanged runs second with the new text,
            // so it decides: clearing a one-digit number first shows the button, then hides it.
            if (s.length() != 0) {
                mBtnClearTextPhone.setVisibility(View.VISIBLE);
            } else {
                mBtnClearTextPhone.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                mBtnClearTextPhone.setVisibility(View.VISIBLE);
            } else {
                mBtnClearTextPhone.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private TextWatcher mOnTextChangeUsername = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Same rule as the phone watcher, applied to the user name's clear button.
            if (s.length() != 0) {
                mBtnClearTextUserName.setVisibility(View.VISIBLE);
            } else {
                mBtnClearTextUserName.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() != 0) {
                mBtnClearTextUserName.setVisibility(View.VISIBLE);
            } else {
                mBtnClearTextUserName.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnClickListener mOnBackHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Goes straight to the detail list without checking mDetailsInfo, unlike the system
            // back path.
            mAct.showFragment(new ZenDetailFragment(), null);
        }
    };

}
