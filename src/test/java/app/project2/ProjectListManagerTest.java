/*
 * Runs a pro-tools project through ProjectListManager: it saves the project asynchronously, then
 * checks its listing, reopening, rename, delete and thumbnail by reading through a fresh manager.
 * Each test creates its project on a blank 60x40 PNG in a temporary folder, so the listed image
 * path and aspect ratio can be checked exactly.
 */
package app.project2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.net.Uri;

import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * A pro-tools project as the editor saves it (EditorController.saveProject) and the projects
 * screen lists, renames and deletes it (ralnonix.ProjectFragment in PROTOOLS mode).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProjectListManagerTest {

    /**
     * Holds the source picture; JUnit removes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The list as the projects screen reads it after a restart: from the list file. */
    private static ProjectSummary.Summary listed(String projectId) {
        ProjectListManager reread = new ProjectListManager();
        // A missing id gives -1 from indexOfProject, which this helper turns into null, and the
        // delete check relies on that.
        int index = reread.indexOfProject(projectId);
        return index == -1 ? null : reread.getItems().get(index);
    }

    /** A new project on a 60x40 picture written to the given file, as the editor creates it. */
    private static Project newProject(File image) throws Exception {
        // Called before getApplication, which under lazy application loading is where the
        // application is first created.
        HostDevice.install();
        RuntimeEnvironment.getApplication();
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB), "png", image);
        return Project.create(null, Uri.fromFile(image), 0, null);
    }

    @Test
    public void projectIsSavedListedRenamedAndDeleted() throws Exception {
        File image = tmp.newFile("photo.png");
        Project project = newProject(image);
        String id = project.getProjectId();

        CountDownLatch saved = new CountDownLatch(1);
        // saveAsync calls its last argument when done; the latch waits up to 10 seconds, and a
        // timeout fails the assertion.
        ProjectListManager.getInstance().saveAsync(project, null, saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        ProjectSummary.Summary summary = listed(id);
        assertEquals("Untitled", summary.getDisplayName());
        assertEquals(image.getAbsolutePath(), summary.getImageUrl());
        // Aspect is height over width: 40 / 60 is about 0.667.
        assertEquals(40 / 60f, summary.getAspect(), 1e-6);
        Project reopened = Project.fromSummary(summary);
        assertEquals("Untitled", reopened.getName());
        assertEquals(1, reopened.getLayerManager().getLayers().size());

        ProjectListManager manager = ProjectListManager.getInstance();
        manager.rename(manager.getItems().get(manager.indexOfProject(id)), "Beach");
        assertEquals("Beach", listed(id).getDisplayName());

        // deleteProject returns true here, and afterwards both the list entry and the project
        // directory are gone.
        assertTrue(manager.deleteProject(id));
        assertEquals(null, listed(id));
        assertFalse(new File(Project.getProjectDir(id)).exists());
    }

    /** The editor's capture hands a preview: the project is listed and its thumbnail written. */
    @Test
    public void projectSavedWithAPreviewIsListed() throws Exception {
        File image = tmp.newFile("photo.png");
        Project project = newProject(image);
        String id = project.getProjectId();

        CountDownLatch saved = new CountDownLatch(1);
        // The preview bitmap has the picture's 60x40 size; the listing still points at the
        // original file path.
        ProjectListManager.getInstance().saveAsync(project, Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888), saved::countDown);
        assertTrue(saved.await(10, TimeUnit.SECONDS));
        assertEquals(image.getAbsolutePath(), listed(id).getImageUrl());
        assertTrue(new File(ProjectListManager.getInstance().getFilePath("thumbnail", id)).exists());
    }
}
