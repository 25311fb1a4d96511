package com.altarel.photo.filter.editor.constants;

/**
 * The one setting that points every server address the app builds at this machine: the system
 * property app.server.url (scheme, host and port, no trailing slash). Request code appends the
 * path to baseUrl(); the replacement server in stubs/server listens on DEFAULT_PORT by default.
 */
public final class ServerConfig {
    public static final String PROPERTY = "app.server.url";
    public static final int DEFAULT_PORT = 8731;

    private ServerConfig() {
    }

    public static String baseUrl() {
        return System.getProperty(PROPERTY, "http://127.0.0.1:" + DEFAULT_PORT);
    }
}
