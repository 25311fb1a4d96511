package network;

import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.util.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Headers every app request carries: the device id, and the access token while a user is logged
 * in. Each call returns a new map, so callers may add to it.
 */
public class AuthHeaders {

    private static AuthHeaders instance;

    public static synchronized AuthHeaders getInstance() {
        if (instance == null) {
            instance = new AuthHeaders();
        }
        return instance;
    }

    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceId", Utils.getDeviceId());
        LoginManager loginManager = LoginManager.getInstance();
        if (loginManager.isLoggedIn() && loginManager.getUserInfo().getAccessToken() != null) {
            headers.put("accessToken", loginManager.getUserInfo().getAccessToken());
        }
        return headers;
    }
}
