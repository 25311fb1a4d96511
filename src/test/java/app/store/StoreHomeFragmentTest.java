package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnonix.TemplateJobsTest.await;
import static ralnonix.TemplateJobsTest.find;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxFragmentActivity;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.activities.ProductActivity;
import com.altarel.photo.filter.editor.fragments.ProductStoreFragment;
import com.altarel.photo.filter.editor.fragments.StickerDetailFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.store.view.HorizontalRecyclerView;
import com.altarel.photo.filter.editor.view.stickers.Sticker;
import com.altarel.photo.filter.editor.view.stickers.Stickers;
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
import org.robolectric.shadows.ShadowLooper;

import server.AppServer;
import server.AppServerTest;

/**
 * The store pages (ProductActivity for each product type, LightxFragmentActivity's Store) against
 * the replacement server: packs listed, an item returned to the caller, locked packs leading to the
 * pro page or to sign-in.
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
        server = AppServerTest.startServer();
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
        return ((TextView) ((android.view.View) pack.getParent()).findViewById(R.id.header_text)).getText().toString();
    }

    /** LightxFragmentActivity's Store: its store tab lists the server's elements; TabLayout calls the store's onTabSelected: the "mine" tab shows the user's packs. */
    @Test
    public void selectingTheMineTabShowsTheProductStore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LightxFragmentActivity.class)
                .putExtra("bundle_key_deeplink", R.id.Store);
        LightxFragmentActivity activity = Robolectric.buildActivity(LightxFragmentActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);

        // the store tab lists the server's home elements (the sticker category first)
        await(() -> find(activity.getWindow().getDecorView(), TextView.class, text -> "Stickers".contentEquals(text.getText())));
        LauncherScreenshot.screenshot(activity, "store-home");

        tabs.getTabAt(1).getCustomView().performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof ProductStoreFragment);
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
        party.getChildAt(0).performClick();
        await(() -> stickers.isFinishing() ? stickers : null);
        Intent result = shadowOf(stickers).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        assertEquals("Balloon", ((Sticker) result.getSerializableExtra("SELECTED_STICKER")).getName());
    }

    /** The pack page of the given pack (as StickerCardAdapter opens it), once its items are in. */
    private static StickerDetailFragment packPage(ProductActivity activity, Stickers pack) {
        StickerDetailFragment page = new StickerDetailFragment();
        page.setArguments(StickerDetailFragment.newArguments(pack, 0, UrlTypes.TYPE.sticker));
        activity.attachFragment(page);
        TextView unlock = await(() -> page.getView() != null && page.getStickerCount() > 0 ? page.getView().findViewById(R.id.bottomView) : null);
        assertTrue(unlock.isShown());
        return page;
    }

    // StickerDetailFragment's unlock button: a paid pack stays locked for an unpaid user and leads to the pro page, a sign-in pack to sign-in.
    @Test
    public void lockedPackUnlockButtonLeadsToTheProPageOrToSignIn() throws Exception {
        ProductActivity activity = store(UrlTypes.TYPE.sticker);
        firstPack(activity);
        Stickers paid = packOf(activity, "Nature");
        Stickers signIn = packOf(activity, "Emoji");

        StickerDetailFragment page = packPage(activity, paid);
        LauncherScreenshot.screenshot(activity, "store-pack-locked");
        page.getView().findViewById(R.id.bottomView).performClick();
        Intent pro = shadowOf(activity).getNextStartedActivity();
        assertEquals(LightxFragmentActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(R.id.ProPage, pro.getIntExtra("bundle_key_deeplink", 0));

        page = packPage(activity, signIn);
        page.getView().findViewById(R.id.bottomView).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** The listed pack of that name, as the page's rows carry it. */
    private static Stickers packOf(Activity activity, String name) {
        TextView header = find(activity.getWindow().getDecorView(), TextView.class, text -> text.getId() == R.id.header_text && name.equals(text.getText().toString()));
        assertNotNull(name, header);
        return (Stickers) ((android.view.View) header.getParent().getParent()).getTag();
    }
}
