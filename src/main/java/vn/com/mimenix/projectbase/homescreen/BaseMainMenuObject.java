package vn.com.mimenix.projectbase.homescreen;

/**
 * An item of the navigation drawer menu, identified by its id.
 */
public interface BaseMainMenuObject {
	String getObjectId();
}
