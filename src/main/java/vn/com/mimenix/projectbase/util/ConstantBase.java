package vn.com.mimenix.projectbase.util;

public class ConstantBase {
    // Not final: ApplicationBase.initSomeConstant appends the package name.
    public static String APP_IS_KILLED = "app_is_killed";
}
