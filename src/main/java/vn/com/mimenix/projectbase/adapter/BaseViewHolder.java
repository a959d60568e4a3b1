/*
 * Row holder whose subclasses fill the row from one item in bindView, while getContext gives the
 * row view's context.
 */
package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindView(T item);

    public Context getContext() {
        return itemView.getContext();
    }
}
