package ralnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralnonix.TemplateJobsTest.await;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.fragments.GalleryUploadFragment;
import com.altarel.photo.filter.editor.fragments.ManageSpaceFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.FolderRequestManager;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.models.UserQuotaResponseModel;
import com.altarel.photo.filter.editor.template.view.ManageSpaceActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import server.AppServer;
import server.AppServerTest;

/**
 * The cloud jobs of a signed-in user against the replacement server: a photo uploaded from the
 * upload page counts in the quota, and the manage space page shows it.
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
                }), "demo@localhost", "demo-pass");
        await(user::get);
    }

    @After
    public void stopServer() {
        LoginManager.getInstance().logout();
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
}
