package server;

import com.altarel.photo.filter.editor.constants.ServerConfig;
import com.altarel.photo.filter.editor.models.Base;
import com.altarel.photo.filter.editor.models.Categories;
import com.altarel.photo.filter.editor.models.CreateFolderResponseModel;
import com.altarel.photo.filter.editor.models.FoldersResponseModel;
import com.altarel.photo.filter.editor.models.GetAssetsResponseModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Through the server's HTTP interface at the address the app's setting (ServerConfig) names, with
 * the app's own model classes parsing the answers as its feed request does (Gson). The app's
 * request code (FeedImageLoader, FeedRequest) does not compile yet.
 */
public class AppServerTest {
    private AppServer server;
    private final Gson gson = new Gson();

    @Before
    public void startServer() throws IOException {
        server = AppServer.start(0);
        System.setProperty(ServerConfig.PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(ServerConfig.PROPERTY);
    }

    private static String call(String method, String path, String body, String user) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerConfig.baseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        if (user != null) {
            connection.setRequestProperty("systemRefKey", user);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        in.transferTo(data);
        return data.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void photoFeedPageAndNextPage() throws IOException {
        String feed = "/api/?key=YOUR_PIXABAY_API_KEY&image_type=photo&order=popular&per_page=2&page=";
        Categories first = gson.fromJson(call("GET", feed + "1", null, null), Categories.class);
        Categories second = gson.fromJson(call("GET", feed + "2", null, null), Categories.class);
        Categories last = gson.fromJson(call("GET", feed + "3", null, null), Categories.class);

        assertEquals(2, first.getHits().size());
        assertEquals(2, second.getHits().size());
        assertEquals(1, last.getHits().size());
        assertNotEquals(first.getHits().get(1).getWebformatUrl(), second.getHits().get(0).getWebformatUrl());
        assertTrue(first.getHits().get(0).getWebformatUrl().startsWith(server.baseUrl() + "/files/"));
    }

    @Test
    public void searchFindsOneItemOrNone() throws IOException {
        String search = "/api/?key=YOUR_PIXABAY_API_KEY&order=popular&image_type=photo&page=1&per_page=100&q=";
        assertEquals(1, gson.fromJson(call("GET", search + "forest", null, null), Categories.class).getHits().size());
        assertEquals(0, gson.fromJson(call("GET", search + "volcano", null, null), Categories.class).getHits().size());
    }

    @Test
    public void designSavedThenListedForItsOwnerOnly() throws IOException {
        String design = "{\"name\":\"Birthday card\",\"templateType\":1,\"folderIds\":[],"
                + "\"properties\":{\"aspect\":\"1:1\",\"width\":1080,\"height\":1080}}";
        Base saved = gson.fromJson(call("POST", "/project/createDesign", design, "u-1001"), Base.class);
        assertEquals(2000, saved.getStatusCode());

        JsonObject listed = JsonParser.parseString(call("POST", "/project/getDesigns", "{}", "u-1001")).getAsJsonObject();
        JsonObject first = listed.getAsJsonObject("body").getAsJsonArray("designs").get(0).getAsJsonObject();
        assertEquals("Birthday card", first.get("name").getAsString());
        assertTrue(first.get("assetId").getAsString().length() > 0);

        JsonObject other = JsonParser.parseString(call("POST", "/project/getDesigns", "{}", "u-1002")).getAsJsonObject();
        assertEquals(0, other.getAsJsonObject("body").getAsJsonArray("designs").size());
    }

    @Test
    public void folderCreatedThenListed() throws IOException {
        CreateFolderResponseModel created = gson.fromJson(
                call("POST", "/social-1.0/project/createFolder", "{\"name\":\"Cards\"}", "u-1001"), CreateFolderResponseModel.class);
        FoldersResponseModel folders = gson.fromJson(
                call("POST", "/social-1.0/project/getFolders", "{\"systemRefKey\":\"u-1001\",\"time\":\"lt\"}", "u-1001"), FoldersResponseModel.class);

        assertEquals(1, folders.getBody().getFolders().size());
        assertEquals(created.getBody().getAssetId(), folders.getBody().getFolders().get(0).getAssetId());
        assertEquals("Cards", folders.getBody().getFolders().get(0).getName());
    }

    @Test
    public void uploadKeptAndCountedInAssets() throws IOException {
        JsonObject presigned = JsonParser.parseString(call("POST", "/service-1.0/project/generatePresignedUrls",
                "{\"assets\":[{\"assetRefId\":0,\"name\":\"out000.jpg\",\"assetType\":\"IMG\",\"contentType\":\"image/jpg\",\"size\":5}]}",
                "u-1001")).getAsJsonObject();
        String address = presigned.getAsJsonObject("body").getAsJsonArray("assets").get(0).getAsJsonObject()
                .getAsJsonObject("metadata").get("contentUrl").getAsString();
        String path = address.substring(server.baseUrl().length());
        assertEquals(2000, gson.fromJson(call("PUT", path, "12345", "u-1001"), Base.class).getStatusCode());

        GetAssetsResponseModel assets = gson.fromJson(call("POST", "/project/getAssets", "{}", "u-1001"), GetAssetsResponseModel.class);
        assertEquals(1, assets.getBody().getProjectAssets().size());
        assertEquals(5, assets.getBody().getTotalSizeInBytes());
        assertEquals("12345", call("GET", path, null, null));
    }

    @Test
    public void loginAcceptsHeldAccountAndRefusesWrongPassword() throws IOException {
        Base accepted = gson.fromJson(call("POST", "/auth-login-1.0/mobile/email",
                "{\"email\":\"demo@localhost\",\"password\":\"demo-pass\"}", null), Base.class);
        Base refused = gson.fromJson(call("POST", "/auth-login-1.0/mobile/email",
                "{\"email\":\"demo@localhost\",\"password\":\"wrong\"}", null), Base.class);
        Base unknown = gson.fromJson(call("POST", "/auth-login-1.0/mobile/email",
                "{\"email\":\"nobody@localhost\",\"password\":\"demo-pass\"}", null), Base.class);

        assertEquals(2000, accepted.getStatusCode());
        assertNotEquals(2000, refused.getStatusCode());
        assertEquals("Wrong password", refused.getDescription());
        assertNotEquals(2000, unknown.getStatusCode());
    }

    @Test
    public void requestFailsOnceServerStopped() throws IOException {
        server.stop();
        try {
            call("GET", "/app-feeds-1.0/store/home", null, null);
            fail("a stopped server answered");
        } catch (ConnectException expected) {
            // connection refused: the request fails before any answer is parsed
        }
        server = AppServer.start(0);
    }
}
