package vn.com.mimenix.projectbase.checkupdate;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.network.api.AddRequestTag;

/**
 * Checks for a new app version. Requests are tagged through addRequestTag so they are cancelled
 * with the activity.
 */
public interface CheckUpdateApi {
    void checkUpdate(ActivitiBase activity, AddRequestTag addRequestTag);
}
