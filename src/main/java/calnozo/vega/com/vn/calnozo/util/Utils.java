package calnozo.vega.com.vn.calnozo.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class Utils {

    /**
     * A Vietnamese mobile number: 0, 84 or +84, then a 9-digit number starting with 3, 5, 7, 8 or
     * 9, or an older 10-digit one starting with 12, 16, 18 or 19.
     */
    public static boolean isPhone(String phone) {
        return phone.matches("(0|\\+?84)([35789]\\d{8}|1[2689]\\d{8})");
    }

    /**
     * DESede (ECB, PKCS5 padding) decryption of Base64 data; the first 24 bytes of the key are used.
     * Gives an empty text when the data can't be decrypted.
     */
    public static String tripleDesDecrypt(String key, String data) {
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes("UTF-8"))));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
        } catch (GeneralSecurityException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }
}
