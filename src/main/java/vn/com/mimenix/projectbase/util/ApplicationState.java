package vn.com.mimenix.projectbase.util;

/**
 * Process-wide app state. isResume is true while an ActivitiBase is in the foreground.
 */
public class ApplicationState {
    private static ApplicationState instant;
    public boolean isResume;

    private ApplicationState() {
    }

    public static synchronized ApplicationState getInstant() {
        if (instant == null)
            instant = new ApplicationState();
        return instant;
    }
}
