package server;

import android.os.Looper;

import app.remote.StoreRequests;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PixabayManager;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.models.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's request code (PixabayManager's stock search, LoginManager's error path, on BaseApplication's
 * Volley queue) against the replacement server at the address of the app's setting (ServerConfig), and the
 * server start that the other tests share. Volley delivers on the main looper, which the tests idle.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppServerTest {

    /** What the login screen is told. */
    static class LoginOutcome implements LoginManager.LoginListener {
        volatile String error;
        volatile UserInfo user;
        @Override public void onError(String error) { this.error = error; }
        @Override public void onLoginInfo(UserInfo userInfo, int loginType) { }
        @Override public void showLoading(boolean showLoading, String title) { }
        @Override public void onUserUpdated(UserInfo userInfo) { user = userInfo; }
    }

    private AppServer server;

    /**
     * Starts the server at the address of the app's setting and leaves the setting there: some
     * request code builds its address once per JVM (StoreRequests, DesignViewModel), so every test
     * serves on that one port; another build on this machine holding it moves it to a free one.
     */
    public static AppServer startServer() throws IOException {
        AppServer server;
        try {
            server = AppServer.start(URI.create(ServerConfig.baseUrl()).getPort());
        } catch (BindException busy) {
            server = AppServer.start(0);
        }
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        return server;
    }

    /**
     * The server moved to the address StoreRequests kept when first loaded (maybe an earlier test's
     * server's), where the store screens ask.
     */
    public static AppServer atStoreAddress(AppServer server) throws Exception {
        java.lang.reflect.Field details = StoreRequests.class.getDeclaredField("URL_FETCH_CATEGORYPRODUCT_DETAILS");
        details.setAccessible(true);
        int port = new java.net.URL((String) details.get(null)).getPort();
        if (port != new java.net.URL(server.baseUrl()).getPort()) {
            server.stop();
            server = AppServer.start(port);
            System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        }
        return server;
    }

    @Before
    public void startTheServer() throws IOException {
        HostDevice.install();
        server = startServer();
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** Idles the main looper, where Volley delivers, until the answer is there. */
    private static <T> T await(Supplier<T> answer) {
        long end = System.currentTimeMillis() + 20000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer reached the app", answer.get());
        return answer.get();
    }

    private static LoginOutcome login(String email, String password) {
        LoginOutcome outcome = new LoginOutcome();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withListener(outcome), email, password);
        await(() -> outcome.error != null ? outcome.error : outcome.user);
        return outcome;
    }

    @Test
    public void searchFindsOneItemOrNone() {
        AtomicReference<Object> found = new AtomicReference<>();
        AtomicReference<Object> none = new AtomicReference<>();
        PixabayManager.getInstance().searchImages("forest", 1, found::set, error -> { throw new AssertionError(error); });
        PixabayManager.getInstance().searchImages("volcano", 1, none::set, error -> { throw new AssertionError(error); });

        assertEquals(1, ((Categories) await(found::get)).getHits().size());
        assertEquals(0, ((Categories) await(none::get)).getHits().size());
    }

    @Test
    public void failedRequestGoesToTheAppsErrorPath() {
        server.stop();
        server = null;

        LoginOutcome outcome = login("demo@example.com", "demo-pass");
        assertEquals(BaseApplication.getInstance().getString(R.string.network_error), outcome.error);
    }
}
