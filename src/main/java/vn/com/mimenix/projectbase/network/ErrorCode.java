package vn.com.mimenix.projectbase.network;

import android.content.Context;
import android.content.res.Resources;

import vn.com.mimenix.projectbase.R;

/**
 * Reply codes, read from resources so each app can set its server's values.
 */
public class ErrorCode {
    public static int SUCCESS = 0;
    public static int SESSION_EXPIRED = 401;
    private static int[] listFakeSuccess = new int[0];

    public static void initErrorCode(Context ctx) {
        Resources res = ctx.getResources();
        SUCCESS = res.getInteger(R.integer.error_code_success);
        SESSION_EXPIRED = res.getInteger(R.integer.error_code_session_expired);
        listFakeSuccess = res.getIntArray(R.array.list_fake_success_code);
    }

    /**
     * Codes that the app treats as success.
     */
    public static boolean isNeedFakeSuccess(int code) {
        for (int fakeSuccess : listFakeSuccess) {
            if (fakeSuccess == code) {
                return true;
            }
        }
        return false;
    }
}
