package vn.com.mimenix.projectbase.homescreen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.gcm.Gcm;
import vn.com.mimenix.projectbase.util.ConstantBase;
import vn.com.mimenix.projectbase.util.FragmentTransactionBuilder;

public abstract class HomeActivityBase extends ActivitiBase implements
		VegaNavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	protected VegaNavigationDrawerFragment mNavigationDrawerFragment;

	protected Toolbar toolbar;

	// mark might kill app,
	private boolean needKillApp = true;

	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {

		@Override
		public void onBackStackChanged() {
			// The toggle is refreshed before the subclass is told which fragment is now showing.
			shouldDisplayHomeUp();
			Fragment fr = getSupportFragmentManager().findFragmentById(
					getMainContentViewId());
			onMainScreenChangeListener(fr);
		}
	};
	private View.OnClickListener onNavigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			

			// The visible fragment handles the click first. Otherwise the click pops the back
			// stack or toggles the drawer.
			if(!onNavigationClick()){

				if (canNavigationBack()) {
					// Pop current fragment from back stack.
					getSupportFragmentManager().popBackStack();
					// Call the shouldDisplayHomeUp() method to update the
					// navigation drawer toggle or back button.
					shouldDisplayHomeUp();

				} else
				{
					if (mNavigationDrawerFragment.isDrawerOpen())
						mNavigationDrawerFragment.closeDrawer();
					else
						mNavigationDrawerFragment.openDrawer();
					// This method need to call on open and close from the
					// toggle of the
					// Navigation Drawer(ON OPENING and CLOSING)
					mNavigationDrawerFragment.mDrawerToggle.syncState();
				}
			
			} // end if  clickNav
			
		}
	}; // end onNavigationClickListener

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a process kill the activity restarts at the splash screen and clears the back
		// stack. It returns before setContentView, so no drawer or toolbar setup runs.
		if (savedInstanceState != null) {
			boolean appisKilled = savedInstanceState
					.getBoolean(ConstantBase.APP_IS_KILLED);
			if (appisKilled) {
				Intent startSplash = getIntentStartSplash();
				startSplash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(startSplash);
				isDestroyed = true;
				needKillApp = false;
				getSupportFragmentManager().popBackStack(null,
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_home_base);

		mNavigationDrawerFragment = getNavigationFragment();
		new FragmentTransactionBuilder(R.id.navigation_drawer,
				getSupportFragmentManager(), mNavigationDrawerFragment)
				.commit();
		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), toolbar, this);

		// This runs before the back-stack listener is attached, so the toggle matches a restored
		// back stack from the start.
		shouldDisplayHomeUp();

		// Set up the toolbar.
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Handle back stack
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportFragmentManager().addOnBackStackChangedListener(
				onBackStackChangedListener);
		toolbar.setNavigationOnClickListener(onNavigationClickListener);
		setNavigationController(this, mNavigationDrawerFragment);

	}

	public void disableAutoHideToolbar() {
	}
	
	/**
	 * If the current fragment has the same class and accepts the new bundle, it is reused and
	 * nothing is committed.
	 */
	protected void showScreen(Fragment fragment, Bundle bundle, boolean isHomeScreen) {
		Fragment currentFragment = getSupportFragmentManager()
				.findFragmentById(getMainContentViewId());
		if (!(currentFragment instanceof FragmentBase)
				|| currentFragment.getClass() != fragment.getClass()
				|| !((FragmentBase) currentFragment).updateBundle(bundle)) {
			FragmentTransactionBuilder fragmentTransactionBuilder =  new FragmentTransactionBuilder(
					getMainContentViewId(), getSupportFragmentManager(),
					fragment).setAgument(bundle)
					.setBacktackTag((isHomeScreen ? "Home_screen" : "") + fragment.getClass().getName())
					.setType(FragmentTransactionBuilder.TransactionType.REPLACE);
			// Home screens replace the content without going on the back stack, and drop the
			// detail screens shown before them.
			if (!isHomeScreen) {
				fragmentTransactionBuilder.addToBackStack();
			} else {
				getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			fragmentTransactionBuilder.commit();
				
		}
	}

	public void showHomeScreenContent(Fragment fragment, Bundle bundle) {
		
		showScreen(fragment, bundle, true);
	}

	public void showDetailScreen(Fragment fragment, Bundle bundle) {
		
		showScreen(fragment, bundle, false);
	}


	@Override
	protected boolean handlAppForceKilled() {
		return true;
	}




	/**
	 * Show or Hide the Navigation Drawer Icon while Navigation Drawer is open
	 * or close.
	 */
	public void shouldDisplayHomeUp() {
		boolean canBack = canNavigationBack();
		// While back navigation is possible, the drawer icon becomes a back arrow and
		// swipe-to-open is disabled.
		mNavigationDrawerFragment.mDrawerToggle
				.setDrawerIndicatorEnabled(!canBack);
		if (canBack)
			mNavigationDrawerFragment.disableSwipDrawer();
		else
			mNavigationDrawerFragment.enableSwipDrawer();

	}

	/**
	 * To Check we have BackStack or not
	 */
	public boolean canNavigationBack() {
		// With an empty back stack last is -1 and the result is false. A top entry named with the
		// home prefix also counts as no way back.
		int last = getSupportFragmentManager().getBackStackEntryCount() - 1;
		return (last >= 0 && !isFragmentTypeHome(getSupportFragmentManager()
				.getBackStackEntryAt(last)));

	}

	protected boolean isFragmentTypeHome(FragmentManager.BackStackEntry entry) {
		return entry.getName().startsWith("Home_screen");
	}

	@Override
	public int getMainContentViewId() {
		return R.id.container;
	}

	@Override
	protected boolean isHomeScreen() {
		// This is true until onCreate redirects to the splash after a kill.
		return needKillApp;
	}

	@Override
	public boolean onBackHardButtonPress() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				getMainContentViewId());

		// The fragment gets the back press first, then the back stack is popped. false means
		// neither handled it.
		if ((fragment instanceof FragmentBase)
				&& ((FragmentBase) fragment).onBackPress())
			return true;

		if (canNavigationBack()) {
			getSupportFragmentManager().popBackStack();
			return true;
		}

		return false;

	}

	/**
	 * @return true if handle event
	 */
	@Override
	public boolean onNavigationClick() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(getMainContentViewId());
		if ((fragment instanceof FragmentBase)
				&& ((FragmentBase) fragment).onNavigationClick()) {
			return true;
		}
		return false;
	}
	


	/**
	 * Handle change fragment on Mainscreen
	 * 
	 * @param fragment
	 *            Fragment on Main content of Main Activity
	 */
	abstract protected void onMainScreenChangeListener(Fragment fragment);

	/**
	 * @return Intent contain activity that will start when User use home to get
	 *         out of app
	 */
	abstract protected Intent getIntentStartSplash();

	/**
	 * No notification handling here.
	 */
	@Override
	protected Gcm getGcmUtil() {

		return null;

	}

	/**
	 * Navigation drawer includes menu
	 * 
	 * @return Navigation drawer contain menu
	 */
	abstract protected VegaNavigationDrawerFragment getNavigationFragment();

	protected void showLoading() {
		findViewById(R.id.loadingContanner).setVisibility(View.VISIBLE);
		((ProgressBar) findViewById(R.id.progressbar_loading))
				.setProgressDrawable(getProgressDialogDrawable());
	}

	protected void hideLoading() {
		findViewById(R.id.loadingContanner).setVisibility(View.GONE);
	}

	/**
	 * AppCompat draws no action-bar spinner, so the per-request spinner of showActionbarProgress
	 * is a progress bar in the toolbar.
	 */
	@Override
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		findViewById(R.id.progressbar_actionbar).setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
