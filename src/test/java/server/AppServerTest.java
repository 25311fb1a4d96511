package server;

import android.os.Looper;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.feed.FeedImageLoader;
import com.altarel.photo.filter.editor.feed.FeedRequestParams;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.managers.PixabayManager;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserQuotaResponseModel;
import com.android.volley.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's request code (FeedImageLoader, PixabayManager, LoginManager, FolderRequestManager, on
 * BaseApplication's Volley queue) against the replacement server at the address of the app's
 * setting (ServerConfig). Volley delivers on the main looper, which the tests idle.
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

    @Before
    public void startServer() throws IOException {
        HostDevice.install();
        server = AppServer.start(0);
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.clearProperty(ServerConfig.PROPERTY);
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

    private static <T> T feed(String url, Class<T> type, int method, String body) {
        AtomicReference<T> answer = new AtomicReference<>();
        FeedRequestParams<T> params = new FeedRequestParams<>(url, type, answer::set, error -> { throw new AssertionError(error); });
        params.setMethod(method);
        params.setShouldCache(false);
        if (body == null) {
            FeedImageLoader.getInstance().requestFeed(params);
        } else {
            FeedImageLoader.getInstance().requestText(params, body);
        }
        return await(answer::get);
    }

    private static LoginOutcome login(String email, String password) {
        LoginOutcome outcome = new LoginOutcome();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withListener(outcome), email, password);
        await(() -> outcome.error != null ? outcome.error : outcome.user);
        return outcome;
    }

    // No request code in the build asks for a page past the first yet (the store and template
    // feeds that page are pending), so the stock photo feed address is paged here by hand.
    @Test
    public void feedPageAndNextPage() {
        String url = ServerConfig.baseUrl() + "/api/?key=YOUR_PIXABAY_API_KEY&image_type=photo&order=popular&per_page=2&page=";
        Categories first = feed(url + "1", Categories.class, Request.Method.GET, null);
        Categories second = feed(url + "2", Categories.class, Request.Method.GET, null);

        assertEquals(2, first.getHits().size());
        assertEquals(2, second.getHits().size());
        assertNotEquals(first.getHits().get(1).getWebformatUrl(), second.getHits().get(0).getWebformatUrl());
        assertTrue(first.getHits().get(0).getWebformatUrl().startsWith(server.baseUrl() + "/files/"));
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

    // Saving (DesignSyncManager) and listing (DesignViewModel) are pending: the requests are sent
    // here as they send them, through the app's FeedImageLoader; the quota is the build's own call.
    @Test
    public void designSavedThenListed() {
        assertEquals("u-1001", login("demo@localhost", "demo-pass").user.getSystemRefKey());
        String design = "{\"name\":\"Birthday card\",\"templateType\":1,\"folderIds\":[],"
                + "\"properties\":{\"aspect\":\"1:1\",\"width\":1080,\"height\":1080}}";
        feed(ServerConfig.baseUrl() + "/project/createDesign", String.class, Request.Method.POST, design);

        String listed = feed(ServerConfig.baseUrl() + "/api-1.0/project/getDesigns", String.class, Request.Method.POST,
                "{\"updatedDate\":" + (System.currentTimeMillis() + 1) + "}");
        JsonArray designs = JsonParser.parseString(listed).getAsJsonObject().getAsJsonObject("body").getAsJsonArray("designs");
        assertEquals(1, designs.size());
        assertEquals("Birthday card", designs.get(0).getAsJsonObject().get("name").getAsString());

        AtomicReference<UserQuotaResponseModel> quota = new AtomicReference<>();
        FolderRequestManager.getInstance().getUserQuota(quota::set, error -> { throw new AssertionError(error); });
        assertTrue(await(quota::get).getBody().getQuotaUsed() > 0);
    }

    @Test
    public void loginAcceptsHeldAccountAndRefusesWrongPassword() {
        LoginOutcome refused = login("demo@localhost", "wrong");
        LoginOutcome accepted = login("demo@localhost", "demo-pass");

        assertEquals("Wrong password", refused.error);
        assertEquals("Demo User", accepted.user.getName());
        assertTrue(accepted.user.getAccessToken().length() > 0);
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void failedRequestGoesToTheAppsErrorPath() {
        server.stop();
        server = null;

        LoginOutcome outcome = login("demo@localhost", "demo-pass");
        assertEquals(BaseApplication.getInstance().getString(R.string.network_error), outcome.error);
    }
}
