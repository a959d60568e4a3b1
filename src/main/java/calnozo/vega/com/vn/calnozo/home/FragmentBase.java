/*
 * Gives each screen fragment a shared shell that wraps its own layout in a common frame and shows
 * a retry screen when there is no network. onCreateView builds the view once and keeps it in
 * mRoot; when called again it only detaches that view from its old parent and returns it. Before
 * calling the subclass's initViewObject it refreshes the static status in
 * NativeNetworkStatusReceiver and reads it. Without a connection it shows the error layout; its
 * retry button calls reloadPage, which checks again and either builds the content or shows the
 * error once more.
 */
package calnozo.vega.com.vn.calnozo.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import calnozo.vega.com.vn.calnozo.R;
import calnozo.vega.com.vn.calnozo.api.GetConfigForClient;

public abstract class FragmentBase extends Fragment {

    /**
     * The hosting activity; it is set on every onCreateView, and reloadPage reads its hotline flag
     * and listener.
     */
    protected HomeActivity mAct;
    protected View mRoot;
    /**
     * Stays null until the error stub is first inflated; afterwards the same view is only shown
     * and hidden.
     */
    private View loadErrorLayout;
    private TextView messageErrorLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mAct = getActivityBase();
        if (mRoot == null) {
            // The shell must provide fragment_content for the subclass layout and, as a direct
            // child, the error ViewStub.
            mRoot = inflater.inflate(R.layout.native_fragment_base, container, false);
            View contentFragment = inflater.inflate(getLayoutId(), container, false);
            ViewGroup fragmentContainer = (ViewGroup) mRoot.findViewById(R.id.fragment_content);
            fragmentContainer.addView(contentFragment);
            mRoot.setClickable(isFragmentClickAble());
            if (needHandleNoNetwork()) {
                // This call writes the shared status, so the isConnected check on the next line
                // reads a fresh value.
                NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
                if (NativeNetworkStatusReceiver.isConnected()) {
                    initViewObject();
                } else {
                    onLoadScreenError(null);
                }
            } else {
                initViewObject();
            }
        } else {
            // A retained view still attached to an earlier container must be detached, or adding
            // it again would fail.
            if (mRoot.getParent() != null)
                ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        }
        return mRoot;
    }

    /**
     * Subclasses return false to skip the network check and build their content straight away.
     */
    protected boolean needHandleNoNetwork() {
        return true;
    }

    protected abstract int getLayoutId();

    protected abstract void initViewObject();

    @CallSuper
    protected boolean reloadPage() {
        // clear event before reload page
        View retry_button = mRoot.findViewById(R.id.bt_retry);
        // onLoadScreenError sets the listener again if the reload fails.
        retry_button.setOnClickListener(null);

        NativeNetworkStatusReceiver.getNetworkStatus(getActivity());
        boolean success = NativeNetworkStatusReceiver.isConnected();
        if (success) {
            initViewObject();
            // The hotline config is fetched again only if it has not loaded successfully yet.
            if (!mAct.mCheckHotline) {
                // Uses the activity's shared listener, so a success here also sets mCheckHotline
                // and shows the hotline label.
                new GetConfigForClient(mAct, null, mAct.getConfigListener);
            }
        } else {
            onLoadScreenError(null);
        }
        return success;
    }

    /**
     * A null or empty msgError leaves the current message text unchanged.
     */
    protected void onLoadScreenError(String msgError) {
        if (loadErrorLayout == null) {
            ViewStub stubLoadDataError = null;
            // Only direct children of mRoot are searched. A nested stub is not found, and the
            // method returns without showing anything.
            int j = ((ViewGroup) mRoot).getChildCount();
            for (int i = 0; i < j; i++) {
                if (((ViewGroup) mRoot).getChildAt(i).getId() == R.id.stub_load_data_error) {
                    stubLoadDataError = (ViewStub) (((ViewGroup) mRoot).getChildAt(i));
                    break;
                }
            }
            if (stubLoadDataError == null) {
                return;
            }

            stubLoadDataError.setLayoutResource(R.layout.native_load_data_error);
            stubLoadDataError.inflate();
            loadErrorLayout = mRoot.findViewById(R.id.fragment_load_error);
            // The keyboard is hidden only when the error layout is first inflated.
            View view = mAct.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            messageErrorLayout = (TextView) mRoot.findViewById(R.id.tv_message_load_error);
        }

        View retry_button = mRoot.findViewById(R.id.bt_retry);
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout is hidden before the reload, and reloadPage shows it again if there
                // is still no connection.
                loadErrorLayout.setVisibility(View.GONE);
                reloadPage();
            }
        });

        loadErrorLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(msgError)) {
            messageErrorLayout.setText(msgError);
        }
    }

    /**
     * The fragment must be attached to a HomeActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public HomeActivity getActivityBase() {
        return (HomeActivity) getContext();
    }

    public boolean updateBundle(Bundle bundle) {
        return false;
    }

    protected boolean isFragmentClickAble() {
        return true;
    }

    public void onBackListener() {
        // do not anything
    }
}
