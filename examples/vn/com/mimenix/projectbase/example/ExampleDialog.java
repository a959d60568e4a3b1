/*
 * Shows a one-line dialog built on the platform's single-text-row layout, and tapping anywhere on
 * its view dismisses it.
 */
package vn.com.mimenix.projectbase.example;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.projectbase.DialogFragmentBase;

/**
 * A dialog that closes on a tap.
 */
public class ExampleDialog extends DialogFragmentBase {

    @Override
    protected int getLayoutId() {
        // The root of this platform layout is a TextView, which is why initViewObject casts root
        // to TextView.
        return android.R.layout.simple_list_item_1;
    }

    @Override
    protected void initViewObject() {
        ((TextView) root).setText("A dialog of the base library");
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
