/*
 * Draws one account row from a DetailObject and handles its buttons. Status "0" shows the row as
 * off with no OTP. Status "1" shows the OTP and its remaining seconds, and asks the server for a
 * new OTP when none is held or fewer than 2 seconds remain. Start and delete confirm in a dialog
 * and then send a status change; delete also removes the row from CalnoZo.mDetailsInfo and
 * rewrites the saved accounts. The reply listeners take their DetailObject from mDetailsInfo when
 * they are made, and update that object and this holder's views.
 */
package calnozo.vega.com.vn.calnozo.viewholder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.adapterV1.LoadObjectListenerV1;
import vn.com.mimenix.projectbase.adapterV1.VegaJsonV1;
import vn.com.mimenix.projectbase.model.VegaObject;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.api.ChangeStatus;
import calnozo.vega.com.vn.calnozo.api.Detail;
import calnozo.vega.com.vn.calnozo.home.HomeActivity;
import calnozo.vega.com.vn.calnozo.object.DetailObject;
import calnozo.vega.com.vn.calnozo.object.TimeCurrent;
import calnozo.vega.com.vn.calnozo.util.PreferenceUtils;
import calnozo.vega.com.vn.calnozo.util.Utils;
import calnozo.vega.com.vn.calnozo.util.CalnoZo;

public class ZenDetailViewHolder extends BaseViewHolder<DetailObject> {
    private TextView mUser;
    private TextView mTvOtp;
    private TextView mBtnCopy;
    private TextView mTimer;
    private TextView mBtnStart;
    private TextView mBtnDelete;
    private View mLine;

    public ZenDetailViewHolder(View itemView) {
        super(itemView);
        mLine = itemView.findViewById(R.id.line);
        mTvOtp = (TextView) itemView.findViewById(R.id.otp);
        mTimer = (TextView) itemView.findViewById(R.id.timer);
        mUser = (TextView) itemView.findViewById(R.id.tv_user);
        mBtnCopy = (TextView) itemView.findViewById(R.id.btn_copy);
        mBtnStart = (TextView) itemView.findViewById(R.id.btn_start);
        mBtnDelete = (TextView) itemView.findViewById(R.id.btn_delete);
    }

