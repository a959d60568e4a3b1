/*
 * Holds state shared across screens in one lazily created instance: the current user, the account
 * rows the list shows, and a static list of OTP fetch times.
 */
package calnozo.vega.com.vn.calnozo.util;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.VegaMediaObject;

import calnozo.vega.com.vn.calnozo.object.TimeCurrent;

public class CalnoZo {
    public static CalnoZo instant = null;
    public String mCurrentUser;
    public ArrayList<VegaMediaObject> mDetailsInfo;
    public static ArrayList<TimeCurrent> mCurrentTimes;
    public ArrayList<Integer> mPositionOn;

    public static CalnoZo getInstant() {
        if (instant == null) {
            instant = new CalnoZo();
        }
        return instant;
    }
}
