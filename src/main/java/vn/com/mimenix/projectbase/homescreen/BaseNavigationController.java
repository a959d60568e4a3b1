package vn.com.mimenix.projectbase.homescreen;

/**
 * Gets the back and toolbar navigation events first. Returning true consumes the event.
 */
public interface BaseNavigationController {
	boolean onBackHardButtonPress();

	boolean onNavigationClick();
}
