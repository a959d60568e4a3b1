package vn.com.mimenix.projectbase.network.api;

/**
 * Owner of a group of requests, such as an activity, that cancels them together.
 */
public interface AddRequestTag {
    AddRequestUtil getAddRequestTag();
}
