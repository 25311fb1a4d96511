/*
 * Returns AESCryptor's shader text for an integer key, one caller at a time.
 */
package app.model;

import com.lightx.AESCryptor;

public class ShaderLoader {
    public static synchronized String loadShader(int value) {
        return AESCryptor.getShader(value);
    }
}
