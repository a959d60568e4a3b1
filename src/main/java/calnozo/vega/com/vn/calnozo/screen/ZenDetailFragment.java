/*
 * Lists the saved accounts and keeps the list refreshed. It first sends status "1" for the current
 * user, and that reply or its error calls setData. setData rebuilds CalnoZo.mDetailsInfo from the
 * saved accounts and requests each account's status. When the last account's status arrives,
 * initData reverses the rows and installs the adapter, and a timer redraws the list about every 2
 * s until the fragment is destroyed.
 */
package calnozo.vega.com.vn.calnozo.screen;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.adapter.RecyleViewAdapterLoadMoreReBuild;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaMediaObject;
import vn.com.mimenix.projectbase.model.VegaObject;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.api.ChangeStatus;
import calnozo.vega.com.vn.calnozo.api.CheckStatus;
import calnozo.vega.com.vn.calnozo.home.FragmentBase;
import calnozo.vega.com.vn.calnozo.object.DetailObject;
import calnozo.vega.com.vn.calnozo.object.OnSelectionListener;
import calnozo.vega.com.vn.calnozo.util.Constant;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;
import calnozo.vega.com.vn.calnozo.util.CalnoZo;

public class ZenDetailFragment extends FragmentBase {
    private ArrayList<String> mAccounts;
    private CountDownTimer mCountDownTimer;
    private TextView mBtnAddAccount;
    private RecyclerView mUsers;
    private RecyleViewAdapterLoadMoreReBuild<DetailObject> adapter;
    /**
     * Handles the reply to the current user's status change. Success and error both go on to
     * setData, so the account list loads even when that change fails.
     */
    LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
        @Override
        public void onFinish(boolean success, VegaObject obj, VegaJsonV1 response) {
            Log.e("change current user", response.toString());
            setData();
        }

        @Override
        public void onRequestError(String msg) {
            setData();
            Log.e("change current user", msg);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.detail_fragment;
    }

