/*
 * Signed-in end-to-end tests of cloud features against the AppServer that AppServerTest starts:
 * uploads and the quota, My projects, synced designs, and cloud folders. signIn starts the server
 * before each test and logs in by one-time code, waiting until the user arrives; stopServer logs
 * out, clears two stored settings and stops the server, so each test starts from a fresh user and
 * server. Screens are built with Robolectric and driven by taps, and asynchronous results are
 * polled with await until a supplier gives a non-null value. The helpers word, view, window,
 * confirm, option and row look up views and dialogs by their shown text or id.
 */
package ralnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ralnonix.TemplateJobsTest.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;
import app.design.TemplateFeeds;

import com.altarel.photo.filter.editor.activities.EditorHost;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.fragments.AssetListFragment;
import com.altarel.photo.filter.editor.managers.DesignSyncManager;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.activities.LoginActivity;
import com.altarel.photo.filter.editor.models.Design;
import com.altarel.photo.filter.editor.models.FoldersResponseModel;
import com.altarel.photo.filter.editor.template.models.TemplateDataList;
import com.altarel.photo.filter.editor.template.project.ProjectManager;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.view.TextInputDialog;
import com.altarel.photo.filter.editor.viewmodel.DesignViewModel;
import com.altarel.photo.filter.editor.fragments.GalleryUploadFragment;
import com.altarel.photo.filter.editor.fragments.ManageSpaceFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserQuotaResponseModel;
import com.altarel.photo.filter.editor.template.view.ManageSpaceActivity;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.recyclercontrols.recyclerview.SwipeRefreshRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;
import server.AppServerTest;

