/*
 * Displays a title as one text row and reacts to a tap according to a detail flag carried in its
 * arguments bundle. A top-level screen opens another instance of itself as a detail screen, with "
 * detail" appended to the title, and a detail screen opens ExampleDialog instead.
 */
package vn.com.mimenix.projectbase.example;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.homescreen.HomeActivityBase;

/**
 * A screen: shown from the drawer it opens a detail screen on a tap, and a detail screen opens a
 * dialog.
 */
public class ExampleScreen extends FragmentBase {
    public static final String TITLE = "title";
    private static final String DETAIL = "detail";

    /**
     * Builds the bundle that initViewObject reads. For example, arguments("News", false) gives a
     * top screen whose tap opens "News detail" with the flag true.
     */
    public static Bundle arguments(String title, boolean isDetail) {
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putBoolean(DETAIL, isDetail);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void initViewObject() {
        final String title = getArguments().getString(TITLE);
        final boolean isDetail = getArguments().getBoolean(DETAIL);
        ((TextView) root).setText(title);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDetail)
                    new ExampleDialog().show(getFragmentManager(), "example_dialog");
                else
                    ((HomeActivityBase) getActivityBase()).showDetailScreen(new ExampleScreen(),
                            arguments(title + " detail", true));
            }
        });
    }
}
