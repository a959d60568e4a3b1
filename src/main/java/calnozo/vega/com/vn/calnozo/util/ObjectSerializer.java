/*
 * serialize writes the object graph into memory and Base64-encodes it without line breaks.
 * deserialize decodes the text and reads one object back, which the caller must cast.
 */
package calnozo.vega.com.vn.calnozo.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns an object into a text for SharedPreferences (Java serialization in Base64) and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        // Closing before toByteArray flushes the stream's buffered bytes, and reading the array
        // earlier could miss the end of the data.
        out.close();
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deserialize(String str) throws IOException {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an IOException, so callers handle one exception type.
            throw new IOException(e);
        } finally {
            in.close();
        }
    }
}
