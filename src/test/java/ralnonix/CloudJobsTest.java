package ralnonix;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.altarel.photo.filter.editor.R;
import app.design.TemplateFeeds;

import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.fragments.AssetListFragment;
import com.altarel.photo.filter.editor.managers.DesignSyncManager;
import com.altarel.photo.filter.editor.activities.LightxActivity;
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

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AppServer server;

    @Before
    public void signIn() throws Exception {
        HostDevice.install();
        server = AppServerTest.startServer();
        RuntimeEnvironment.getApplication();
        AtomicReference<UserInfo> user = new AtomicReference<>();
        LoginManager.getInstance().startOtpLogin(LoginManager.LoginRequest.create(LoginManager.LoginMode.EMAIL)
                .withListener(new LoginManager.LoginListener() {
                    @Override public void onError(String error) { throw new AssertionError(error); }
                    @Override public void onLoginInfo(UserInfo userInfo, int loginType) { }
                    @Override public void showLoading(boolean showLoading, String title) { }
                    @Override public void onUserUpdated(UserInfo userInfo) { user.set(userInfo); }
                }), "demo@example.com", "demo-pass");
        await(user::get);
    }

    @After
    public void stopServer() {
        LoginManager.getInstance().logout();
        PrefsHelper.removeKey("PREF_ONBORADING_DONE");
        // the home keeps the server's trending tools in its settings, which later starts would read
        PrefsHelper.removeKey("PREFF_TRENDING_TOOLS_V4");
        server.stop();
    }

    private File photo() throws Exception {
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 120, 200));
        File file = tmp.newFile("upload.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static long quotaUsed() {
        AtomicReference<UserQuotaResponseModel> quota = new AtomicReference<>();
        FolderRequestManager.getInstance().getUserQuota(quota::set, error -> { throw new AssertionError(error); });
        return await(quota::get).getBody().getQuotaUsed();
    }

    // GalleryActivity's upload page: the picked photo (onUriSaved, as the picker answers) goes up through presigned addresses.
    @Test
    public void uploadedPhotoCountsInTheQuotaAndManageSpaceShowsIt() throws Exception {
        assertEquals(0, quotaUsed());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class).putExtra("param", GalleryActivity.PAGE.UPLOAD);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().visible().get();
        GalleryUploadFragment upload = await(() -> (GalleryUploadFragment) gallery.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GalleryUploadFragment).findFirst().orElse(null));

        upload.onUriSaved(Uri.fromFile(photo()), "jpg");
        await(() -> quotaUsed() > 0 ? true : null);

        ManageSpaceActivity manage = Robolectric.buildActivity(ManageSpaceActivity.class).setup().visible().get();
        ManageSpaceFragment page = await(() -> (ManageSpaceFragment) manage.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        LauncherScreenshot.screenshot(manage, "manage-space");
        assertTrue(page.getView().isShown());
        // the photo is listed once (its thumbnail goes with it)
        RecyclerView uploads = TemplateJobsTest.find(page.getView(), SwipeRefreshRecyclerView.class, list -> true).getRecyclerView();
        assertEquals(1, await(() -> uploads.getAdapter() != null && uploads.getAdapter().getItemCount() > 0 ? uploads.getAdapter() : null).getItemCount());
    }

    /** The view of the given class under the root that passes the test, or null. */
    private static <T extends View> T view(View root, Class<T> type, java.util.function.Predicate<T> which) {
        return TemplateJobsTest.find(root, type, which);
    }

    private static TextInputDialog dialogOf(Fragment host) {
        ShadowLooper.idleMainLooper();
        return await(() -> (TextInputDialog) host.getChildFragmentManager().findFragmentByTag(TextInputDialog.class.getName()));
    }

    /** Opens the options sheet of the first listed project and taps the row with that id. */
    private static void option(Activity activity, View grid, int rowId) {
        grid.findViewById(R.id.moreOptions).performClick();
        ShadowLooper.idleMainLooper();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
    }

    // My projects from the home (TemplatePagerFragment -> ProjectFragment): listed, renamed (an empty name once), synced to the cloud, deleted.
    @Test
    public void projectIsListedRenamedSyncedAndDeleted() throws Exception {
        AtomicReference<TemplateDataList> templates = new AtomicReference<>();
        TemplateFeeds.loadProductTemplates(501, 0, response -> templates.set((TemplateDataList) response),
                error -> { throw new AssertionError(error); }, true, 101);
        TemplateProject project = TemplateProject.fromTemplate(await(templates::get).getTemplates().get(0));
        Bitmap thumb = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.RED);
        CountDownLatch saved = new CountDownLatch(1);
        ProjectManager.getInstance().saveProjectAsync(project, thumb, saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));

        LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        ShadowLooper.idleMainLooper();
        LauncherScreenshot.finishOnboarding(home);
        home.findViewById(R.id.img_my_projects).performClick();
        RecyclerView grid = await(() -> view(home.getWindow().getDecorView(), RecyclerView.class, list -> list.getId() == R.id.photosList && list.getChildCount() == 1));
        ProjectFragment projects = (ProjectFragment) FragmentManager.findFragment(grid);
        LauncherScreenshot.screenshot(home, "projects");
        while (shadowOf(home).getNextStartedActivity() != null) { }
        grid.getChildAt(0).performClick();
        assertEquals(TemplateActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        option(home, grid, R.id.rename);
        TextInputDialog rename = dialogOf(projects);
        EditText name = view(rename.getDialog().getWindow().getDecorView(), EditText.class, field -> true);
        name.setText("");
        rename.confirm();
        assertTrue(rename.getDialog().isShowing());
        name.setText("Party card");
        rename.confirm();
        assertEquals("Party card", ProjectManager.getInstance().getItems().get(ProjectManager.getInstance().indexOfProject(project.getProjectId())).getDisplayName());
        await(() -> "Party card".equals(((TextView) grid.findViewById(R.id.projectName)).getText().toString()) ? true : null);

        option(home, grid, R.id.syncOnCloudLayout);
        dialogOf(projects).confirm();
        DesignViewModel designs = new DesignViewModel();
        List<Design> synced = await(() -> {
            designs.loadDesigns(null, true);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            List<Design> listed = designs.getDesigns2().getValue();
            return listed != null && !listed.isEmpty() ? listed : null;
        });
        assertEquals("Party card", synced.get(0).getName());

        option(home, grid, R.id.menuDelete);
        dialogOf(projects).confirm();
        await(() -> ProjectManager.getInstance().indexOfProject(project.getProjectId()) == -1 ? true : null);
    }

    /** The folder list's row at that position once the list shows at least that many rows. */
    private static View row(RecyclerView folders, int position) {
        return await(() -> folders.getChildCount() > position ? folders.getChildAt(position) : null);
    }

    // My projects from the Templates tab, Synced tab (CloudFoldersFragment): All designs opens a synced design; create, rename and delete a folder; a second folder stays a pro feature for an unpaid user.
    @Test
    public void syncedDesignOpensAndAFolderIsCreatedRenamedAndDeletedWithASecondOneLeadingToThePro() throws Exception {
        LightxActivity home = Robolectric.buildActivity(LightxActivity.class, LauncherScreenshot.launchIntent("")).setup().visible().get();
        ShadowLooper.idleMainLooper();
        LauncherScreenshot.finishOnboarding(home);
        home.findViewById(R.id.cardTemplate).performClick();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.img_my_projects).performClick();
        ViewPager pages = await(() -> view(home.getWindow().getDecorView(), ViewPager.class, pager -> pager.getId() == R.id.photosListLager));
        pages.setCurrentItem(1, false);
        RecyclerView folders = await(() -> view(home.getWindow().getDecorView(), RecyclerView.class, list -> list.getChildCount() == 2));
        CloudFoldersFragment page = (CloudFoldersFragment) FragmentManager.findFragment(folders);

        // All designs (row 0) lists the user's synced design, and a tap opens it in the editor
        AtomicReference<TemplateDataList> templates = new AtomicReference<>();
        TemplateFeeds.loadProductTemplates(502, 0, response -> templates.set((TemplateDataList) response),
                error -> { throw new AssertionError(error); }, true, 101);
        TemplateProject project = TemplateProject.fromTemplate(await(templates::get).getTemplates().get(0));
        AtomicReference<Object> synced = new AtomicReference<>();
        DesignSyncManager.saveDesign(DesignSyncManager.buildSyncPayload(project.getProjectId(), project, new HashMap<>(),
                project.getTemplate().getImageData(), 0), true, synced::set, error -> { throw new AssertionError(error); });
        await(synced::get);
        while (shadowOf(home).getNextStartedActivity() != null) { }
        row(folders, 0).performClick();
        View design = await(() -> view(home.getWindow().getDecorView(), View.class, cell -> cell.getId() == R.id.moreOptions && FragmentManager.findFragment(cell) instanceof AssetListFragment));
        ((View) design.getParent().getParent()).performClick();
        Intent editor = await(() -> shadowOf(home).getNextStartedActivity());
        assertEquals(TemplateActivity.class.getName(), editor.getComponent().getClassName());
        home.onBackPressed();
        ShadowLooper.idleMainLooper();

        row(folders, 1).performClick();
        TextInputDialog create = dialogOf(page);
        view(create.getDialog().getWindow().getDecorView(), EditText.class, field -> true).setText("Cards");
        create.confirm();
        TextView named = (TextView) await(() -> folders.getChildCount() == 3 ? row(folders, 2).findViewById(R.id.title) : null);
        assertEquals("Cards", named.getText().toString());
        LauncherScreenshot.screenshot(home, "cloud-folders");

        while (shadowOf(home).getNextStartedActivity() != null) { }
        row(folders, 1).performClick();
        Intent pro = shadowOf(home).getNextStartedActivity();
        assertEquals(R.id.ProPage, pro.getIntExtra("bundle_key_deeplink", 0));

        row(folders, 2).findViewById(R.id.moreOptions).performClick();
        ShadowLooper.idleMainLooper();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.menuRename).performClick();
        TextInputDialog rename = dialogOf(page);
        view(rename.getDialog().getWindow().getDecorView(), EditText.class, field -> true).setText("Birthday cards");
        rename.confirm();
        await(() -> "Birthday cards".contentEquals(((TextView) row(folders, 2).findViewById(R.id.title)).getText()) ? true : null);

        row(folders, 2).findViewById(R.id.moreOptions).performClick();
        ShadowLooper.idleMainLooper();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.menuDelete).performClick();
        dialogOf(page).confirm();
        await(() -> folders.getChildCount() == 2 ? true : null);
        AtomicReference<FoldersResponseModel> listed = new AtomicReference<>();
        FolderRequestManager.getInstance().getFolders(listed::set, error -> { throw new AssertionError(error); });
        assertTrue(await(listed::get).getBody().getFolders().isEmpty());
    }
}
