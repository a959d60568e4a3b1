/*
 * Base dialog fragment that inflates a subclass layout once and keeps that view, so later
 * onCreateView calls return the same view tree. The network helpers forward to the hosting
 * ActivitiBase.
 */
package vn.com.mimenix.projectbase;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class DialogFragmentBase extends DialogFragment {
    protected View root;

    protected abstract int getLayoutId();

    protected abstract void initViewObject();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (root == null) {
            root = inflater.inflate(getLayoutId(), container, false);
            // A clickable root consumes taps on its empty areas so they do not reach views beneath
            // it.
            root.setClickable(true);
            // Runs only on the first inflation, after root is set, so subclasses can look up views
            // inside root.
            initViewObject();
        } else {
            // A view that still has a parent cannot be added to the new container, so it is
            // detached first.
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
        }
        return root;
    }

    public ActivitiBase getActivityBase() {
        // The cast fails unless the host activity extends ActivitiBase.
        return (ActivitiBase) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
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
