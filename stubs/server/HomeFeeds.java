package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;

/**
 * Stands in for the app's home feeds: the trending tools list (the one the app ships in
 * res/raw/trending_tools.json, read from the project tree at each request), the home's banner
 * cards, the video tutorials list and the in-app messages, all from data/home.json.
 */
class HomeFeeds {
    private final File dataDir;

    HomeFeeds(File dataDir) {
        this.dataDir = dataDir;
    }

    JsonElement answer(AppServer.Call call) throws IOException {
        switch (call.path) {
            case "andor-feeds-7.0/tools/trending_tools":
                // data dir is stubs/server/data: the project's res/raw is three levels up
                File shipped = new File(dataDir, "../../../src/main/res/raw/trending_tools.json");
                return Catalog.ok(AppServer.readJson(shipped).get("body"));
            case "engagement-1.0/banner/cards":
                return Catalog.ok(Catalog.one("bannerCardsMappings", home().get("bannerCards")));
            case "feeds-1.0/home/tutorials":
                return Catalog.ok(Catalog.one("videos", home().get("tutorials")));
            case "app-engagement-1.0/inapp/getInappNotificationData":
                return Catalog.ok(Catalog.one("inappNotifications", home().get("inappNotifications")));
            default:
                return null;
        }
    }

    private JsonObject home() throws IOException {
        return AppServer.readJson(new File(dataDir, "home.json"));
    }
}
