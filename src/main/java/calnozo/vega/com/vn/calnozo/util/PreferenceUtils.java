/*
 * Keeps the list of account names in a private shared-preferences file. ObjectSerializer turns the
 * list into one string, stored under the same key as the file name.
 */
package calnozo.vega.com.vn.calnozo.util;

import android.app.Activity;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;

public class PreferenceUtils {
    public static void saveAccount(Activity act, ArrayList<String> account) {
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_NUMBER_ACCOUNT, 0);
        SharedPreferences.Editor editor = getRemember.edit();
        try {
            // An IOException while serializing skips the put, but the commit below still runs.
            editor.putString(Constant.SAVE_DATA_NUMBER_ACCOUNT, ObjectSerializer.serialize(account));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * With nothing saved, the default is a serialized empty list, so a first run yields an empty
     * list; an IOException returns null instead.
     */
    public static ArrayList<String> getAccount(Activity act) {
        ArrayList<String> currentTasks = null;
        SharedPreferences getRemember = act.getSharedPreferences(Constant.SAVE_DATA_NUMBER_ACCOUNT, 0);
        try {
            currentTasks = (ArrayList<String>)
                    ObjectSerializer.deserialize(getRemember.getString(Constant.SAVE_DATA_NUMBER_ACCOUNT, ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return currentTasks;
    }

    public static void removeAccount(Activity act) {
        SharedPreferences logout = act.getSharedPreferences(Constant.SAVE_DATA_NUMBER_ACCOUNT, 0);
        // Clears every key in the file, not only the account list.
        logout.edit().clear().commit();
    }
}
