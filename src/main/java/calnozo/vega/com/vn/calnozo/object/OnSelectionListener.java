/*
 * Callback that receives a single boolean check state, the type DetailObject rows hold.
 */
package calnozo.vega.com.vn.calnozo.object;

public interface OnSelectionListener {
    void onClick(boolean isCheck);
}
