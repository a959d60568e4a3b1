/*
 * Second step of sign-in: it shows the phone the code was sent to, takes the typed confirmation
 * code and sends it with the account name through Confirm. Both the phone and the name come from
 * the arguments bundle, which LoginFragment fills before opening this screen. On a successful
 * reply the name becomes the current user, a one-shot background task adds it to the saved account
 * list, and then the detail list opens. The resend link repeats the RegisterOTP request with its
 * own progress dialog, and back returns to the login screen.
 */
package calnozo.vega.com.vn.calnozo.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.api.Confirm;
import calnozo.vega.com.vn.calnozo.api.RegisterOTP;
import calnozo.vega.com.vn.calnozo.home.FragmentBase;
import calnozo.vega.com.vn.calnozo.util.Constant;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;
import calnozo.vega.com.vn.calnozo.util.CalnoZo;

public class ConfirmFragment extends FragmentBase {

    /**
     * Progress dialog for the resend request only; the confirm request uses the activity's own
     * dialog.
     */
    ProgressDialog dialog;
    private String mPhone;
    private TextView mBtnLoginComplete, mTvNotePhone, mTvNoteSendSms;
    private ImageView mBtnClearTextConfirmCode;
    private EditText mEtConfirmCode;
    private String mCode;
    private String mUserName;

    /**
     * Saved account names, reloaded from preferences at the start of setUsers.
     */
    private ArrayList<String> mUsers;

    private TextView mBtnBack;

