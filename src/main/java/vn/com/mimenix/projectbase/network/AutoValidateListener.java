package vn.com.mimenix.projectbase.network;

/**
 * Told when the automatic login after a session time-out has finished.
 */
public interface AutoValidateListener {
    void onValidateFinish();
}
