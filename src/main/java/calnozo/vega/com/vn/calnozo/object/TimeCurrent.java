/*
 * Plain holder pairing an account name with an integer time; the constructor takes them name
 * first, the reverse of the field order.
 */
package calnozo.vega.com.vn.calnozo.object;

public class TimeCurrent {
    public int mCurTime;
    public String mAccountName;

    public TimeCurrent(String accountName, int currentTime) {
        this.mCurTime = currentTime;
        this.mAccountName = accountName;
    }
}
