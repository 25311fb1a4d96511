/*
 * Rebuilds a Java object from a letter-encoded string. hexToBytes turns each pair of characters
 * into one byte, and deserialize passes those bytes to Java deserialization, returning null for
 * null or empty input or on any exception.
 */
package app.auth;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class HexObjectReader {
    public static Object deserialize(String str) {
        if (str == null || str.length() == 0)
            return null;
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(hexToBytes(str)));
            return ois.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    // Each byte is encoded as two characters, each holding a nibble offset from 'a'.
    public static byte[] hexToBytes(String str) {
        byte[] bytes = new byte[(str.length() / 2)];
        for (int i = 0; i < str.length(); i += 2) {
            int index = i / 2;
            // 'a' through 'p' give nibbles 0 to 15. For example, "bc" gives ('b'-97)=1 shifted to
            // 16, plus ('c'-97)=2, so the byte is 18.
            bytes[index] = (byte) ((str.charAt(i) - 97) << 4);
            bytes[index] = (byte) (bytes[index] + (str.charAt(i + 1) - 97));
        }
        return bytes;
    }
}
