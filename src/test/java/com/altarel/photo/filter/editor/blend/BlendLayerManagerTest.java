/*
 * Exercises BlendLayerManager's layer stack, and PictureSaveTask's output, under Robolectric. Each
 * test first calls openOnPicture. It installs HostDevice, gives PhotoApplication an 80 x 60
 * current bitmap and creates the manager on an 80 x 60 PNG in a temporary folder, and getInstance
 * then returns that manager. Layers are compared by id through ids(), in the order the project's
 * layer list holds them. This means a layer that moves to another position changes the result even
 * when the set of layers stays the same.
 */
package com.altarel.photo.filter.editor.blend;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.layer.Layer;
import app.project.Project2;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** The blend tool's layer stack, as the editor drives it through BlendLayerManager. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BlendLayerManagerTest {

    /**
     * Holds the test PNGs and the saved output. JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Uri png(String name, int width, int height) throws Exception {
        File file = tmp.newFile(name);
        // A blank ARGB image of the given size, written as PNG with the JVM's ImageIO. The file
        // only has to be a PNG the app can read.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
        return Uri.fromFile(file);
    }

    /** The editor opens the blend tool on the picture it holds (EditorFragment.openSelectedTool). */
    private void openOnPicture() throws Exception {
        HostDevice.install();
        PhotoApplication app = (PhotoApplication) RuntimeEnvironment.getApplication();
        // The current bitmap has the same 80 x 60 size as the base PNG the manager is created on.
        app.setCurrentBitmap(Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888));
        BlendLayerManager.create(png("base.png", 80, 60));
    }

    private static List<Object> ids(Project2 project) {
        List<Object> ids = new ArrayList<>();
        for (Layer layer : project.getLayers().getItems()) {
            ids.add(layer.getLayerId());
        }
        return ids;
    }

    @Test
    public void layersAreAddedInsertedRemovedAndKeptThroughJson() throws Exception {
        openOnPicture();
        BlendLayerManager manager = BlendLayerManager.getInstance();
        Project2 project = manager.getProject();
        // Right after create, the project holds only the base picture, at index 0.
        Layer base = project.getLayerAt(0);

        Uri overlayUri = png("overlay.png", 40, 40);
        // The added layer goes after base. The duplicate below then goes in directly after base,
        // which moves the added layer to index 2 and makes the copy the current layer.
        Layer added = manager.addLayer(overlayUri, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888),
                overlayUri, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), 0.5f);
        manager.duplicateLayer(base);
        Layer copyOfBase = project.getLayerAt(1);
        List<Object> expected = new ArrayList<>();
        expected.add(base.getLayerId());
        expected.add(copyOfBase.getLayerId());
        expected.add(added.getLayerId());
        assertEquals(expected, ids(project));
        assertEquals(copyOfBase, manager.getCurrentLayer());

        // Deleting the current copy leaves base and the added layer, and makes base the current
        // layer.
        manager.deleteLayer(copyOfBase);
        expected.remove(1);
        assertEquals(expected, ids(project));
        assertEquals(base, manager.getCurrentLayer());

        // The export renders a copy made through the project's JSON.
        Project2 copy = project.copy();
        assertEquals(expected, ids(copy));
        assertEquals(overlayUri, copy.getLayerAt(1).getUri());
        assertEquals(added.getQuad().serialize(), copy.getLayerAt(1).getQuad().serialize());
        assertEquals(project.toJson().toString(), copy.toJson().toString());
    }

    @Test
    public void undoOfDeleteBringsTheLayerBackInPlace() throws Exception {
        openOnPicture();
        BlendLayerManager manager = BlendLayerManager.getInstance();
        Project2 project = manager.getProject();
        // Both duplicates are made from index 0, so each new copy lands at index 1. This gives
        // three layers: base, the second copy, then the first copy.
        manager.duplicateLayer(project.getLayerAt(0));
        manager.duplicateLayer(project.getLayerAt(0));
        List<Object> before = ids(project);

        manager.deleteLayer(project.getLayerAt(1));
        // Idling first lets the delete's posted work finish before undo is asked for.
        ShadowLooper.idleMainLooper();
        CountDownLatch undone = new CountDownLatch(1);
        // The undo button reaches the manager as BlendToolView.onTouchUp, which calls redo.
        manager.redo(undone::countDown);
        // The redo callback runs asynchronously. The loop waits up to about five seconds and idles
        // the main looper so that the posted completion can run. The delete must then be undone in
        // place, with the same ids in the same order as before.
        for (int i = 0; i < 500 && undone.getCount() > 0; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, undone.getCount());
        assertEquals(before, ids(project));
    }

    @Test
    public void modeOneSavesTheCroppedBitmapToTheOutputFile() throws Exception {
        openOnPicture();
        File out = new File(tmp.getRoot(), "saved.jpg");
        // A 40 x 30 target in mode 1. The listener supplies an 80 x 60 bitmap, so the saved file
        // must come out cropped to 40 pixels wide.
        PictureSaveTask task = new PictureSaveTask(40, 30, 1);
        task.setOutputFile(out);
        task.setListener(new PictureSaveTask.PictureSaveListener() {
            @Override
            public Bitmap onPictureSaveStarted() {
                return Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            }

            @Override
            public void onPictureSaved(Uri uri) {
            }

            @Override
            public void onFilteredBitmap(Bitmap bitmap) {
            }
        });
        // The task runs on the test thread. The decode on the next line relies on the file already
        // being written when run returns.
        task.run();
        assertEquals(40, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }
}