    @Override
    public void bindView(final DetailObject detailObject) {
        // Re-enabled on each bind, since a confirmed delete disables it.
        mBtnDelete.setEnabled(true);
        final ClipboardManager myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The divider above a row is hidden only for the first row.
        if (getAdapterPosition() == 0) {
            mLine.setVisibility(View.GONE);
        } else {
            mLine.setVisibility(View.VISIBLE);
        }
        // A status other than "0" or "1" matches no case and leaves the button, timer and OTP
        // views as they were last set.
        switch (detailObject.mStatus) {
            case "0":
                mBtnStart.setText(getContext().getString(R.string.on_button));
                mBtnStart.setBackgroundResource(R.drawable.bg_button);
                mTimer.setBackgroundResource(R.drawable.bg_blue_time);
                mTimer.setTextColor(getContext().getResources().getColor(android.R.color.white));
                mTimer.setText("0 s");
                mTvOtp.setVisibility(View.GONE);
                break;
            case "1":
                mTvOtp.setVisibility(View.VISIBLE);
                mBtnStart.setText(getContext().getString(R.string.off_button));
                mBtnStart.setBackgroundResource(R.drawable.bg_button_blue);
                mTimer.setBackgroundResource(android.R.color.transparent);
                mTimer.setTextColor(getContext().getResources().getColor(R.color.blue_dialog));
                // An empty mTime means no OTP has been fetched for this row yet. One is requested,
                // and the timer shows 0 s until the next bind after the reply.
                if (detailObject.mTime.isEmpty()) {
                    mTimer.setText("0 s");
                    Detail doInfo = new Detail((HomeActivity) getContext(), null, detailObject.mUsername, loadObjectListener(detailObject.mUsername, getAdapterPosition()));
                    doInfo.getOtp();
                } else {
                    // Time at which the OTP of this account was last fetched
                    int currentTime = 0;
                    // mCurrentTimes gains an entry on every fetch, so the loop keeps the last
                    // match, which is the newest time. With no match the start time stays 0.
                    for (int i = 0; i < CalnoZo.mCurrentTimes.size(); i++) {
                        if (detailObject.mUsername.equals(CalnoZo.mCurrentTimes.get(i).mAccountName)) {
                            currentTime = CalnoZo.mCurrentTimes.get(i).mCurTime;
                        }
                    }
                    int timeOtp = Integer.parseInt(detailObject.mTime);
                    int timeNow = ((HomeActivity) getContext()).getCurrentTime();
                    // Remaining = timeleft − time since fetch. With timeleft 30, fetched at 100
                    // and now 120, this gives 30 − 20 = 10, shown as "10 s". At 129 it gives 1,
                    // which is below 2, so a new OTP is requested.
                    if (timeOtp - (timeNow - currentTime) < 2) {
                        mTimer.setText("0 s");
                        Detail doInfo = new Detail((HomeActivity) getContext(), null, detailObject.mUsername, loadObjectListener(detailObject.mUsername, getAdapterPosition()));
                        doInfo.getOtp();
                    } else {
                        mTimer.setText((timeOtp - (timeNow - currentTime)) + " s");
                    }
                }
                break;
        }
        mUser.setText(detailObject.mUsername);
        mTvOtp.setText(detailObject.mOtp);
        // Both listeners keep the status and position from this bind. After a toggle, the button
        // acts on the old status until the row is bound again.
        mBtnStart.setOnClickListener(mOnStartListener(detailObject.mUsername, detailObject.mStatus, getAdapterPosition()));
        mBtnDelete.setOnClickListener(mOnDeleteListener(getAdapterPosition(), detailObject.mUsername));
        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipData myClip;
                String text;
                text = detailObject.mOtp;

                // The copied text is the OTP held at click time, read from the row object, not the
                // one shown when the row was bound.
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                ((HomeActivity) getContext()).showToast(getContext().getString(R.string.saved_clipboard));
            }
        });
        // The first row is bound once the list shows; the last one may lie off screen and never be.
        if (getAdapterPosition() == 0) {
            ((HomeActivity) getContext()).hideProgressDialog();
        }
    }

    /**
     * position is the adapter position at bind time and indexes CalnoZo.mDetailsInfo.
     */
    private View.OnClickListener mOnDeleteListener(final int position, String username) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getContext().getString(R.string.notice);
                String message = getContext().getString(R.string.delete_user);
                String button_text = getContext().getString(R.string.delete_ok);
                ((HomeActivity) getContext()).showDialog(title, message, button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reply listener is made before the remove below, because it looks up
                        // its row by position. After the remove, that index holds another row or
                        // none.
                        ChangeStatus doChangeOff = new ChangeStatus((HomeActivity) getContext(), null, username, "0", changeStatusListener(position));
                        doChangeOff.doChange();
                        mBtnDelete.setEnabled(false);
                        // The row leaves the shared list the fragment gave the adapter; the
                        // fragment's timer redraws the list on its next cycle.
                        CalnoZo.getInstant().mDetailsInfo.remove(position);
                        ArrayList<String> arrItems = new ArrayList<>();
                        // The list shows newest first; storage keeps the oldest first.
                        for (int i = CalnoZo.getInstant().mDetailsInfo.size() - 1; i >= 0; i--) {
                            arrItems.add(((DetailObject) CalnoZo.getInstant().mDetailsInfo.get(i)).mUsername);
                        }
                        // The whole preference file is cleared before writing, so it ends with
                        // exactly the remaining accounts: with [c, b] left on screen, [b, c] is
                        // saved.
                        PreferenceUtils.removeAccount((HomeActivity) getContext());
                        PreferenceUtils.saveAccount((HomeActivity) getContext(), arrItems);
                    }
                });
            }
        };
        return listener;
    }

    /**
     * The status captured at bind picks the dialog: "0" offers to start and sends "1", while "1"
     * offers to turn off and sends "0". Nothing is sent unless the dialog's button is pressed.
     */
    private View.OnClickListener mOnStartListener(final String username, final String status, final int position) {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (status) {
                    case "0":
                        String title = getContext().getString(R.string.start_otp);
                        String message = getContext().getString(R.string.content_start_otp) + " " + username;
                        String button_text = getContext().getString(R.string.start);
                        ((HomeActivity) getContext()).showDialog(title, message, button_text, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeStatus doChangeOn = new ChangeStatus((HomeActivity) getContext(), null, username, "1", changeStatusListener(position));
                                doChangeOn.doChange();
                            }
                        });
                        break;
                    case "1":
                        String title_off = getContext().getString(R.string.off_otp);
                        String message_off = getContext().getString(R.string.content_off_otp) + " " + username + " " + getContext().getString(R.string.content_off_otp1);
                        String button_text_off = getContext().getString(R.string.off_button);
                        ((HomeActivity) getContext()).showDialog(title_off, message_off, button_text_off, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeStatus doChangeOff = new ChangeStatus((HomeActivity) getContext(), null, username, "0", changeStatusListener(position));
                                doChangeOff.doChange();
                            }
                        });
                        break;
                }
            }
        };
        return listener;
    }


    /**
     * Same look as status "1" in bindView, with the timer reset to 0 s; the OTP text is left as it
     * was.
     */
    private void setStartStatus() {
        mBtnStart.setText(getContext().getString(R.string.off_button));
        mTimer.setText("0 s");
        mTvOtp.setVisibility(View.VISIBLE);
        mBtnStart.setBackgroundResource(R.drawable.bg_button_blue);
        mTimer.setBackgroundResource(android.R.color.transparent);
        mTimer.setTextColor(getContext().getResources().getColor(R.color.blue_dialog));
    }

    /**
     * Same look as status "0" in bindView, and it also clears the OTP text.
     */
    private void setCloseStatus() {
        mBtnStart.setText(getContext().getString(R.string.on_button));
        mBtnStart.setBackgroundResource(R.drawable.bg_button);
        mTvOtp.setText("");
        mTvOtp.setVisibility(View.GONE);
        mTimer.setText("0 s");
        mTimer.setBackgroundResource(R.drawable.bg_blue_time);
        mTimer.setTextColor(getContext().getResources().getColor(android.R.color.white));
    }

    /**
     * On success the captured row's status is flipped from its current value, not set to the value
     * sent, and this holder's views are repainted to match. An error changes nothing.
     */
    private LoadObjectListenerV1 changeStatusListener(final int position) {
        // The row is taken now: a row deleted before the reply shifts the positions.
        final DetailObject detail = (DetailObject) CalnoZo.getInstant().mDetailsInfo.get(position);
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
            @Override
            public void onFinish(boolean success, VegaObject obj, VegaJsonV1 response) {
                Log.e("change status" + position, response.toString());
                if (success) {
                    switch (detail.mStatus) {
                        case "0":
                            detail.mStatus = "1";
                            setStartStatus();
                            break;
                        case "1":
                            detail.mStatus = "0";
                            setCloseStatus();
                            break;
                    }
                }
            }

            @Override
            public void onRequestError(String msg) {

            }
        };
        return listener;
    }

    /**
     * Handles an OTP fetch for one row. Success stores the OTP, its time left and the fetch time;
     * failure marks the row off.
     */
    private LoadObjectListenerV1 loadObjectListener(final String username, final int position) {
        // The row is taken now: a row deleted before the reply shifts the positions.
        final DetailObject detail = (DetailObject) CalnoZo.getInstant().mDetailsInfo.get(position);
        LoadObjectListenerV1 listener = new LoadObjectListenerV1() {
            @Override
            public void onStartRequest() {

            }

            // A connection error only shows a toast; the row keeps its status and its old or empty
            // OTP.
            @Override
            public void onRequestError(String msg) {
                ((HomeActivity) getContext()).showToast("Có lỗi trong quá trình kết nối tới server");
            }

            @Override
            public void onFinish(boolean success, VegaObject obj, VegaJsonV1 response) {
                Log.e("data" + username, response.toString());
                if (success) {
                    try {
                        // The payload is decrypted with Utils.tripleDesDecrypt before it is parsed
                        // as JSON with "OTP" and "timeleft" fields.
                        String json = Utils.tripleDesDecrypt("TRIPLE_DES_KEY_PLACEHOLDER", response.data);
                        JSONObject js = new JSONObject(json);
                        detail.mOtp = js.getString("OTP");
                        detail.mTime = js.getString("timeleft");
                        // Recording getCurrentTime() here gives bindView the start point that its
                        // countdown subtracts from.
                        CalnoZo.getInstant().mCurrentTimes.add(new TimeCurrent(username, ((HomeActivity) getContext()).getCurrentTime()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed fetch sets status "0", so the next bind draws the row as off
                    // without another request.
                    detail.mStatus = "0";
                }

            }
        };
        return listener;
    }
}
