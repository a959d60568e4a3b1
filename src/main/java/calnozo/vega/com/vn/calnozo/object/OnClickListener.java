/*
 * Callback that reports a clicked list position as an int.
 */
package calnozo.vega.com.vn.calnozo.object;

public interface OnClickListener {
    void onClickItemListener(int position);
}
