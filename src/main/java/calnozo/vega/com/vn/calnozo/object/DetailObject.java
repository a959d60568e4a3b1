/*
 * Row model for a list: it carries one account's name, remaining time, one-time code and status
 * plus a selection callback, and has the base adapter build a ZenDetailViewHolder over
 * item_detail_fragment.
 */
package calnozo.vega.com.vn.calnozo.object;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.VegaMediaObject;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.viewholder.ZenDetailViewHolder;

public class DetailObject extends VegaMediaObject {

    /**
     * Gson fills this from the JSON key "timeleft" and mOtp from "OTP"; the other fields keep
     * their own names.
     */
    @SerializedName("timeleft")
    public String mTime;
    @SerializedName("OTP")
    public String mOtp;
    public String mUsername;
    public String mStatus;
    public OnSelectionListener onClickListener;

    public DetailObject(String username, String time, String otp, String status, OnSelectionListener listener) {
        super();
        mUsername = username;
        mTime = time;
        mOtp = otp;
        mStatus = status;
        onClickListener = listener;
    }

    /**
     * itemViewType is ignored, so every row gets the same kind of holder.
     */
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int itemViewType, ViewGroup parent) {
        return new ZenDetailViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_detail_fragment;
    }
}
