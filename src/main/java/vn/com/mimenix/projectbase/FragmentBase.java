package vn.com.mimenix.projectbase;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentBase extends Fragment {
    protected View root;

    protected abstract int getLayoutId();

    protected abstract void initViewObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused. A reused view is first detached from its old parent, since a
        // view can have only one parent. initViewObject runs only on the first inflation.
        if (root == null) {
            root = inflater.inflate(getLayoutId(), container, false);
            // A clickable root stops touches from reaching the fragments underneath.
            root.setClickable(true);
            initViewObject();
        } else {
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
        return root;
    }

    public ActivitiBase getActivityBase() {
        // Returns null when detached. Throws ClassCastException if the host is not an
        // ActivitiBase.
        Activity act = getActivity();
        return act != null ? (ActivitiBase) act : null;
    }

    /**
     * Called when the same screen is shown again with a new bundle.
     *
     * @return true if this fragment took the bundle and can be reused as is
     */
    public boolean updateBundle(Bundle bundle) {
        return false;
    }

    /**
     * @return true if the fragment handled the hardware back press
     */
    public boolean onBackPress() {
        return false;
    }

    /**
     * @return true if the fragment handled the toolbar navigation click
     */
    public boolean onNavigationClick() {
        return false;
    }

    public void startNetWorkListen(String url) {
        ((ActivitiBase) getActivity()).startNetWorkListen(url);
    }

    public void stopNetWorkListen() {
        ((ActivitiBase) getActivity()).stopNetWorkListen();
    }

    public void getNetWorkStatus() {
        ((ActivitiBase) getActivity()).getNetWorkStatus();
    }
}
