/*
 * Shows a navigation menu in a RecyclerView inside a DrawerLayout and reports the chosen item to
 * the host activity, which must implement NavigationDrawerCallbacks. Subclasses supply the menu
 * adapter through initNavigationAdapter. A click that arrives while the drawer is open is held
 * until the close finishes and is delivered from onDrawerClosed. A stack of selected item ids
 * drives hardware back: each step pops one entry and reselects the item below it. setUp must run
 * before the open, close and lock methods are used, because they dereference the drawer layout it
 * stores.
 */
package vn.com.mimenix.projectbase.homescreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Stack;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.FragmentBase;
import vn.com.mimenix.projectbase.R;

public abstract class VegaNavigationDrawerFragment extends FragmentBase implements BaseNavigationController, BaseNavigationAdapter.OnSlideMenuItemClickListener {

	/**
	 * Set in onAttach from the host activity and cleared in onDetach, so callers null-check it.
	 */
	private NavigationDrawerCallbacks navigationDrawerCallbacks;
	private DrawerLayout mDrawerLayout;
	private RecyclerView mDrawerListView;
	private View mFragmentContainerView;
	private boolean mUserLearnedDrawer;
	protected BaseNavigationAdapter navigationAdapter;
	/**
	 * Ids of items the user picked, newest on top; the top is the current selection and back pops
	 * it.
	 */
	protected Stack<String> listIdItemSelected = new Stack<String>();
	/**
	 * An item clicked while the drawer was open, kept until onDrawerClosed delivers it and clears
	 * it.
	 */
	private BaseMainMenuObject menuSelected = null;
	public ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Rebuilds the adapter but carries over the old adapter's selected id so the highlight
	 * survives. mDrawerListView must already be set by initViewObject.
	 */
	public void onAdapterDataChange() {
		String idCurrentItemSelect = null;
		if (navigationAdapter != null) idCurrentItemSelect = navigationAdapter.currentPositionId;
		navigationAdapter = initNavigationAdapter();
		if (navigationAdapter != null) {
			if (mDrawerListView.getAdapter() == null) mDrawerListView.setAdapter(navigationAdapter);
			else mDrawerListView.swapAdapter(navigationAdapter, true);
			
			// A null or empty old id leaves the new adapter's own default selection.
			if (!TextUtils.isEmpty(idCurrentItemSelect)) {
				navigationAdapter.currentPositionId = idCurrentItemSelect;
				navigationAdapter.notifyDataSetChanged();
			}
			
			// Done after every rebuild because each call yields a new adapter instance without
			// this listener.
			navigationAdapter.setOnItemClickListener(this);
		}
	}

	@Override
	public void onMenuItemClick(BaseMainMenuObject menuItem, boolean isUserClick) {
		// Only user clicks are pushed, so the programmatic reselect done on back (isUserClick
		// false) does not push again.
		if (isUserClick) listIdItemSelected.push(menuItem.getObjectId());
		if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView)) {
			menuSelected = menuItem;
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
		else if (navigationDrawerCallbacks != null) navigationDrawerCallbacks.onNavigationDrawerItemSelected(menuItem);
	}

	@Override
	public void closeMenu() {
		if(mDrawerLayout != null)
			mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	@Override
	public boolean onBackHardButtonPress() {
		boolean isPressBackHard = false;
		if (listIdItemSelected.size() > 1) {
			if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) getActivity().getSupportFragmentManager().popBackStack();
			listIdItemSelected.pop();

			navigationAdapter.sendPositionSelect(navigationAdapter.getItemForId(listIdItemSelected.peek()), false);
			
			isPressBackHard = true;
		}
		return isPressBackHard;
	}

	@Override
	public boolean onNavigationClick() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_fragment_navigation_drawer;
	}

	@Override
	protected void initViewObject() {
		// View setup is skipped when the activity is already destroyed.
		if (!getActivityBase().isDestroyed) {
			mDrawerListView = (RecyclerView) root.findViewById(R.id.listmenu);
			mDrawerListView.setHasFixedSize(true);
			mDrawerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
			onAdapterDataChange();
		}
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Takes the drawer content view from the activity by id and attaches a toggle that links the
	 * toolbar icon to the drawer state.
	 */
	public void setUp(int fragmentDrawerContentId, DrawerLayout drawerLayout, final Toolbar _toolbar, final ActivitiBase act) {
		mFragmentContainerView = act.findViewById(fragmentDrawerContentId);
		mDrawerLayout = drawerLayout;

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		mDrawerToggle = new ActionBarDrawerToggle(act, mDrawerLayout, _toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Drawer callbacks can still fire after this fragment has been removed, so they
				// stop here.
				if (!isAdded()) {
					return;
				}

				act.supportInvalidateOptionsMenu();
				if (menuSelected != null) {
					if (navigationDrawerCallbacks != null) navigationDrawerCallbacks.onNavigationDrawerItemSelected(menuSelected);
					menuSelected = null;
				}
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				if (!isAdded()) {
					return;
				}

				act.supportInvalidateOptionsMenu();
				// Hides the soft keyboard whenever the drawer opens.
				InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(act.getWindow().getDecorView().getWindowToken(), 0);
				}
			}
		};

		// Posted so syncState runs after the layout pass, once the drawer's restored open or
		// closed state is known to the icon.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});

		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * Closes any open drawer first, then locks it closed so swipes cannot open it.
	 */
	public void disableSwipDrawer() {
		mDrawerLayout.closeDrawers();
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void enableSwipDrawer() {
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			navigationDrawerCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the interface the host activity lacks.
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		navigationDrawerCallbacks = null;
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// mDrawerToggle stays null until setUp has run.
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	public void closeDrawer(){
		mDrawerLayout.closeDrawers();
	}
	
	public void openDrawer(){
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}
	
	/**
	 * After clearing, the next user click becomes the only entry, so back is not consumed until a
	 * second click.
	 */
	public void clearNavigationItemSelected() {
		listIdItemSelected.clear();
	}

	protected abstract BaseNavigationAdapter initNavigationAdapter();

	public static interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(BaseMainMenuObject item);
	}

}
