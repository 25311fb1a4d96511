package com.altarel.photo.filter.editor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.protools.TutorialActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LoginManagerTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = AppServer.start(0);
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        HostDevice.install();
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.PROPERTY);
    }

    /** What the login screen hears back, in order. */
    private static class Screen implements LoginManager.LoginListener {
        final List<String> heard = new ArrayList<>();

        public void onError(String error) { heard.add("error: " + error); }
        public void onLoginInfo(UserInfo userInfo, int loginType) { heard.add("info"); }
        public void showLoading(boolean showLoading, String title) { heard.add("loading " + showLoading); }
        public void onUserUpdated(UserInfo userInfo) { heard.add("user"); }
    }

    private static List<String> start(Activity activity, LoginManager.LoginMode mode) {
        Screen screen = new Screen();
        LoginManager.getInstance().startLogin(
                LoginManager.LoginRequest.create(mode).withActivity(activity).withListener(screen));
        shadowOf(Looper.getMainLooper()).idle();
        return screen.heard;
    }

    @Test
    public void eachLoginModeSignsInThroughItsOwnHandler() throws Exception {
        // Any of the program's screens hosts a login; LoginActivity's layout lacks its fragment container yet.
        Activity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();

        // The provider sign-ins report that their service is missing from this build.
        assertEquals(List.of("error: Facebook sign-in is not available"), start(activity, LoginManager.LoginMode.FACEBOOK));
        assertEquals(List.of("error: Google sign-in is not available"), start(activity, LoginManager.LoginMode.GOOGLE));
        // Sign-up and phone sign-in wait for their own screens.
        assertTrue(start(activity, LoginManager.LoginMode.SIGNUP).isEmpty());
        assertTrue(start(activity, LoginManager.LoginMode.MOBILE).isEmpty());

        // The e-mail handler sends the id and secret to the e-mail login, which knows no such account.
        Screen screen = new Screen();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withActivity(activity).withListener(screen), "nobody@localhost", "secret");
        for (int i = 0; i < 1000 && screen.heard.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(List.of("loading true", "loading false", "error: No account for this e-mail"), screen.heard);
    }
}
