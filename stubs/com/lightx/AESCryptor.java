/*
 * Stand-in for com.lightx.AESCryptor, the maker's native string vault, which no registry serves.
 * It decodes nothing and returns no hidden text: shaders come back empty, a purchase receipt is
 * never decrypted (so no purchase is taken as verified), and the base address is the one setting
 * that points the app at this machine.
 */
package com.lightx;

import com.altarel.photo.filter.editor.constants.ServerConfig;

public class AESCryptor {
    private AESCryptor() {
    }

    /** No shader source is held here; filters built on it compile an empty program. */
    public static String getShader(int index) {
        return "";
    }

    /** Refuses every receipt. */
    public static String testDecrypt(String purchase) {
        return null;
    }

    /** The app's base address: the app.server.url setting (ServerConfig), this machine by default. */
    public static String syncNow() {
        return ServerConfig.baseUrl();
    }
}
