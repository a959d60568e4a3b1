package vn.com.mimenix.projectbase.homescreen;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the navigation drawer menu. Subclasses bind the rows and call
 * {@link #sendPositionSelect(BaseMainMenuObject, boolean)} with isUserClick true on a click.
 */
public abstract class BaseNavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	protected List<? extends BaseMainMenuObject> listItem;
	// Id of the selected item, used by subclasses to highlight its row.
	public String currentPositionId;
	protected OnSlideMenuItemClickListener onItemClickListener;

	public BaseNavigationAdapter(List<? extends BaseMainMenuObject> listItem) {
		this.listItem = listItem != null ? listItem : new ArrayList<BaseMainMenuObject>();
	}

	@Override
	public int getItemCount() {
		return listItem.size();
	}

	protected BaseMainMenuObject getItem(int position) {
		return listItem.get(position);
	}

	public void setOnItemClickListener(OnSlideMenuItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	/**
	 * Marks the item as selected, redraws the list and tells the listener. A null item is
	 * ignored.
	 */
	public void sendPositionSelect(BaseMainMenuObject item, boolean isUserClick) {
		if (item == null)
			return;
		currentPositionId = item.getObjectId();
		notifyDataSetChanged();
		if (onItemClickListener != null)
			onItemClickListener.onMenuItemClick(item, isUserClick);
	}

	/**
	 * @return the first item with this id, or null
	 */
	public BaseMainMenuObject getItemForId(String id) {
		for (BaseMainMenuObject item : listItem) {
			if (item != null && TextUtils.equals(item.getObjectId(), id))
				return item;
		}
		return null;
	}

	public interface OnSlideMenuItemClickListener {
		void onMenuItemClick(BaseMainMenuObject menuItem, boolean isUserClick);

		void closeMenu();
	}
}
