package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

/**
 * Shows a list of {@link VegaMediaObject}. Each item gives its row layout, which is also the view
 * type, and builds its own holder. The list passed in is kept as is, so callers change it and
 * then call notifyDataSetChanged.
 */
public class RecyleViewAdapterLoadMoreReBuild<T extends VegaMediaObject> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    protected ArrayList<VegaMediaObject> listItem;
    // One item per view type, used to build the holder of that type.
    private final SparseArray<VegaMediaObject> itemForViewType = new SparseArray<>();
    protected Class<T> classLoadMoreType;
    protected boolean canLoadMore;
    private boolean hasMarginItemAll = false;
    private int marginItemAll;

    public RecyleViewAdapterLoadMoreReBuild(Context context, ArrayList<VegaMediaObject> listItem) {
        this.context = context;
        this.listItem = listItem;
    }

    public void setClassLoadMoreType(Class<T> classLoadMoreType) {
        this.classLoadMoreType = classLoadMoreType;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Margin in pixels set on all four sides of every item view.
     */
    public void setMarginItemAll(int marginPx) {
        this.marginItemAll = marginPx;
        this.hasMarginItemAll = true;
    }

    @Override
    public int getItemCount() {
        return listItem == null ? 0 : listItem.size();
    }

    @Override
    public int getItemViewType(int position) {
        VegaMediaObject item = listItem.get(position);
        int layoutId = item.getItemLayoutId(0);
        itemForViewType.put(layoutId, item);
        return layoutId;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        BaseViewHolder holder = itemForViewType.get(viewType).getViewItemViewHolder(viewType, (ViewGroup) view);
        if (hasMarginItemAll) {
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(marginItemAll, marginItemAll, marginItemAll, marginItemAll);
                holder.itemView.setLayoutParams(params);
            }
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bindView(listItem.get(position));
    }
}
