package vn.com.mimenix.projectbase.model;

import android.view.ViewGroup;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

/**
 * A list item that knows its row layout and how to build the holder for it.
 */
public abstract class VegaMediaObject extends VegaObject {

    /**
     * @param parent the inflated row view of {@link #getItemLayoutId(int)}
     */
    public abstract BaseViewHolder<?> getViewItemViewHolder(int itemViewType, ViewGroup parent);

    public abstract int getItemLayoutId(int viewType);
}