    /**
     * Back asks for confirmation first; only the OK button's callback is given, and it finishes
     * the hosting activity.
     */
    @Override
    public void onBackListener() {
        super.onBackListener();
        String title = getString(R.string.notice);
        String message = getString(R.string.finish_app);
        String text_button = getString(R.string.button_ok);

        mAct.showDialog(title, message, text_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAct.finish();
            }
        });
    }

    @Override
    protected void initViewObject() {
        init();
        listener();
        changeStatusCurrentUser();
    }

    /**
     * Sends status "1" for CalnoZo.mCurrentUser; the account rows are built only after this reply
     * arrives.
     */
    private void changeStatusCurrentUser() {
        ChangeStatus doChangeOn = new ChangeStatus(mAct, null, CalnoZo.getInstant().mCurrentUser, "1", listener);
        doChangeOn.doChange();
    }

    private void listener() {
        mBtnAddAccount.setOnClickListener(mOnAddAccount);
    }

    private void initData() {
        AsyncTask<Void, Void, ArrayList<VegaMediaObject>> task = new AsyncTask<Void, Void, ArrayList<VegaMediaObject>>() {
            @Override
            protected ArrayList<VegaMediaObject> doInBackground(Void... voids) {
                // Reverse the list so the most recently added account comes first
                ArrayList<VegaMediaObject> mItems = new ArrayList<>();
                // Walks from the last index down to 0, so [a, b, c] becomes [c, b, a]. The
                // reversed list then replaces mDetailsInfo, which the view holders index by
                // adapter position.
                for (int i = CalnoZo.getInstant().mDetailsInfo.size() - 1; i >= 0; i--) {
                    mItems.add(CalnoZo.getInstant().mDetailsInfo.get(i));
                }
                CalnoZo.getInstant().mDetailsInfo = mItems;
                return mItems;
            }

            @Override
            protected void onPostExecute(ArrayList<VegaMediaObject> result) {
                // The adapter gets the same list object now held in mDetailsInfo, so a row removed
                // from mDetailsInfo is removed from the list the adapter was given.
                adapter = new RecyleViewAdapterLoadMoreReBuild<>(mAct, result);
                mUsers.setLayoutManager(new LinearLayoutManager(mAct));
                adapter.setClassLoadMoreType(DetailObject.class);
                // All rows exist up front, so load-more paging is off.
                adapter.setCanLoadMore(false);
                adapter.setMarginItemAll(0);
                mUsers.setAdapter(adapter);
            }
        };
        task.execute();

    }

    private void setData() {
        mAccounts = PreferenceUtils.getAccount(mAct);
        // A new list is assigned rather than the old one cleared. Each saved account gets one row,
        // in saved order, and initData reverses that order later.
        CalnoZo.getInstant().mDetailsInfo = new ArrayList<>();
        if (!mAccounts.isEmpty()) {
            for (int i = 0; i < mAccounts.size(); i++) {
                CalnoZo.getInstant().mDetailsInfo.add(new DetailObject(mAccounts.get(i), "", "", "", new OnSelectionListener() {
                    @Override
                    public void onClick(boolean open) {
                        adapter.notifyDataSetChanged();
                    }
                }));
                // One status request per account; listener(i) ties each reply to the row created
                // just above at index i.
                CheckStatus doCheck = new CheckStatus(mAct, null, mAccounts.get(i), listener(i));
                doCheck.doCheck();
            }
        } else {
            // With no saved accounts no status reply will arrive to close the progress dialog, so
            // it is closed here.
            mAct.hideProgressDialog();
        }
    }

    private LoadObjectListenerV1 listener(final int i) {
        // The row is taken now: initData reverses the list when the last account replies first.
        final DetailObject detail = (DetailObject) CalnoZo.getInstant().mDetailsInfo.get(i);
        LoadObjectListenerV1 mCheckListener = new LoadObjectListenerV1() {
            @Override
            public void onStartRequest() {

            }

            @Override
            public void onRequestError(String msg) {
                // On error the progress dialog closes and, if the refresh timer already exists, it
                // is started again.
                mAct.hideProgressDialog();
                if (mCountDownTimer != null) {
                    mCountDownTimer.start();
                }
            }

            @Override
            public void onFinish(boolean success, VegaObject obj, VegaJsonV1 response) {
                Log.e("status check", response.toString());
                if (success) {
                    try {
                        JSONObject js = new JSONObject(response.data);
                        String status = js.getString(Constant.PARA_STATUS);
                        detail.mStatus = status;
                        // Only the reply for the last index builds the list. With three accounts
                        // that is i == 2; replies for 0 and 1 only set their own row's status.
                        if (i == (mAccounts.size() - 1)) {
                            initData();
                            // Refresh the list periodically to update the countdowns
                            mCountDownTimer = new CountDownTimer(2001, 1) {
                                @Override
                                public void onTick(long millisUntilFinished) {

                                }

                                @Override
                                public void onFinish() {
                                    adapter.notifyDataSetChanged();
                                    // The loop stops once every row has been deleted. Until then
                                    // each cycle rebinds the view holders, which recomputes their
                                    // countdowns.
                                    if (CalnoZo.getInstant().mDetailsInfo.size() != 0) {
                                        mCountDownTimer.start();
                                    }
                                }
                            }.start();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    mAct.hideProgressDialog();
                }
            }
        };
        return mCheckListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the restart loop, so onFinish no longer reaches the adapter after the
        // fragment is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    private void init() {
        mUsers = (RecyclerView) mRoot.findViewById(R.id.users);
        mBtnAddAccount = (TextView) mRoot.findViewById(R.id.btn_add_account);
        mAct.setVersionVisibility(false);
        // This dialog is closed by the first row's bind, by a failed or erroring status reply, or
        // here in setData when no accounts are saved.
        mAct.showProgressDialog(getString(R.string.loading));
    }

    private View.OnClickListener mOnAddAccount = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginFragment login = new LoginFragment();
            mAct.showFragment(login, null);
        }
    };
}
