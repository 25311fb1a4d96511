package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnonix.TemplateJobsTest.await;
import static ralnonix.TemplateJobsTest.find;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.fragments.ProductStoreFragment;
import com.altarel.photo.filter.editor.fragments.StickerDetailFragment;
import com.altarel.photo.filter.editor.fragments.StickerSearchFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.store.view.HorizontalRecyclerView;
import com.altarel.photo.filter.editor.store.view.StickerCardAdapter;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.volley.UrlTypes;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import server.AppServer;
import server.AppServerTest;

/**
 * The store pages (ProductActivity for each product type, LightxFragmentActivity's Store as the editor
 * starts it) against the replacement server: packs listed as cards, an item returned to the caller,
 * the search with its see-all page, locked packs leading to the pro page or to sign-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreHomeFragmentTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        HostDevice.install();
        server = AppServerTest.atStoreAddress(AppServerTest.startServer());
        RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static ProductActivity store(UrlTypes.TYPE type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(ProductActivity.class, intent).setup().visible().get();
    }

    /** The first pack row of the page once its items are shown. */
    private static HorizontalRecyclerView firstPack(Activity activity) {
        return await(() -> find(activity.getWindow().getDecorView(), HorizontalRecyclerView.class, list -> list.getChildCount() > 0));
    }

    private static String packName(HorizontalRecyclerView pack) {
        return ((TextView) ((View) pack.getParent()).findViewById(R.id.header_text)).getText().toString();
    }

    /**
     * The store as the editor's store button starts it, once its home shows the packs' cards.
     */
    private static LightxFragmentActivity storeHome() throws Exception {
        EditorHost host = EditorHost.open(EditorHost.image(64, 64, Color.GRAY));
        EditorHost.tap(host.shownView(R.id.storeBtn));
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), intent.getComponent().getClassName());
        LightxFragmentActivity store = Robolectric.buildActivity(LightxFragmentActivity.class, intent).setup().visible().get();
        await(() -> card(store, "Party"));
        return store;
    }

    /** The shown pack card (StickerCardAdapter) with this name. */
    private static StickerCardAdapter card(Activity activity, String name) {
        return find(activity.getWindow().getDecorView(), StickerCardAdapter.class,
                card -> name.contentEquals(((TextView) card.findViewById(R.id.tvName)).getText()));
    }

    /** The pack page that a tap opened, once its stickers are in and its unlock button is shown. */
    private static StickerDetailFragment shownPackPage(LightxFragmentActivity activity) {
        StickerDetailFragment page = await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StickerDetailFragment && f.getView() != null && f.getView().isShown()
                        && ((StickerDetailFragment) f).getStickerCount() > 0)
                .map(f -> (StickerDetailFragment) f).findFirst().orElse(null));
        EditorHost.settle();
        return page;
    }

    /** Types into the store's search page (opened from the store home's search bar) and waits for the pack's result row. */
    private static View search(LightxFragmentActivity store, String query, String pack) {
        EditorHost.tap(store.findViewById(R.id.searchView));
        await(() -> find(store.getWindow().getDecorView(), TextView.class, text -> "birthday".contentEquals(text.getText())));
        ((EditText) store.findViewById(R.id.searchQueary)).setText(query);
        TextView title = await(() -> find(store.getWindow().getDecorView(), TextView.class, text -> text.getId() == R.id.title && pack.contentEquals(text.getText())));
        EditorHost.settle();
        return (View) title.getParent().getParent();
    }

    // A store picture kept on the phone, as the store's image loader keeps and reads it, stays fresh for a day.
    @Test
    public void aKeptStorePictureStaysFreshForADay() throws Exception {
        String url = server.baseUrl() + "/files/kept-picture.png";
        long now = System.currentTimeMillis();
        app.remote.ImageCache.getInstance().saveBitmap(UrlTypes.TYPE.sticker, url, android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
        com.android.volley.Cache.Entry kept = app.remote.ImageCache.getInstance().loadFileEntry(url, UrlTypes.TYPE.sticker);
        assertTrue("fresh for a day", kept.softTtl >= now + 24L * 3600 * 1000 && kept.ttl >= now + 24L * 3600 * 1000);
        assertFalse(kept.isExpired());
    }

    // The store home lists each category's packs as cards; a card opens its pack, whose unlock button leads a signed-out user to sign-in.
    @Test
    public void packCardOnTheStoreHomeOpensItsPackWhoseUnlockLeadsToSignIn() throws Exception {
        LightxFragmentActivity store = storeHome();
        assertNotNull(card(store, "Nature"));
        LauncherScreenshot.screenshot(store, "store-home");
        StickerCardAdapter emoji = card(store, "Emoji");
        View picture = emoji.findViewById(R.id.ivProduct);
        int[] pictureAt = new int[2];
        int[] nameAt = new int[2];
        picture.getLocationInWindow(pictureAt);
        emoji.findViewById(R.id.tvName).getLocationInWindow(nameAt);
        assertTrue("the card shows its picture above its name", picture.getHeight() > 0 && pictureAt[1] + picture.getHeight() <= nameAt[1]);

        EditorHost.tap(emoji);
        StickerDetailFragment page = shownPackPage(store);
        assertEquals(1, page.getStickerCount());
        EditorHost.tap(page.getView().findViewById(R.id.bottomView));

        Intent login = shadowOf(store).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    // The store's search: a result opens its pack; a paid pack stays locked for an unpaid user and its unlock button leads to the pro page.
    @Test
    public void searchResultOpensItsPackWhoseUnlockLeadsToTheProPage() throws Exception {
        LightxFragmentActivity store = storeHome();
        EditorHost.tap(search(store, "leaf", "Nature"));
        StickerDetailFragment page = shownPackPage(store);
        assertEquals(2, page.getStickerCount());
        LauncherScreenshot.screenshot(store, "store-pack-locked");
        EditorHost.tap(page.getView().findViewById(R.id.bottomView));

        Intent pro = shadowOf(store).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(R.id.ProPage, pro.getIntExtra("bundle_key_deeplink", 0));
    }

    // A search lists the matching pack and its category's see-all row; the see-all page shows its title over its results, and its back button returns to the search.
    @Test
    public void searchSeeAllPageListsTheCategoryUnderItsTitleAndGoesBack() throws Exception {
        LightxFragmentActivity store = storeHome();
        search(store, "tile", "Plain Patterns");
        View seeAll = await(() -> find(store.getWindow().getDecorView(), View.class, row -> row.getParent() == store.findViewById(R.id.seeAllContainer)));
        LauncherScreenshot.screenshot(store, "store-search-results");

        EditorHost.tap(seeAll);
        StickerSearchFragment page = await(() -> store.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StickerSearchFragment && f.getView() != null && f.getView().isShown())
                .map(f -> (StickerSearchFragment) f).findFirst().orElse(null));
        View result = await(() -> find(page.getView(), TextView.class, text -> text.getId() == R.id.title && "Plain Patterns".contentEquals(text.getText())));
        EditorHost.settle();
        LauncherScreenshot.screenshot(store, "store-see-all");
        TextView title = find(page.getView(), TextView.class, text -> text.getParent() == page.getView().findViewById(R.id.action_bar_container));
        int[] titleAt = new int[2];
        int[] resultAt = new int[2];
        title.getLocationInWindow(titleAt);
        result.getLocationInWindow(resultAt);
        assertTrue("the title lies above the results", titleAt[1] + title.getHeight() <= resultAt[1]);

        EditorHost.tap(page.getView().findViewById(R.id.backButton));
        assertFalse("the see-all page is closed", page.getView() != null && page.getView().isShown());
        assertTrue("the search page is back", store.findViewById(R.id.searchQueary).isShown());
    }

    /** The shown pack row with this name, once its stickers are in. */
    private static HorizontalRecyclerView pack(Activity activity, String name) {
        return await(() -> find(activity.getWindow().getDecorView(), HorizontalRecyclerView.class,
                list -> list.getChildCount() > 0 && name.equals(packName(list))));
    }

    /** Takes back this test's purchases on the billing stand-in, as the store then reports them. */
    private static void dropPurchases() {
        BillingClient.setPurchases();
        PurchaseManager.getInstance().getBillingLifecycle().refreshPurchases();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The price label of the shown pack row with this name. */
    private static TextView packLabel(Activity activity, String name) {
        return ((View) pack(activity, name).getParent()).findViewById(R.id.tvPrice);
    }

    // The stickers page, for an unpaid user: a free pack shows no pro label; a paid pack shows "Pro", whose tap leads to the pro page.
    @Test
    public void freePackShowsNoProLabelAndAPaidPacksProLabelLeadsToTheProPage() throws Exception {
        ProductActivity stickers = store(UrlTypes.TYPE.sticker);
        assertFalse("a free pack shows no label", packLabel(stickers, "Party").isShown());
        TextView pro = packLabel(stickers, "Nature");
        assertEquals("Pro", pro.getText().toString());
        EditorHost.tap(pro);
        Intent page = shadowOf(stickers).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(R.id.ProPage, page.getIntExtra("bundle_key_deeplink", 0));
    }

    // A pack purchase the store reports as pending (this test's own purchase on the billing stand-in) leaves the pack locked: "Pro", and its sticker leads to the pro page.
    @Test
    public void pendingPackPurchaseLeavesThePackLockedAndItsStickerLeadsToTheProPage() throws Exception {
        BillingClient.setPurchases(new Purchase("{\"productId\": \"sku_nature\", \"purchaseState\": 2}", ""));
        try {
            PurchaseManager.getInstance().getBillingLifecycle().startConnection(null);
            ProductActivity stickers = store(UrlTypes.TYPE.sticker);
            assertEquals("Pro", packLabel(stickers, "Nature").getText().toString());
            EditorHost.tap(pack(stickers, "Nature").getChildAt(0));
            Intent page = shadowOf(stickers).getNextStartedActivity();
            assertEquals(LightxFragmentActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(R.id.ProPage, page.getIntExtra("bundle_key_deeplink", 0));
        } finally {
            dropPurchases();
        }
    }

    // A pack bought before the app starts (this test's own purchase on the billing stand-in) is unlocked from the start, without Restore purchase: "Purchased", its sticker is handed out; the pack makes no pro user.
    @Test
    public void packBoughtBeforeTheAppStartsIsUnlockedFromTheStart() throws Exception {
        BillingClient.setPurchases(new Purchase("{\"productId\": \"sku_nature\", \"purchaseState\": 0}", ""));
        try {
            // The app's next start, in a new process: new purchase objects, PhotoApplication.onCreate again.
            HostDevice.newPurchaseObjects();
            RuntimeEnvironment.getApplication().onCreate();
            ProductActivity stickers = store(UrlTypes.TYPE.sticker);
            assertEquals("Purchased", packLabel(stickers, "Nature").getText().toString());
            assertFalse(PurchaseManager.getInstance().hasPurchased());
            EditorHost.tap(pack(stickers, "Nature").getChildAt(0));
            await(() -> stickers.isFinishing() ? stickers : null);
            assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        } finally {
            dropPurchases();
        }
    }

    /** The store's tabs: the "mine" tab shows the user's packs (ProductStoreFragment). */
    @Test
    public void selectingTheMineTabShowsTheProductStore() throws Exception {
        LightxFragmentActivity store = storeHome();
        TabLayout tabs = store.findViewById(R.id.sliding_tabs);

        EditorHost.tap(tabs.getTabAt(1).getCustomView());

        assertTrue(store.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof ProductStoreFragment);
    }

    // A signed-in user's bought pack (this test's own purchase: on the billing stand-in and in the account) is listed on the Mine page, marked bought, not pro; its page is unlocked; the pack makes no pro user.
    @Test
    public void boughtPackIsListedOnTheMinePageAndItsPackIsUnlocked() throws Exception {
        BillingClient.setPurchases(new Purchase("{\"productId\": \"sku_nature\", \"purchaseState\": 0}", ""));
        try {
            PurchaseManager.getInstance().getBillingLifecycle().startConnection(null);
            LightxFragmentActivity store = storeHome();
            assertFalse(PurchaseManager.getInstance().hasPurchased());
            LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL).withActivity(store), "demo@example.com", "demo-pass");
            await(() -> LoginManager.getInstance().isLoggedIn() ? store : null);
            LoginManager.getInstance().getUserInfo().getPurchaseTags().add("sku_nature");
            EditorHost.tap(card(store, "Nature"));
            assertFalse("the bought pack is unlocked", shownPackPage(store).getView().findViewById(R.id.bottomView).isShown());
            store.onBackPressed();
            EditorHost.tap(((TabLayout) store.findViewById(R.id.sliding_tabs)).getTabAt(1).getCustomView());
            StickerCardAdapter nature = await(() -> find(store.findViewById(R.id.purchaseContent), StickerCardAdapter.class,
                    card -> "Nature".contentEquals(((TextView) card.findViewById(R.id.tvName)).getText())));
            assertEquals(R.drawable.ic_purchased_store, shadowOf(((ImageView) nature.findViewById(R.id.priceImageView)).getDrawable()).getCreatedFromResId());
        } finally {
            LoginManager.getInstance().logout();
            dropPurchases();
        }
    }

    // Each product page asks its category by UrlTypes ordinal and lists that category's packs.
    @Test
    public void eachProductPageListsItsPacksAndAPickedItemReturnsToTheCaller() throws Exception {
        String[][] pages = {{"backdrop", "Plain Walls"}, {"frame", "Simple Frames"}, {"effect", "Light Leaks"}, {"pattern", "Plain Patterns"}};
        for (String[] page : pages) {
            assertEquals(page[0], page[1], packName(firstPack(store(UrlTypes.TYPE.valueOf(page[0])))));
        }

        ProductActivity stickers = store(UrlTypes.TYPE.sticker);
        HorizontalRecyclerView party = firstPack(stickers);
        assertEquals("Party", packName(party));
        LauncherScreenshot.screenshot(stickers, "store-stickers");
        EditorHost.tap(party.getChildAt(0));
        await(() -> stickers.isFinishing() ? stickers : null);
        Intent result = shadowOf(stickers).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertEquals("Balloon", ((Sticker) result.getSerializableExtra("SELECTED_STICKER")).getName());
    }
}
