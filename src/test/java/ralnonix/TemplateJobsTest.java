package ralnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.RalnonixActivity;
import com.altarel.photo.filter.editor.activities.TemplateSearchActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import app.manager.TemplateEditor;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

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

import java.io.File;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import server.AppServer;
import server.AppServerTest;

/**
 * The template jobs from the home against the replacement server: the Templates tab lists the
 * server's categories and templates, and a tap opens the template in TemplateActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TemplateJobsTest {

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
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
        // the home keeps the server's trending tools in its settings, which later starts would read
        PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
    }

    /** Idles the main looper, where Volley delivers, until the answer is there. */
    public static <T> T await(Supplier<T> answer) {
        T found = answer.get();
        for (int i = 0; i < 2000 && found == null; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            found = answer.get();
        }
        assertNotNull("nothing came", found);
        return found;
    }

    public static <T extends View> T find(View view, Class<T> type, java.util.function.Predicate<T> which) {
        if (type.isInstance(view) && view.isShown() && which.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, which);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static LightxActivity home() {
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        ShadowLooper.idleMainLooper();
        LauncherScreenshot.finishOnboarding(activity);
        return activity;
    }

    @Test
    public void templatesTabListsTheServersTemplatesWhoseTapOpensTheEditorThatExportsAndTakesAPhoto() throws Exception {
        LightxActivity activity = home();
        activity.findViewById(R.id.cardTemplate).performClick();
        RecyclerView list = await(() -> find(activity.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getChildCount() > 1 && r.getChildAt(1).findViewById(R.id.cardContainer) != null));
        // the category chips row names the server's categories
        await(() -> find(activity.getWindow().getDecorView(), TextView.class, text -> text.getId() == R.id.album_title && "Birthday".contentEquals(text.getText())));
        LauncherScreenshot.screenshot(activity, "templates-tab");

        // the home's own starts (its in-app page) came before
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        list.getChildAt(1).performClick();
        Intent editor = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
        TemplateActivity opened = Robolectric.buildActivity(TemplateActivity.class, editor).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LauncherScreenshot.screenshot(opened, "template-opened");
        CanvasView canvas = opened.getEditorView();
        assertEquals(1.25, canvas.getHeight() / (double) canvas.getWidth(), 0.01);

        // export as the share sheet's save asks it (the sheet's layout is part E's): a PNG of the template's ratio
        opened.exportImage(true, false, 800, 1000);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor");
        Bitmap exported = await(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
            return files != null && files.length > 0 ? BitmapFactory.decodeFile(files[0].getPath()) : null;
        });
        assertEquals(1.25, exported.getHeight() / (double) exported.getWidth(), 0.01);

        // add your photo: Add, Photo, the gallery's pick, the cutout-or-original choice: the photo is a new layer
        File photo = new File(dir, "photo.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = TemplateEditor.getInstance().getProject().getLayers().size();
        opened.findViewById(R.id.addView).performClick();
        ShadowLooper.idleMainLooper();
        opened.findViewById(R.id.imgImage).performClick();
        Intent gallery = shadowOf(opened).getNextStartedActivityForResult().intent;
        shadowOf(opened).receiveResult(gallery, android.app.Activity.RESULT_OK, new Intent().putExtra("param", photo.getPath()));
        Intent choice = shadowOf(opened).getNextStartedActivityForResult().intent;
        shadowOf(opened).receiveResult(choice, android.app.Activity.RESULT_OK, new Intent().putExtra("param", photo.getPath()));
        await(() -> TemplateEditor.getInstance().getProject().getLayers().size() == before + 1 ? true : null);
    }

    // TemplateSearchActivity: trending rows carry their word and a tap searches it; an empty query says so in words.
    @Test
    public void trendingSearchRowSearchesItsWordAndAnEmptyQueryShowsTheNoTemplatesText() throws Exception {
        TemplateSearchActivity activity = Robolectric.buildActivity(TemplateSearchActivity.class).setup().visible().get();
        LinearLayout trending = activity.findViewById(R.id.trendingSearches);
        await(() -> trending.getChildCount() == 3 ? trending : null);
        TextView first = trending.getChildAt(0).findViewById(R.id.title_text);
        assertEquals("birthday", first.getText().toString());

        trending.getChildAt(0).performClick();
        SwipeRefreshRecyclerView results = activity.findViewById(R.id.templateList);
        RecyclerView grid = results.getRecyclerView();
        await(() -> results.isShown() && grid.getAdapter() != null && grid.getAdapter().getItemCount() >= 3 ? grid : null);
        assertEquals("birthday", ((TextView) activity.findViewById(R.id.searchView)).getText().toString());
        LauncherScreenshot.screenshot(activity, "template-search-results");

        TextView search = activity.findViewById(R.id.searchView);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView none = activity.findViewById(R.id.no_templates_text);
        await(() -> none.isShown() ? none : null);
        assertEquals(activity.getString(R.string.c_no_templates_found), none.getText().toString());
    }

    // The home's cutout-template entry (initCutoutRalnonix) opens RalnonixActivity, whose store lists the server's cutout-template categories.
    @Test
    public void cutoutTemplateStoreListsItsCategories() throws Exception {
        LightxActivity home = home();
        while (shadowOf(home).getNextStartedActivity() != null) { }
        home.initCutoutRalnonix();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(RalnonixActivity.class.getName(), store.getComponent().getClassName());

        RalnonixActivity activity = Robolectric.buildActivity(RalnonixActivity.class, store).setup().visible().get();
        TextView category = await(() -> find(activity.getWindow().getDecorView(), TextView.class, text -> "Quotes".contentEquals(text.getText())));
        LauncherScreenshot.screenshot(activity, "cutout-template-store");
        assertNotNull(find((View) category.getParent().getParent(), View.class, v -> v.getId() == R.id.imageView));
    }
}
