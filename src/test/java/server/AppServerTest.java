package server;

import android.os.Looper;

import app.design.TemplateFeeds;
import app.remote.StoreRequests;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.DesignSyncManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.managers.PixabayManager;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.models.StoreHomeItem;
import com.altarel.photo.filter.editor.models.StoreHomeItems;
import com.altarel.photo.filter.editor.models.SyncResponse;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserQuotaResponseModel;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.view.stickers.StickersList;
import com.altarel.photo.filter.editor.viewmodel.DesignViewModel;
import com.google.gson.Gson;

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
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's request code (TemplateFeeds, StoreRequests, PixabayManager, LoginManager, DesignSyncManager,
 * DesignViewModel, FolderRequestManager, on BaseApplication's Volley queue) against the replacement server at the address of the app's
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

    /** A page of a template list as TemplateStoreFragment asks for it: 20 from the offset. */
    private static TemplateDataList templates(int productId, int offset) {
        AtomicReference<TemplateDataList> page = new AtomicReference<>();
        TemplateFeeds.loadProductTemplates(productId, offset, response -> page.set((TemplateDataList) response),
                error -> { throw new AssertionError(error); }, true, 101);
        return await(page::get);
    }

    private static LoginOutcome login(String email, String password) {
        LoginOutcome outcome = new LoginOutcome();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withListener(outcome), email, password);
        await(() -> outcome.error != null ? outcome.error : outcome.user);
        return outcome;
    }

    // The list asks for the next page at the count it holds once a full page came (TemplateStoreFragment.onTabSelected).
    @Test
    public void feedPageAndNextPage() {
        TemplateDataList first = templates(504, 0);
        TemplateDataList next = templates(504, first.getTemplates().size());

        assertEquals(20, first.getTemplates().size());
        assertEquals(2, next.getTemplates().size());
        assertEquals(5061, next.getTemplates().get(0).getProductImageId());
        assertTrue(first.getTemplates().get(0).getThumbUrl().startsWith(server.baseUrl() + "/files/"));
    }

    // The store screen lists its home elements, then an element's products (StoreShowcaseFragment, StoreGridFragment).
    @Test
    public void storeListsComeFromTheSettingsServer() {
        AtomicReference<StoreHomeItems> home = new AtomicReference<>();
        StoreRequests.fetchHomeItems(response -> home.set((StoreHomeItems) response), error -> { throw new AssertionError(error); }, true);
        StoreHomeItem stickers = await(home::get).getElements().get(0);
        AtomicReference<StickersList> products = new AtomicReference<>();
        StoreRequests.fetchCategoryProducts(Integer.parseInt(stickers.getId()), 0, response -> products.set((StickersList) response),
                error -> { throw new AssertionError(error); }, true);

        assertEquals("Stickers", stickers.getDisplayName());
        assertEquals(3, await(products::get).getStickers().size());
        assertTrue(products.get().getStickers().get(0).getThumbUrl().startsWith(server.baseUrl() + "/files/"));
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

    // The editor saves a project made from a template (CanvasView.syncProject); the designs screen lists it (AssetListFragment).
    @Test
    public void designSavedThenListed() {
        assertEquals("u-1001", login("demo@example.com", "demo-pass").user.getSystemRefKey());
        TemplateProject project = TemplateProject.fromTemplate(templates(501, 0).getTemplates().get(0));
        String payload = DesignSyncManager.buildSyncPayload(project.getProjectId(), project, new HashMap<>(),
                project.getTemplate().getImageData(), 0);
        AtomicReference<Object> saved = new AtomicReference<>();
        DesignSyncManager.saveDesign(payload, !project.isLoaded(), saved::set, error -> { throw new AssertionError(error); });
        SyncResponse answer = new Gson().fromJson(await(saved::get).toString(), SyncResponse.class);

        DesignViewModel designs = new DesignViewModel();
        designs.loadDesigns(null, true);
        List<Design> listed = await(designs.getDesigns2()::getValue);
        assertEquals(1, listed.size());
        assertEquals(answer.getData().getAssetId(), listed.get(0).getAssetId());
        assertEquals(project.getName(), listed.get(0).getName());

        AtomicReference<UserQuotaResponseModel> quota = new AtomicReference<>();
        FolderRequestManager.getInstance().getUserQuota(quota::set, error -> { throw new AssertionError(error); });
        assertTrue(await(quota::get).getBody().getQuotaUsed() > 0);
    }

    @Test
    public void loginAcceptsHeldAccountAndRefusesWrongPassword() {
        LoginOutcome refused = login("demo@example.com", "wrong");
        LoginOutcome accepted = login("demo@example.com", "demo-pass");

        assertEquals("Wrong password", refused.error);
        assertEquals("Demo User", accepted.user.getName());
        assertTrue(accepted.user.getAccessToken().length() > 0);
        assertTrue(LoginManager.getInstance().isLoggedIn());
    }

    @Test
    public void failedRequestGoesToTheAppsErrorPath() {
        server.stop();
        server = null;

        LoginOutcome outcome = login("demo@example.com", "demo-pass");
        assertEquals(BaseApplication.getInstance().getString(R.string.network_error), outcome.error);
    }
}
