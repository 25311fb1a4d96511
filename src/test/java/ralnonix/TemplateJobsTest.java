package ralnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.CutoutOrOriginalActivity;
import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryFlow;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.RalnonixActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.activities.TemplateSearchActivity;
import com.altarel.photo.filter.editor.activities.TemplateStoreActivity;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import app.editor.template.FontPickerDialog;
import app.filter.layers.BaseLayer;
import app.manager.TemplateEditor;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.template.models.GlobalCanvas;
import com.altarel.photo.filter.editor.template.models.LineStyle;
import com.altarel.photo.filter.editor.util.FilterCreater;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import server.AppServer;
import server.AppServerTest;

/**
 * The template jobs from the home against the replacement server: the Templates tab lists the
 * server's categories and templates, a tap opens the template in TemplateActivity, and the tab's
 * cutout card leads through the cutout-template store to a template holding the picked photo.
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

    /** Home → Templates tab: the first category's page of template cards (its first card is the cutout-template card). */
    private static RecyclerView templatesTab(LightxActivity activity) {
        EditorHost.tap(activity.findViewById(R.id.cardTemplate));
        RecyclerView list = await(() -> find(activity.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getChildCount() > 1 && r.getChildAt(1).findViewById(R.id.cardContainer) != null));
        // the home's own starts (its in-app page) came before
        while (shadowOf(activity).getNextStartedActivity() != null) { }
        return list;
    }

    /** Home → Templates tab → a tap on the first template: the opened TemplateActivity. */
    private static TemplateActivity openTemplate() {
        LightxActivity activity = home();
        RecyclerView list = templatesTab(activity);
        EditorHost.tap(list.getChildAt(1));
        Intent editor = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
        TemplateActivity opened = Robolectric.buildActivity(TemplateActivity.class, editor).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return opened;
    }

    /** A 300x200 red PNG in the public Pictures folder, where the gallery finds photos. */
    private static File redPhoto(String name) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera");
        dir.mkdirs();
        File photo = new File(dir, name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            EditorHost.image(300, 200, android.graphics.Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The opener started the app's gallery: the gallery picks the photo and its answer reaches the opener. */
    private static void pickInGallery(Activity opener, File photo) {
        assertTrue("the gallery returns", GalleryFlow.pickInStartedGallery(opener, photo).isFinishing());
    }

    /** The opener started the cutout screen: its shown confirm word is tapped and its answer reaches the opener. */
    private static void confirmCutoutScreen(Activity opener) {
        Intent cutoutIntent = shadowOf(opener).getNextStartedActivityForResult().intent;
        assertEquals(CutoutOrOriginalActivity.class.getName(), cutoutIntent.getComponent().getClassName());
        CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, cutoutIntent).setup().visible().get();
        EditorHost.settle();
        String use = cutout.getString(R.string.use_original);
        EditorHost.tap(await(() -> find(cutout.getWindow().getDecorView(), TextView.class, text -> use.contentEquals(text.getText()))));
        EditorHost.waitUntil("the cutout screen closes", cutout::isFinishing);
        shadowOf(opener).receiveResult(cutoutIntent, shadowOf(cutout).getResultCode(), shadowOf(cutout).getResultIntent());
        EditorHost.settle();
    }

    /** The opener started the cutout screen for a cutout: the tick under the cutout sends it to the opener. */
    private static void cutOutInCutoutScreen(Activity opener) {
        Intent cutoutIntent = shadowOf(opener).getNextStartedActivityForResult().intent;
        assertEquals(CutoutOrOriginalActivity.class.getName(), cutoutIntent.getComponent().getClassName());
        CutoutOrOriginalActivity cutout = Robolectric.buildActivity(CutoutOrOriginalActivity.class, cutoutIntent).setup().visible().get();
        EditorHost.settle();
        EditorHost.waitUntil("the cutout's tick shows", () -> cutout.findViewById(R.id.btnTick) != null && cutout.findViewById(R.id.btnTick).isShown());
        EditorHost.waitUntil("the cut is shown", () -> cutout.getCutoutEditor().getAlpha() == 1f);
        EditorHost.tap(cutout.findViewById(R.id.btnTick));
        EditorHost.waitUntil("the cutout screen closes", cutout::isFinishing);
        shadowOf(opener).receiveResult(cutoutIntent, shadowOf(cutout).getResultCode(), shadowOf(cutout).getResultIntent());
        EditorHost.settle();
    }

    /** The template editor's bottom bar Add, then the shown entry of the Add menu. */
    private static void addMenu(TemplateActivity opened, int entry) {
        EditorHost.tap(opened.findViewById(R.id.addView));
        EditorHost.tap(opened.findViewById(entry));
    }

    // TemplateActivity → Add → Sticker → TemplateStoreActivity lists the server's template stickers; the picked one is a new layer.
    @Test
    public void stickerPickedInTheTemplateStoreIsAddedToTheTemplate() throws Exception {
        TemplateActivity opened = openTemplate();
        int before = TemplateEditor.getInstance().getProject().getLayers().size();
        EditorHost.tap(opened.findViewById(R.id.addView));
        LauncherScreenshot.screenshot(opened, "template-add-menu");
        EditorHost.tap(opened.findViewById(R.id.txtSticker));
        Intent storeIntent = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(TemplateStoreActivity.class.getName(), storeIntent.getComponent().getClassName());

        TemplateStoreActivity store = Robolectric.buildActivity(TemplateStoreActivity.class, storeIntent).setup().visible().get();
        RecyclerView grid = await(() -> find(store.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getChildCount() > 1 && r.getChildAt(0).findViewById(R.id.image) != null));
        assertEquals(3 + 1, grid.getAdapter().getItemCount());
        LauncherScreenshot.screenshot(store, "template-sticker-store");
        EditorHost.tap(grid.getChildAt(0));
        await(() -> store.isFinishing() ? true : null);
        shadowOf(opened).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        await(() -> TemplateEditor.getInstance().getProject().getLayers().size() == before + 1 ? true : null);
    }

    /** The template store that the editor started: the first of its cells (holding cellView) is tapped and the store's answer reaches the editor. */
    private static void pickFirstInStartedStore(TemplateActivity opened, int cellView) {
        Intent storeIntent = shadowOf(opened).getNextStartedActivityForResult().intent;
        assertEquals(TemplateStoreActivity.class.getName(), storeIntent.getComponent().getClassName());
        TemplateStoreActivity store = Robolectric.buildActivity(TemplateStoreActivity.class, storeIntent).setup().visible().get();
        RecyclerView grid = await(() -> find(store.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getChildCount() > 0 && r.getChildAt(0).findViewById(cellView) != null));
        EditorHost.tap(grid.getChildAt(0));
        await(() -> store.isFinishing() ? true : null);
        shadowOf(opened).receiveResult(storeIntent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
    }

    /** Add, that entry, and the first item of the template store it opens: the new layer of that kind. */
    private static BaseLayer addFromStore(TemplateActivity opened, int entry, FilterCreater.OptionType kind) {
        addMenu(opened, entry);
        pickFirstInStartedStore(opened, R.id.image);
        return awaitAdded(kind);
    }

    /** The selected layer's Colour, then black in its row: the picker, a separator, the template's and the layer's colours, a separator, then white and black. */
    private static void pickBlackColour(TemplateActivity opened) {
        EditorHost.tap(option(opened, R.string.string_brush_color));
        EditorHost.tap(inPanel(opened, RecyclerView.class, r -> r.getChildCount() > 6).getChildAt(6));
    }

    /** The editor's selected layer once it is a layer of the template and of this kind. */
    private static BaseLayer awaitAdded(FilterCreater.OptionType kind) {
        return await(() -> {
            BaseLayer layer = TemplateEditor.getInstance().getSelectedItem().get();
            return layer != null && layer.getDefaultOption() == kind && TemplateEditor.getInstance().getProject().getLayers().contains(layer) ? layer : null;
        });
    }

    /** The editor's option word, once it is shown. */
    private static TextView option(TemplateActivity opened, int word) {
        return await(() -> find(opened.getWindow().getDecorView(), TextView.class, text -> opened.getString(word).contentEquals(text.getText())));
    }

    // TemplateActivity → Add → Text: the text store's text is a new layer; Edit types its words, and the Font list's Store opens the font store, whose chosen font the text takes.
    @Test
    public void textFromTheTextStoreIsTypedAndTakesAFontChosenInTheFontStore() throws Exception {
        TemplateActivity opened = openTemplate();
        GlobalCanvas text = ((DesignItem) addFromStore(opened, R.id.txtText, FilterCreater.OptionType.TEMPLATE_TEXT).getModel()).getCanvas().getGlobalCanvases().get(0);
        EditorHost.tap(option(opened, R.string.string_edit));
        Dialog typing = ShadowDialog.getLatestDialog();
        ((EditText) typing.findViewById(R.id.txtSub)).setText("Hello");
        EditorHost.tap(typing.findViewById(R.id.btnNext));
        assertEquals("Hello", text.getTrimmedText());

        EditorHost.tap(option(opened, R.string.string_font));
        EditorHost.tap(opened.findViewById(R.id.storeContainer));
        pickFirstInStartedStore(opened, R.id.addImage);
        assertEquals("Sans", text.getLineStyle().getFontFamilyName());
        // the panel's font row lists the chosen font
        inPanel(opened, TextView.class, t -> "Sans".contentEquals(t.getText()));
    }

    // TemplateActivity turned while the font picker shows, opened as FontCategoryPanel opens it on a category of two fonts (the server's categories hold one each): the picker comes back listing both.
    @Test
    public void fontPickerShownWhenTheTemplateEditorIsRecreatedComesBackWithItsFonts() throws Exception {
        TemplateActivity opened = openTemplate();
        java.util.List<FontList> fonts = new java.util.ArrayList<>();
        for (String name : new String[]{"PlainSans.ttf", "PlainSerif.ttf"}) {
            FontList font = new FontList();
            font.setName(name);
            fonts.add(font);
        }
        FontClass category = new FontClass();
        category.setFontList(fonts);
        FontPickerDialog picker = new FontPickerDialog();
        picker.setFontClass(category);
        picker.show(opened.getSupportFragmentManager(), "popupDialogFrgament");
        EditorHost.settle();
        opened.recreate();
        EditorHost.settle();
        // the recreated editor shows a picker of its own, listing the category's two fonts
        RecyclerView list = await(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(shown -> find(shown.getWindow().getDecorView(), RecyclerView.class, r -> r.getChildCount() == 2)).filter(r -> r != null).findFirst().orElse(null));
        assertEquals("PlainSerif", ((TextView) list.getChildAt(1).findViewById(R.id.tv_font_type)).getText().toString());
    }

    /** The shown view of this kind in the editor's option panel. */
    private static <T extends View> T inPanel(TemplateActivity opened, Class<T> type, java.util.function.Predicate<T> which) {
        return await(() -> find(opened.findViewById(R.id.colorOptionToolbarMenu), type, which));
    }

    private static void tapInPanel(TemplateActivity opened, int id) {
        EditorHost.tap(inPanel(opened, View.class, v -> v.getId() == id));
    }

    // TemplateActivity → Add → Text, then the text's options: Font's Size, Align and Spacing, Colour, Outline and Opacity each change the text's line style.
    @Test
    public void textOptionsChangeTheTextsStyle() throws Exception {
        TemplateActivity opened = openTemplate();
        LineStyle style = ((DesignItem) addFromStore(opened, R.id.txtText, FilterCreater.OptionType.TEMPLATE_TEXT).getModel()).getCanvas().getGlobalCanvases().get(0).getLineStyle();
        EditorHost.tap(option(opened, R.string.string_font));
        EditorHost.tap(option(opened, R.string.string_size));
        // a tap in a slider's middle sets it to half its range
        tapInPanel(opened, R.id.seekBar);
        assertTrue(style.getFontSizeNormalized() > 0.3);
        EditorHost.tap(option(opened, R.string.string_align));
        tapInPanel(opened, R.id.leftAlign);
        assertEquals(0, style.getAlignment());
        EditorHost.tap(option(opened, R.string.string_spacing));
        tapInPanel(opened, R.id.letter_spacing_seekbar);
        tapInPanel(opened, R.id.line_height_seekbar);
        assertEquals(0.5, style.getLetterSpacing(), 0.05);
        assertEquals(2.5, style.getLineSpacing(), 0.1);
        tapInPanel(opened, R.id.img_drop_down);

        EditorHost.tap(option(opened, R.string.string_brush_color));
        // the colour row: the picker, a separator, then the template's colours
        EditorHost.tap(inPanel(opened, RecyclerView.class, r -> r.getChildCount() > 2).getChildAt(2));
        assertNotEquals("#222222", style.getLineStyleArray().get(0).getFontColor());
        tapInPanel(opened, R.id.img_drop_down);
        // the option row is swiped to its end for Outline and Opacity
        EditorHost.stroke(opened.findViewById(R.id.optionToolbarMenu).findViewById(R.id.recyclerView), new float[]{600, 100}, new float[]{100, 100});
        EditorHost.tap(option(opened, R.string.string_outline));
        tapInPanel(opened, R.id.seekBar);
        assertEquals("5", style.getOutlineThickness());
        tapInPanel(opened, R.id.img_drop_down);
        EditorHost.tap(option(opened, R.string.string_opacity));
        tapInPanel(opened, R.id.seekBar);
        assertEquals(0.5, style.getAlpha(), 0.02);
    }

    // TemplateActivity → Add → Shape, then Add → Illustrations: the first item of each store is a new layer of its kind; the illustration's Colour recolours it, and its eye in the Layers panel hides and shows it.
    @Test
    public void shapeAndIllustrationFromTheirStoresAreAddedToTheTemplate() throws Exception {
        TemplateActivity opened = openTemplate();
        addFromStore(opened, R.id.txtShape, FilterCreater.OptionType.TEMPLATE_SHAPE);
        // the element panel's tick ends the shape's editing and brings back the bar with Add
        EditorHost.tap(await(() -> opened.findViewById(R.id.ic_single_tick)));
        addFromStore(opened, R.id.txtIllustration, FilterCreater.OptionType.TEMPLATE_ILLUSTRATIONS);
        // its Colour lists the colour of its drawing; black, further along the row, recolours it
        pickBlackColour(opened);
        assertEquals(android.graphics.Color.BLACK, drawnInTheMiddle(opened));
        // the Layers panel: the illustration's eye hides it and turns its icon, a second tap shows it again
        tapInPanel(opened, R.id.img_drop_down);
        EditorHost.tap(opened.findViewById(R.id.ic_single_tick));
        EditorHost.tap(opened.findViewById(R.id.imgLayer));
        RecyclerView layers = opened.findViewById(R.id.recy_layer_option);
        EditorHost.tap(layers.getChildAt(1).findViewById(R.id.layer_option_show_hide));
        assertTrue(layers.getChildAt(1).findViewById(R.id.layer_option_show_hide).isActivated());
        assertNotEquals(android.graphics.Color.BLACK, drawnInTheMiddle(opened));
        EditorHost.tap(layers.getChildAt(1).findViewById(R.id.layer_option_show_hide));
        assertEquals(android.graphics.Color.BLACK, drawnInTheMiddle(opened));
    }

    /** The colour the editor draws at its middle, where an added shape lies. */
    private static int drawnInTheMiddle(TemplateActivity opened) {
        CanvasView canvas = opened.getEditorView();
        Bitmap drawn = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new android.graphics.Canvas(drawn));
        return drawn.getPixel(canvas.getWidth() / 2, canvas.getHeight() / 2);
    }

    // TemplateActivity → Add → Shape, then the shape's options: Colour recolours it, Opacity fades it, and Lock turns into Unlock.
    @Test
    public void shapeOptionsRecolourAndFadeTheShapeAndLockIt() throws Exception {
        TemplateActivity opened = openTemplate();
        addFromStore(opened, R.id.txtShape, FilterCreater.OptionType.TEMPLATE_SHAPE);
        pickBlackColour(opened);
        assertEquals(android.graphics.Color.BLACK, drawnInTheMiddle(opened));
        tapInPanel(opened, R.id.img_drop_down);
        EditorHost.tap(option(opened, R.string.string_opacity));
        tapInPanel(opened, R.id.seekBar);
        // black at half opacity over the white page
        assertEquals(128, android.graphics.Color.red(drawnInTheMiddle(opened)), 3);
        tapInPanel(opened, R.id.img_drop_down);
        EditorHost.stroke(opened.findViewById(R.id.optionToolbarMenu).findViewById(R.id.recyclerView), new float[]{600, 100}, new float[]{100, 100});
        EditorHost.tap(option(opened, R.string.lock));
        option(opened, R.string.unlock);
    }

    /** TemplateStoreActivity's intent for a font, as TemplateActivity.openTemplateStore makes it. */
    private static Intent fontStore() {
        return new Intent(RuntimeEnvironment.getApplication(), TemplateStoreActivity.class)
                .putExtra("param1", com.altarel.photo.filter.editor.util.FilterCreater.OptionType.FONT_STORE).putExtra("param2", "Hello");
    }

    /** The store's font grid once it lists the server's fonts. */
    private static RecyclerView fontGrid(TemplateStoreActivity store) throws Exception {
        return await(() -> find(store.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getChildCount() > 0 && r.getChildAt(0).findViewById(R.id.addImage) != null));
    }

    // TemplateStoreActivity as TemplateActivity.openTemplateStore opens it for a font: the store's font grid lists the server's fonts; a tapped one is downloaded and comes back selected.
    @Test
    public void fontTappedInTheFontStoreIsDownloadedAndReturned() throws Exception {
        TemplateStoreActivity store = Robolectric.buildActivity(TemplateStoreActivity.class, fontStore()).setup().visible().get();
        RecyclerView grid = fontGrid(store);
        LauncherScreenshot.screenshot(store, "template-font-store");
        EditorHost.tap(grid.getChildAt(0));
        await(() -> store.isFinishing() ? true : null);
        Intent result = shadowOf(store).getResultIntent();
        assertEquals(com.altarel.photo.filter.editor.util.FilterCreater.OptionType.FONT_SELECTION, result.getSerializableExtra("param2"));
        assertEquals("Sans", result.getStringExtra("param3"));
        assertNotNull(com.altarel.photo.filter.editor.util.FontUtils.loadFont(result.getStringExtra("param1")));
    }

    // The font store again after a download: its Downloaded tab lists the font, whose delete takes it off the list.
    @Test
    public void fontDownloadedInTheFontStoreIsDeletedInItsDownloadedTab() throws Exception {
        TemplateStoreActivity store = Robolectric.buildActivity(TemplateStoreActivity.class, fontStore()).setup().visible().get();
        RecyclerView grid = fontGrid(store);
        EditorHost.tap(grid.getChildAt(0));
        await(() -> store.isFinishing() ? true : null);

        TemplateStoreActivity again = Robolectric.buildActivity(TemplateStoreActivity.class, fontStore()).setup().visible().get();
        // a swipe to the right brings the Downloaded tab in
        View pager = await(() -> again.findViewById(R.id.fontListPager));
        EditorHost.stroke(pager, new float[]{100, 300}, new float[]{400, 300}, new float[]{700, 300});
        // a tap on the font's row offers its delete
        EditorHost.tap(await(() -> find(again.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.container && v.getGlobalVisibleRect(new android.graphics.Rect()))));
        EditorHost.tap(await(() -> find(again.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.fontDelete && v.getGlobalVisibleRect(new android.graphics.Rect()))));
        EditorHost.settle();
        assertEquals("the font's row is gone", null, find(again.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.container && v.getGlobalVisibleRect(new android.graphics.Rect())));
    }

    @Test
    public void templatesTabListsTheServersTemplatesWhoseTapOpensTheEditorThatExportsAndTakesAPhoto() throws Exception {
        LightxActivity activity = home();
        RecyclerView list = templatesTab(activity);
        // the category chips row names the server's categories, in chips a finger reaches
        TextView chip = await(() -> find(activity.getWindow().getDecorView(), TextView.class, text -> text.getId() == R.id.album_title && "Birthday".contentEquals(text.getText())));
        EditorHost.tap(chip);
        LauncherScreenshot.screenshot(activity, "templates-tab");
        // the 4:5 template's cell, after the card and the 1:1 first template, has its shape
        View poster = list.getChildAt(2).findViewById(R.id.image);
        assertEquals(1.25, poster.getHeight() / (double) poster.getWidth(), 0.01);

        EditorHost.tap(list.getChildAt(2));
        Intent editor = await(() -> shadowOf(activity).getNextStartedActivity());
        assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
        TemplateActivity opened = Robolectric.buildActivity(TemplateActivity.class, editor).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LauncherScreenshot.screenshot(opened, "template-opened");
        CanvasView canvas = opened.getEditorView();
        assertEquals(1.25, canvas.getHeight() / (double) canvas.getWidth(), 0.01);

        // export: the bar's export opens the share sheet, whose save writes a PNG of the template's ratio
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.tap(opened.findViewById(R.id.imgExport));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("the share sheet shows", sheet.isShowing());
        EditorHost.tap(sheet.findViewById(R.id.btnRadioPNG));
        EditorHost.tap(sheet.findViewById(R.id.action_save));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoFilterEditor");
        Bitmap exported = await(() -> {
            File[] files = dir.listFiles((d, name) -> name.endsWith(".png"));
            return files != null && files.length > 0 ? BitmapFactory.decodeFile(files[0].getPath()) : null;
        });
        assertEquals(1.25, exported.getHeight() / (double) exported.getWidth(), 0.01);

        addPhoto(opened);
    }

    /** Add, Image, the gallery's pick, the cutout screen's confirm word: the photo is a new layer. */
    private static void addPhoto(TemplateActivity opened) throws Exception {
        File photo = redPhoto("photo.png");
        int before = TemplateEditor.getInstance().getProject().getLayers().size();
        addMenu(opened, R.id.imgImage);
        pickInGallery(opened, photo);
        confirmCutoutScreen(opened);
        await(() -> TemplateEditor.getInstance().getProject().getLayers().size() == before + 1 ? true : null);
    }

    // TemplateActivity: an added photo stays drawn after its editing ends and a tap on it selects it again; undo takes it back and redo brings it back.
    @Test
    public void undoTakesBackAnAddedPhotoAndRedoBringsItBack() throws Exception {
        TemplateActivity opened = openTemplate();
        int before = TemplateEditor.getInstance().getProject().getLayers().size();
        addPhoto(opened);
        // the element panel's tick ends the photo's editing; the photo, in the middle, stays drawn and a tap there shows its options
        EditorHost.tap(opened.findViewById(R.id.ic_single_tick));
        assertEquals(android.graphics.Color.RED, drawnInTheMiddle(opened));
        EditorHost.tap(opened.getEditorView());
        option(opened, R.string.string_replace);
        EditorHost.tap(opened.findViewById(R.id.ic_single_tick));
        await(() -> TemplateEditor.getInstance().canUndo() ? true : null);
        EditorHost.tap(opened.findViewById(R.id.imgUndo));
        await(() -> TemplateEditor.getInstance().getProject().getLayers().size() == before ? true : null);
        EditorHost.tap(opened.findViewById(R.id.imgRedo));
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

        EditorHost.tap(trending.getChildAt(0));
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

    // Home → Templates tab → the cutout-template card opens RalnonixActivity, the store of the server's cutout-template
    // categories; a template there asks for a photo (the gallery) and its cutout (the cutout screen's confirm word), the store
    // keeps the cutout, and the template then opens in TemplateActivity with the photo placed into its image box.
    @Test
    public void cutoutIsPlacedIntoTheTemplatePickedInTheCutoutTemplateStore() throws Exception {
        photoInCutoutTemplate("cutout.png", TemplateJobsTest::cutOutInCutoutScreen);
    }

    // As above, but the cutout screen's "Use original": the original photo fills the template's image box.
    @Test
    public void originalPhotoFillsTheTemplatePickedInTheCutoutTemplateStore() throws Exception {
        photoInCutoutTemplate("original.png", TemplateJobsTest::confirmCutoutScreen);
    }

    private static void photoInCutoutTemplate(String name, java.util.function.Consumer<Activity> cutoutScreen) throws Exception {
        File photo = redPhoto(name);
        // a red square on blue, whose cut leaves the blue out
        Bitmap square = EditorHost.image(300, 200, android.graphics.Color.BLUE);
        EditorHost.fill(square, 100, 50, 200, 150, android.graphics.Color.RED);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        LightxActivity home = home();
        EditorHost.tap(templatesTab(home).getChildAt(0));
        Intent storeIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(RalnonixActivity.class.getName(), storeIntent.getComponent().getClassName());
        ActivityController<RalnonixActivity> controller = Robolectric.buildActivity(RalnonixActivity.class, storeIntent).setup().visible();
        RalnonixActivity store = controller.get();
        await(() -> find(store.getWindow().getDecorView(), TextView.class, text -> "Quotes".contentEquals(text.getText())));
        LauncherScreenshot.screenshot(store, "cutout-template-store");

        EditorHost.tap(templateCard(store));
        pickInGallery(store, photo);
        cutoutScreen.accept(store);
        // the store, on top, gets its own start again with the kept cutout
        Intent again = await(() -> shadowOf(store).getNextStartedActivity());
        assertEquals(RalnonixActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getStringExtra("cutoutUri").length() > 0);
        controller.newIntent(again);
        EditorHost.settle();

        while (shadowOf(store).getNextStartedActivity() != null) { }
        EditorHost.tap(templateCard(store));
        Intent editor = await(() -> shadowOf(store).getNextStartedActivity());
        assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
        TemplateActivity opened = Robolectric.buildActivity(TemplateActivity.class, editor).setup().visible().get();
        String box = await(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            app.filter.layers.BaseLayer item = TemplateEditor.getInstance().getProject().findFirstFlaggedLayer();
            java.util.List<String> assets = item == null ? null : ((com.altarel.photo.filter.editor.template.models.DesignItem) item.getModel()).getBox().getAssets();
            return assets != null && !assets.isEmpty() && !assets.get(0).startsWith("http") ? assets.get(0) : null;
        });
        Bitmap placed = BitmapFactory.decodeFile(box);
        assertEquals(android.graphics.Color.RED, placed.getPixel(placed.getWidth() / 2, placed.getHeight() / 2));
        // GL draws nothing here, so the cut image keeps the photo's pixels: its mask, saved beside it, shows the cut
        Bitmap mask = BitmapFactory.decodeFile(com.altarel.photo.filter.editor.template.project.TemplateProject.getCutoutMaskDir(TemplateEditor.getInstance().getProject().getProjectId()) + "/" + new File(box).getName());
        assertTrue(box, name.equals("original.png") ? box.equals(photo.getPath())
                : mask != null && android.graphics.Color.red(mask.getPixel(2, 2)) == 0 && android.graphics.Color.red(mask.getPixel(150, 100)) == 255);
        LauncherScreenshot.screenshot(opened, name.replace(".png", "-in-template"));
        // a double tap on the photo lets it be moved in its box, and Done ends that: the photo stays drawn
        CanvasView canvas = opened.getEditorView();
        EditorHost.stroke(canvas, new float[]{canvas.getWidth() / 2f, canvas.getHeight() / 2f});
        EditorHost.stroke(canvas, new float[]{canvas.getWidth() / 2f, canvas.getHeight() / 2f});
        assertEquals(android.graphics.Color.RED, drawnInTheMiddle(opened));
        EditorHost.tap(opened.findViewById(R.id.img_tick_done));
        assertEquals(android.graphics.Color.RED, drawnInTheMiddle(opened));
        PhotoApplication.getInstance2().setSourceUri(null);
        PhotoApplication.getInstance2().setOutputUri(null);
    }

    /** The first template card of the cutout-template store's first category row. */
    private static View templateCard(RalnonixActivity store) {
        RecyclerView row = await(() -> find(store.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getLayoutManager() instanceof StaggeredGridLayoutManager
                        && ((StaggeredGridLayoutManager) r.getLayoutManager()).getOrientation() == RecyclerView.HORIZONTAL && r.getChildCount() > 0));
        return row.getChildAt(0);
    }
}