/**
 * The projects and cloud jobs of a signed-in user against the replacement server: a template
 * project listed, reopened, renamed, synced and deleted from My projects; a photo uploaded from
 * the upload page counts in the quota, and the manage space page shows it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CloudJobsTest {

    /**
     * Holds the JPEG files that are picked as uploads; JUnit deletes them after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in signIn and stopped in stopServer, so every test gets its own server.
     */
    private AppServer server;

    @Before
    public void signIn() throws Exception {
        HostDevice.install();
        server = AppServerTest.startServer();
        // With lazy application loading, this call creates the application before the login
        // manager is used.
        RuntimeEnvironment.getApplication();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        // Logs in by email with one-time code. The listener's onError throws an AssertionError so
        // that a failed login surfaces, and only onUserUpdated records the signed-in user.
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withListener(new LoginManager.LoginListener() {
                    @Override public void onError(String error) { throw new AssertionError(error); }
                    @Override public void onLoginInfo(UserInfo userInfo, int loginType) { }
                    @Override public void showLoading(boolean showLoading, String title) { }
                    @Override public void onUserUpdated(UserInfo userInfo) { user.set(userInfo); }
                }), "demo@example.com", "demo-pass");
        // Blocks the test until onUserUpdated has delivered a user.
        await(user::get);
    }

    @After
    public void stopServer() {
        // The order matters: logout runs while the server still answers, and the stored flags are
        // cleared before the next test builds the home.
        LoginManager.getInstance().logout();
        // Cleared so that each test's home starts with onboarding not done, which finishOnboarding
        // then completes.
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
        // the home keeps the server's trending tools in its settings, which later starts would read
        PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
        server.stop();
    }

    private File photo(String name) throws Exception {
        // A 300 × 200 bitmap in one solid colour, saved as a JPEG at quality 90.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        // newFile throws if the name already exists, so each upload in a test needs its own name.
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static long quotaUsed() {
        AtomicReference<UserQuotaResponseModel> quota = new AtomicReference<>();
        // Asks the server for the user's quota; an error fails the test through the thrown
        // AssertionError.
        FolderRequestManager.getInstance().getUserQuota(quota::set, error -> { throw new AssertionError(error); });
        return await(quota::get).getBody().getQuotaUsed();
    }

    // GalleryActivity's upload page: Upload media opens the menu, Gallery starts the picker, and the photo it answers goes up through presigned addresses.
    @Test
    public void uploadedPhotoCountsInTheQuotaAndManageSpaceShowsIt() throws Exception {
        // A new user on a new server starts with nothing used.
        assertEquals(0, quotaUsed());
        // The param extra opens the gallery on its upload page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("param", GalleryActivity.PAGE.UPLOAD);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        await(() -> gallery.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof GalleryUploadFragment).findFirst().orElse(null));
        LauncherScreenshot.screenshot(gallery, "upload-page");
        // the empty page shows its picture above its two lines of words
        await(() -> view(gallery.getWindow().getDecorView(), ImageView.class, image -> image.getWidth() > 0 && image.getDrawable() != null
                && shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_no_uploaded_assets));
        word(gallery.getWindow().getDecorView(), "It feels so light");

        EditorHost.tap(word(gallery.getWindow().getDecorView(), "Upload media"));
        // The menu is the latest dialog that was shown.
        View menu = ((Dialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        screenshot(menu, "upload-menu");
        assertTrue(word(menu, "Camera").isShown());
        // the system asks for the storage permission; the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditorHost.tap(word(menu, "Gallery"));
        Intent picker = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // Answers the picker with the file's URI, as a gallery app would.
        shadowOf(gallery).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("first.jpg"))));
        // await needs a non-null value, so the condition is mapped to true or null; the wait ends
        // once the upload is counted.
        await(() -> quotaUsed() > 0 ? true : null);
        View shown = gallery.getWindow().getDecorView();
        // The page's list shows the first upload as its only cell.
        await(() -> view(shown, RecyclerView.class, list -> list.getChildCount() == 1));

        // a second upload from the same page's button; the page lists both, without the empty-list words
        EditorHost.tap(word(shown, "Upload media"));
        EditorHost.tap(word(((Dialog) ShadowDialog.getLatestDialog()).getWindow().getDecorView(), "Gallery"));
        // The second pick is answered in the same way, with a new file.
        shadowOf(gallery).receiveResult(shadowOf(gallery).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("second.jpg"))));
        await(() -> view(shown, RecyclerView.class, list -> list.getChildCount() == 2));
        EditorHost.settle();
        LauncherScreenshot.screenshot(gallery, "upload-page-uploaded");
        // With two uploads, the empty-list text must not be found anywhere.
        assertNull(view(shown, TextView.class, text -> "No current uploads".contentEquals(text.getText())));

        ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().visible().get();
        ManageSpaceFragment page = await(() -> (ManageSpaceFragment) manage.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        LauncherScreenshot.screenshot(manage, "manage-space");
        assertTrue(page.getView().isShown());
        // at 0% used the bar shows its track, not the colour of a full bar
        ProgressBar bar = view(page.getView(), ProgressBar.class, any -> true);
        // Nothing is counted toward the bar, so its progress is 0.
        assertEquals(0, bar.getProgress());
        Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new android.graphics.Canvas(drawn));
        Bitmap full = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        // A fresh copy of the bar's progress drawable set to level 10000, the top of the Drawable
        // level range, paints what a full bar looks like.
        android.graphics.drawable.Drawable fullBar = bar.getProgressDrawable().getConstantState().newDrawable();
        fullBar.setBounds(0, 0, bar.getWidth(), bar.getHeight());
        fullBar.setLevel(10000);
        fullBar.draw(new android.graphics.Canvas(full));
        // The centre pixel of the real bar at 0% must differ from the same pixel of the full copy.
        assertTrue(full.getPixel(bar.getWidth() / 2, bar.getHeight() / 2) != drawn.getPixel(bar.getWidth() / 2, bar.getHeight() / 2));
        // each photo is listed once (its thumbnail goes with it)
        RecyclerView uploads = TemplateJobsTest.find(page.getView(), SwipeRefreshRecyclerView.class, list -> true).getRecyclerView();
        // Waits for an adapter with items, then expects exactly two, one for each uploaded photo.
        assertEquals(2, await(() -> uploads.getAdapter() != null && uploads.getAdapter().getItemCount() > 0 ? uploads.getAdapter() : null).getItemCount());
    }

    /** The shown text view under the root that reads that word (any case). */
    private static TextView word(View root, String word) {
        // Matches the whole text, ignoring case, and waits until such a view exists.
        return await(() -> view(root, TextView.class, text -> word.equalsIgnoreCase(text.getText().toString())));
    }

    /** Draws the window for a second of frames, so a page that slides in (a pager's scroll runs as it is drawn) gets there. */
    private static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor view must already be laid out, since createBitmap rejects a zero width or
        // height.
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 60; i++) {
            // 60 frames of 16 ms each advance the main looper by about 960 ms in all.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            decor.draw(new android.graphics.Canvas(frame));
        }
    }

    /** Saves what the view (a dialog's window) draws, beside the activity screenshots. */
    private static void screenshot(View decor, String name) throws Exception {
        // The sides are clamped to at least 1 px, so a dialog that is not yet laid out still gives
        // a bitmap and does not throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // A relative path, so screenshots land under the working directory of the test run.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The view of the given class under the root that passes the test, or null. */
    private static <T extends View> T view(View root, Class<T> type, java.util.function.Predicate<T> which) {
        return TemplateJobsTest.find(root, type, which);
    }

    private static TextInputDialog dialogOf(Fragment host) {
        // Pending main-thread work runs first, so a dialog fragment committed by the last tap is
        // in place before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        // The dialog is found by its class name used as the tag, under the host fragment's child
        // manager.
        return await(() -> (TextInputDialog) host.getChildFragmentManager().findFragmentByTag(TextInputDialog.class.getName()));
    }

    /** The shown dialog's window, once its heading, confirm and cancel words are shown. */
    private static View window(TextInputDialog dialog, String heading, String confirm) {
        // Waits until the fragment has created its dialog, then checks that the heading, the
        // confirm word and Cancel are all shown.
        View window = await(() -> dialog.getDialog() == null ? null : dialog.getDialog().getWindow().getDecorView());
        word(window, heading);
        word(window, confirm);
        word(window, "Cancel");
        return window;
    }

    /** Taps the dialog's confirm word; the dialog closes. */
    private static void confirm(TextInputDialog dialog, View window, String confirm) {
        EditorHost.tap(word(window, confirm));
        // The dialog counts as closed when it has been dropped or is no longer showing.
        await(() -> dialog.getDialog() == null || !dialog.getDialog().isShowing() ? true : null);
    }

    /** Opens the options sheet of the project cell and taps the row with that id. */
    private static void option(View cell, int rowId) {
        EditorHost.tap(cell.findViewById(R.id.moreOptions));
        // The options sheet is the latest dialog, and the row is found in it by id.
        EditorHost.tap(((Dialog) ShadowDialog.getLatestDialog()).findViewById(rowId));
    }

    /** The shown cell of the grid whose project has that name. */
    private static View cell(RecyclerView grid, String name) {
        // Only direct children of the grid count, and one counts when its project name text
        // matches exactly.
        return await(() -> view(grid, View.class, cell -> cell.getParent() == grid
                && view(cell, TextView.class, text -> text.getId() == R.id.projectName && name.contentEquals(text.getText())) != null));
    }

    // My projects from the home (TemplatePagerFragment -> ProjectFragment): listed and opened; one renamed (an empty name once) and synced to the cloud, the other deleted, each through its dialog's words.
    @Test
    public void projectIsListedRenamedSyncedAndDeleted() throws Exception {
        AtomicReference<TemplateDataList> templates = new AtomicReference<>();
        // Loads template feed data, takes the first template twice, and makes two separate
        // projects from it.
        TemplateFeeds.loadProductTemplates(501, 0, response -> templates.set((TemplateDataList) response),
                error -> { throw new AssertionError(error); }, true, 101);
        TemplateProject project = TemplateProject.fromTemplate(await(templates::get).getTemplates().get(0));
        TemplateProject other = TemplateProject.fromTemplate(templates.get().getTemplates().get(0));
        Bitmap thumb = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        // Both saves must finish within 10 seconds before the home is built, so My projects lists
        // two.
        CountDownLatch saved = new CountDownLatch(2);
        ProjectManager.getInstance().saveProjectAsync(project, thumb, saved::countDown);
        ProjectManager.getInstance().saveProjectAsync(other, thumb, saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        ShadowLooper.idleMainLooper();
        LauncherScreenshot.finishOnboarding(home);
        EditorHost.tap(home.findViewById(R.id.img_my_projects));
        // Waits for the projects grid with both projects laid out.
        RecyclerView grid = await(() -> view(home.getWindow().getDecorView(), RecyclerView.class, list -> list.getId() == R.id.photosList && list.getChildCount() == 2));
        ProjectFragment projects = (ProjectFragment) FragmentManager.findFragment(grid);
        LauncherScreenshot.screenshot(home, "projects");
        // Drains the activities already started, so the next read sees only the one the cell tap
        // starts.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        EditorHost.tap(grid.getChildAt(0));
        // A tap on a project opens the template editor.
        assertEquals(TemplateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        option(grid.getChildAt(0), R.id.rename);
        TextInputDialog rename = dialogOf(projects);
        View window = window(rename, "Rename project", "Save");
        EditorHost.settle();
        EditText name = view(window, EditText.class, field -> true);
        // The rename field starts with the cell's current name.
        assertEquals(((TextView) grid.getChildAt(0).findViewById(R.id.projectName)).getText().toString(), name.getText().toString());
        name.setText("");
        screenshot(window, "rename-dialog");
        // Save with an empty name leaves the dialog open.
        EditorHost.tap(word(window, "Save"));
        assertTrue(rename.getDialog().isShowing());
        // the user taps the field again to type a name
        EditorHost.tap(name);
        assertTrue(name.hasFocus());
        name.setText("Party card");
        confirm(rename, window, "Save");
        View party = cell(grid, "Party card");
        // Both projects come from the same template, so it is unknown which one the first cell
        // shows. The ids are swapped when the other project is the one that was renamed.
        String partyId = project.getProjectId(), otherId = other.getProjectId();
        if (!"Party card".equals(ProjectManager.getInstance().getItems().get(ProjectManager.getInstance().indexOfProject(partyId)).getDisplayName())) {
            partyId = other.getProjectId();
            otherId = project.getProjectId();
        }
        assertEquals("Party card", ProjectManager.getInstance().getItems().get(ProjectManager.getInstance().indexOfProject(partyId)).getDisplayName());

        // synced, the project lives in the cloud and leaves the device
        option(party, R.id.syncOnCloudLayout);
        TextInputDialog sync = dialogOf(projects);
        confirm(sync, window(sync, "Sync project", "Sync"), "Sync");
        DesignViewModel designs = new DesignViewModel();
        // Each poll reloads the designs from the server and idles 100 ms for the live data, ending
        // once the list is not empty.
        List<Design> synced = await(() -> {
            designs.loadDesigns(null, true);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<Design> listed = designs.getDesignPage().getValue();
            return listed != null && !listed.isEmpty() ? listed : null;
        });
        // The synced design carries the new name.
        assertEquals("Party card", synced.get(0).getName());
        String syncedId = partyId;
        // A synced project is removed from the device's list, which leaves one cell in the grid.
        await(() -> ProjectManager.getInstance().indexOfProject(syncedId) == -1 ? true : null);

        // The only cell left is the other project, which is deleted.
        option(await(() -> grid.getChildCount() == 1 ? grid.getChildAt(0) : null), R.id.menuDelete);
        TextInputDialog delete = dialogOf(projects);
        View deleteWindow = window(delete, "Delete project", "Delete");
        // The delete dialog's message is matched exactly as it reads.
        word(deleteWindow, "Project will deleted permanently");
        screenshot(deleteWindow, "delete-dialog");
        confirm(delete, deleteWindow, "Delete");
        String deletedId = otherId;
        await(() -> ProjectManager.getInstance().indexOfProject(deletedId) == -1 ? true : null);
    }

    /** The folder list's row at that position once the list shows at least that many rows. */
    private static View row(RecyclerView folders, int position) {
        // row waits until the list has more than position children, so callers can ask for a row
        // before it is laid out.
        return await(() -> folders.getChildCount() > position ? folders.getChildAt(position) : null);
    }

    /** Opens the options sheet of the folder row and taps the row with that id. */
    private static void folderOption(RecyclerView folders, int position, int rowId) {
        EditorHost.tap(row(folders, position).findViewById(R.id.moreOptions));
        EditorHost.tap(((Dialog) ShadowDialog.getLatestDialog()).findViewById(rowId));
    }

    /** The home, then the Templates tab's My projects, on its Synced tab. */
    private static LightxActivity syncedTab() {
        LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        ShadowLooper.idleMainLooper();
        LauncherScreenshot.finishOnboarding(home);
        // The Templates tab is opened before My projects, and the Synced tab after it.
        EditorHost.tap(home.findViewById(R.id.cardTemplate));
        EditorHost.tap(home.findViewById(R.id.img_my_projects));
        EditorHost.tap(word(home.getWindow().getDecorView(), "Synced"));
        // Frames are drawn so the pager's slide to the Synced tab completes.
        frames(home);
        return home;
    }

    // Signed out, the Synced tab's Login now opens sign-in.
    @Test
    public void signedOutSyncedTabLoginNowOpensSignIn() {
        // Signed out before the home is built, so the Synced tab shows its sign-in prompt.
        LoginManager.getInstance().logout();
        LightxActivity home = syncedTab();
        // Drains earlier starts, so only the sign-in start is read.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        EditorHost.tap(word(home.getWindow().getDecorView(), "Login now"));
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // A folder deleted on another device and then renamed here: the server refuses, so an error shows and the row keeps its name.
    @Test
    public void folderDeletedElsewhereKeepsItsNameWhenRenamedHere() throws Exception {
        AtomicReference<com.altarel.photo.filter.editor.models.CreateFolderResponseModel> created = new AtomicReference<>();
        // The folder is created through the API before the home opens, so the list shows three
        // rows: All designs, Create folder and Cards.
        FolderRequestManager.getInstance().createFolder("Cards", created::set, error -> { throw new AssertionError(error); });
        String folderId = await(created::get).getBody().getAssetId();
        LightxActivity home = syncedTab();
        RecyclerView folders = await(() -> view(home.getWindow().getDecorView(), RecyclerView.class, list -> list.getChildCount() == 3));
        CloudFoldersFragment page = (CloudFoldersFragment) FragmentManager.findFragment(folders);
        AtomicReference<Object> deleted = new AtomicReference<>();
        // The folder is deleted on the server while the page still lists it.
        FolderRequestManager.getInstance().deleteFolder(folderId, deleted::set, error -> { throw new AssertionError(error); });
        await(deleted::get);

        folderOption(folders, 2, R.id.menuRename);
        TextInputDialog rename = dialogOf(page);
        View renameWindow = window(rename, "Rename folder", "Save");
        view(renameWindow, EditText.class, field -> true).setText("Birthday cards");
        confirm(rename, renameWindow, "Save");
        String refused = home.getString(R.string.something_went_wrong);
        // The wait ends either when the title changes, in which case the next assertion fails, or
        // when a dialog shows the generic error text.
        await(() -> !"Cards".contentEquals(((TextView) row(folders, 2).findViewById(R.id.title)).getText())
                || view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, text -> refused.contentEquals(text.getText())) != null ? true : null);
        assertEquals("Cards", ((TextView) row(folders, 2).findViewById(R.id.title)).getText().toString());
    }

    // My projects from the Templates tab, Synced tab (CloudFoldersFragment): All designs opens a synced design; create, rename and delete a folder; a second folder stays a pro feature for an unpaid user; the quota card opens Manage space.
    @Test
    public void syncedDesignOpensAndAFolderIsCreatedRenamedAndDeletedWithASecondOneLeadingToThePro() throws Exception {
        LightxActivity home = syncedTab();
        // Two rows, All designs and Create folder, since this user has no folders yet.
        RecyclerView folders = await(() -> view(home.getWindow().getDecorView(), RecyclerView.class, list -> list.getChildCount() == 2));
        CloudFoldersFragment page = (CloudFoldersFragment) FragmentManager.findFragment(folders);

        // All designs (row 0) lists the user's synced design, and a tap opens it in the editor
        AtomicReference<TemplateDataList> templates = new AtomicReference<>();
        TemplateFeeds.loadProductTemplates(502, 0, response -> templates.set((TemplateDataList) response),
                error -> { throw new AssertionError(error); }, true, 101);
        TemplateProject project = TemplateProject.fromTemplate(await(templates::get).getTemplates().get(0));
        AtomicReference<Object> synced = new AtomicReference<>();
        // A design is synced straight through the sync manager, so All designs has something to
        // list.
        DesignSyncManager.saveDesign(DesignSyncManager.buildSyncPayload(project.getProjectId(), project, new HashMap<>(),
                project.getTemplate().getImageData(), 0), true, synced::set, error -> { throw new AssertionError(error); });
        await(synced::get);
        while (shadowOf(home).getNextStartedActivity() != null) { }
        EditorHost.tap(word(row(folders, 0), "All designs"));
        // The design cell is found by its options button inside the asset list; the cell itself is
        // taken as that button's grandparent.
        View design = await(() -> view(home.getWindow().getDecorView(), View.class, cell -> cell.getId() == R.id.moreOptions && FragmentManager.findFragment(cell) instanceof AssetListFragment));
        EditorHost.tap((View) design.getParent().getParent());
        Intent editor = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
        // Back returns from the design list to the folder rows.
        home.onBackPressed();
        ShadowLooper.idleMainLooper();

        EditorHost.tap(word(row(folders, 1), "Create folder"));
        TextInputDialog create = dialogOf(page);
        View window = window(create, "Create folder", "Create");
        view(window, EditText.class, field -> true).setText("Cards");
        confirm(create, window, "Create");
        // Waits for a third row and reads its title.
        TextView named = (TextView) await(() -> folders.getChildCount() == 3 ? row(folders, 2).findViewById(R.id.title) : null);
        assertEquals("Cards", named.getText().toString());
        LauncherScreenshot.screenshot(home, "cloud-folders");

        while (shadowOf(home).getNextStartedActivity() != null) { }
        // With one folder made, another tap on Create folder sends the unpaid user to the pro
        // page.
        EditorHost.tap(row(folders, 1));
        Intent pro = shadowOf(home).getNextStartedActivity();
        assertEquals(R.id.ProPage, pro.getIntExtra("bundle_key_deeplink", 0));

        folderOption(folders, 2, R.id.menuRename);
        TextInputDialog rename = dialogOf(page);
        View renameWindow = window(rename, "Rename folder", "Save");
        // The rename field starts with the folder's current name.
        assertEquals("Cards", view(renameWindow, EditText.class, field -> true).getText().toString());
        view(renameWindow, EditText.class, field -> true).setText("Birthday cards");
        confirm(rename, renameWindow, "Save");
        await(() -> "Birthday cards".contentEquals(((TextView) row(folders, 2).findViewById(R.id.title)).getText()) ? true : null);

        folderOption(folders, 2, R.id.menuDelete);
        TextInputDialog delete = dialogOf(page);
        confirm(delete, window(delete, "Delete folder", "Delete"), "Delete");
        // Back to two rows, and the server's own list of folders must be empty.
        await(() -> folders.getChildCount() == 2 ? true : null);
        AtomicReference<FoldersResponseModel> listed = new AtomicReference<>();
        FolderRequestManager.getInstance().getFolders(listed::set, error -> { throw new AssertionError(error); });
        assertTrue(await(listed::get).getBody().getFolders().isEmpty());

        // the quota card opens Manage space, which shows the space the synced design takes on the server
        while (shadowOf(home).getNextStartedActivity() != null) { }
        EditorHost.tap(word(page.getView(), "Cloud storage used"));
        Intent space = shadowOf(home).getNextStartedActivity();
        assertEquals(ManageSpaceActivity.class.getName(), space.getComponent().getClassName());
        ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class, space).setup().visible().get();
        LauncherScreenshot.screenshot(manage, "manage-space-quota");
        // The quota text must read exactly the used byte count from the server, formatted with two
        // decimals, against a total of 100.00 MB.
        word(manage.getWindow().getDecorView(), "Used of total: " + quotaUsed() + ".00 Byte 100.00 MB");
    }
}
