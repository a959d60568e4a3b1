/*
 * Keys for the account preferences and the JSON status field.
 */
package calnozo.vega.com.vn.calnozo.util;

public interface Constant {
    String SAVE_DATA_NUMBER_ACCOUNT = "number account";
    String ACCOUNTNAME = "account name";
    String PARA_STATUS = "status";
    String PHONE_NUMBER = "phone number transfer from login form";
}