    public ConfirmFragment() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_fragment;
    }

    @Override
    public void onBackListener() {
        super.onBackListener();
        mAct.showFragment(new LoginFragment(), null);
    }

    @Override
    protected void initViewObject() {
        // mPhone must come from these arguments, because the note check below calls isEmpty on it
        // directly.
        if (getArguments() != null) {
            mPhone = getArguments().getString(Constant.PHONE_NUMBER);
            mUserName = getArguments().getString(Constant.ACCOUNTNAME);
        }
        // Views must be looked up before listener() attaches handlers to them.
        init();
        listener();

        if (!mPhone.isEmpty()) {
            // The note is the resource text followed directly by the phone, with no separator
            // added here.
            mTvNotePhone.setText(getString(R.string.note) + mPhone);
        }
    }

    private void listener() {
        mEtConfirmCode.setOnFocusChangeListener(mOnFocusChange);
        mEtConfirmCode.addTextChangedListener(mOnTextChange);
        mBtnLoginComplete.setOnClickListener(mConfirmComplete);
        mBtnClearTextConfirmCode.setOnClickListener(mOnClearText);
        mEtConfirmCode.setOnEditorActionListener(mOnEnterListener);
        mBtnBack.setOnClickListener(mOnBackListener);
        mTvNoteSendSms.setOnClickListener(mOnResendConfirmCode);
    }

    private void init() {
        mBtnBack = (TextView) mRoot.findViewById(R.id.btn_back);
        mTvNotePhone = (TextView) mRoot.findViewById(R.id.note);
        mBtnLoginComplete = (TextView) mRoot.findViewById(R.id.btn_login_complete);
        mBtnClearTextConfirmCode = (ImageView) mRoot.findViewById(R.id.clear_text_confirm_code);
        mEtConfirmCode = (EditText) mRoot.findViewById(R.id.et_confirm_code);
        mTvNoteSendSms = (TextView) mRoot.findViewById(R.id.note_send_sms);
        // Posted so that focus and the soft keyboard are requested after the field is attached and
        // laid out; showSoftInput may do nothing if it is asked earlier.
        mEtConfirmCode.post(new Runnable() {
            @Override
            public void run() {
                mEtConfirmCode.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(mEtConfirmCode, 0);
            }
        });
        // The version label is hidden here; LoginFragment turns it back on.
        mAct.setVersionVisibility(false);
    }

    private View.OnClickListener mOnResendConfirmCode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resend reuses the name and phone from the arguments; the typed code is not read.
            RegisterOTP doRegister = new RegisterOTP(mAct, null, mUserName, mPhone, listenerResend);
            doRegister.doRegister();
        }
    };

    private LoadObjectListenerV1 listenerResend = new LoadObjectListenerV1() {

        @Override
        public void onStartRequest() {
            dialog = new ProgressDialog(mAct);
            dialog.setMessage(getString(R.string.loading));
            dialog.show();
        }

        @Override
        public void onRequestError(String message) {
            // On a transport error the dialog closes and no message is shown.
            dialog.dismiss();
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            Log.e("register", response.toString());
            dialog.dismiss();
            if (isSuccess) {
                // Only a toast here; the user stays on this screen to type the new code.
                mAct.showToast(getString(R.string.wait_confirm_code));
            } else {
                mAct.showToast(response.message);
            }
        }
    };

    private boolean isValidate() {
        boolean result = true;
        // The trimmed code is kept in mCode, which both submit paths pass to Confirm, so
        // validation has to run first.
        mCode = mEtConfirmCode.getText().toString().trim();
        if (mCode.isEmpty()) {
            mAct.showToast(getString(R.string.code_empty));
            result = false;
        }
        return result;
    }

    private View.OnClickListener mOnClearText = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mEtConfirmCode.setText("");
        }
    };

    private View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mAct.showFragment(new LoginFragment(), null);
        }
    };

    private View.OnClickListener mConfirmComplete = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isValidate()) {
                Confirm doConfirm = new Confirm(mAct, null, mUserName, mCode, listener);
                doConfirm.doConfirm();
            }
        }
    };

    private LoadObjectListenerV1 listener = new LoadObjectListenerV1() {

        @Override
        public void onStartRequest() {
            mAct.showProgressDialog();
        }

        @Override
        public void onRequestError(String message) {
            mAct.hideProgressDialog();
        }

        @Override
        public void onFinish(boolean isSuccess, VegaObject object, VegaJsonV1 response) {
            mAct.hideProgressDialog();
            Log.e("confirm", response.toString());
            if (isSuccess) {
                // The current user is set before the task runs, so it is in place by the time the
                // detail list opens.
                CalnoZo.getInstant().mCurrentUser = mUserName;
                // A second confirm sent before the first reply also succeeds; the account is
                // stored and the list opened once.
                if (setUsers.getStatus() == AsyncTask.Status.PENDING) {
                    setUsers.execute();
                }
            } else {
                // A failed reply shows the server's message and keeps the typed code in the field.
                mAct.showToast(response.message);
            }
        }
    };

    /**
     * An AsyncTask instance can run only once; this one is shared by every confirm reply, does the
     * preference work off the main thread and navigates afterwards.
     */
    private AsyncTask setUsers = new AsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
            // Store the confirmed account if it is not saved yet
            int i;
            mUsers = PreferenceUtils.getAccount(mAct);
            // The loop leaves i at the index of the match, or at the list size when the name is
            // absent.
            for (i = 0; i < mUsers.size(); i++) {
                if (mUsers.get(i).equals(mUserName)) {
                    break;
                }
            }
            // Example: with saved [an, binh] and name chi the loop ends at i = 2, so removeAccount
            // is called and [an, binh, chi] is saved; with name binh it stops at i = 1 and nothing
            // is written.
            if (i == mUsers.size()) {
                if (!mUsers.isEmpty()) {
                    PreferenceUtils.removeAccount(mAct);
                }
                mUsers.add(mUserName);
                PreferenceUtils.saveAccount(mAct, mUsers);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // onPostExecute runs on the main thread after doInBackground returns, so the screen
            // switch happens only after the save.
            mAct.showFragment(new ZenDetailFragment(), null);
        }
    };

    private TextWatcher mOnTextChange = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // beforeTextChanged sees the old text and onTextChanged the new one, so the second
            // call decides: deleting the last digit first shows the button, then hides it.
            if (s.length() == 0) {
                mBtnClearTextConfirmCode.setVisibility(View.GONE);
            } else {
                mBtnClearTextConfirmCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() == 0) {
                mBtnClearTextConfirmCode.setVisibility(View.GONE);
            } else {
                mBtnClearTextConfirmCode.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private View.OnFocusChangeListener mOnFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear button shows only while the field has focus and holds text.
            if (hasFocus) {
                if (mEtConfirmCode.getText().toString().isEmpty()) {
                    mBtnClearTextConfirmCode.setVisibility(View.GONE);
                } else {
                    mBtnClearTextConfirmCode.setVisibility(View.VISIBLE);
                }
            } else {
                mBtnClearTextConfirmCode.setVisibility(View.GONE);
            }
        }
    };

    private TextView.OnEditorActionListener mOnEnterListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Any editor action submits, whatever actionId or key event arrived, unlike the login
            // screen, which filters for done and Enter.
            if (isValidate()) {
                Confirm doConfirm = new Confirm(mAct, null, mUserName, mCode, listener);
                doConfirm.doConfirm();
            }
            // Returning false leaves the default handling of the action, such as closing the
            // keyboard, to the system.
            return false;
        }
    };

}
