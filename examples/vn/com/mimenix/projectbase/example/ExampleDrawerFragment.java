/*
 * Supplies the drawer menu of the example home: an adapter over two fixed items that draws each as
 * a plain text row, highlights the row whose id matches the adapter's selected id and reports a
 * tap through sendPositionSelect. After the base view setup it selects the "news" item itself, so
 * a screen is shown before any tap.
 */
package vn.com.mimenix.projectbase.example;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;

import vn.com.mimenix.projectbase.homescreen.BaseMainMenuObject;
import vn.com.mimenix.projectbase.homescreen.BaseNavigationAdapter;
import vn.com.mimenix.projectbase.homescreen.VegaNavigationDrawerFragment;

/**
 * The drawer menu: two items, the first shown at start.
 */
public class ExampleDrawerFragment extends VegaNavigationDrawerFragment {

    @Override
    protected BaseNavigationAdapter initNavigationAdapter() {
        return new BaseNavigationAdapter(Arrays.asList(new Item("news", "News"), new Item("settings", "Settings"))) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                final Item item = (Item) getItem(position);
                TextView row = (TextView) holder.itemView;
                row.setText(item.title);
                // sendPositionSelect redraws every row with notifyDataSetChanged, so the highlight
                // moves to the newly chosen id.
                row.setSelected(item.getObjectId().equals(currentPositionId));
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendPositionSelect(item, true);
                    }
                });
            }
        };
    }

    @Override
    protected void initViewObject() {
        super.initViewObject();
        // getItemForId gives null for an id that is not in the list, and sendPositionSelect then
        // does nothing.
        navigationAdapter.sendPositionSelect(navigationAdapter.getItemForId("news"), true);
    }

    public static class Item implements BaseMainMenuObject {
        /**
         * Identity used for selection and lookup, while title is only the shown text.
         */
        private final String id;
        public final String title;

        Item(String id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public String getObjectId() {
            return id;
        }
    }
}
