package com.altarel.photo.filter.editor.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.EditorFragment;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.launcher.LauncherScreenshot;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.view.BaseToolView2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The editor as a user reaches it in tests: an image shared to LightxActivity (ACTION_SEND, as the
 * launcher test starts it) opens EditorFragment on that image, and a tool opens as the tools sheet
 * opens it (applyEditorAdjustment with the drawer item). Helpers drive touches and wait for the
 * tools' worker threads.
 */
public final class EditorHost {
    public final LightxActivity activity;
    public final EditorFragment fragment;

    private EditorHost(LightxActivity activity) {
        this.activity = activity;
        this.fragment = (EditorFragment) activity.getToolFragment();
    }

    /** Call in a test of a class with @LazyApplication(ON): the device is set up before the Application is made. */
    public static EditorHost open(Bitmap image) throws IOException {
        HostDevice.install();
        Context context = RuntimeEnvironment.getApplication();
        // The sending app's file, outside this app's cache (which the editor clears as it starts).
        File file = File.createTempFile("shared", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A returning user has finished the onboarding, so a share opens the editor.
        PrefsHelper.putBooleanPref(context, "PREF_ONBORADING_DONE", true);
        Intent intent = LauncherScreenshot.launchIntent("send:" + file.getPath());
        LightxActivity activity = Robolectric.buildActivity(LightxActivity.class, intent).setup().visible().get();
        settle();
        EditorHost host = new EditorHost(activity);
        assertNotNull("the share opens the editor", host.fragment);
        waitUntil("the shared image is loaded", () -> PhotoApplication.getInstance2().getCurrentBitmap() != null);
        return host;
    }

    /** Opens the tool with this drawer id as a pick in the tools sheet does. */
    public BaseToolView2 openTool(int drawerId) {
        activity.applyEditorAdjustment(DrawerMenu.findItem(activity, drawerId));
        settle();
        BaseToolView2 tool = fragment.getOpenBaseToolView();
        assertNotNull("tool " + drawerId + " opens", tool);
        return tool;
    }

    /** Lets a few frames pass, so posted work runs and new views are laid out. */
    public static void settle() {
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    public GPUImageView gpu() {
        return fragment.getGpuImageView();
    }

    /** The image the editor's GPU view shows now. */
    public Bitmap shown() {
        return gpu().getGPUImage().getCurrentBitmap();
    }

    /** Runs the main looper until the condition holds; the tools work on their own threads. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** One finger down at the first point, moving through the others in steps of at most 4 px, up at the last. */
    public static void stroke(View view, float[]... points) {
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, points[0][0], points[0][1]);
        for (int i = 1; i < points.length; i++) {
            float dx = points[i][0] - points[i - 1][0];
            float dy = points[i][1] - points[i - 1][1];
            int steps = Math.max(1, (int) Math.ceil(Math.max(Math.abs(dx), Math.abs(dy)) / 4f));
            for (int s = 1; s <= steps; s++) {
                touch(view, down, MotionEvent.ACTION_MOVE, points[i - 1][0] + dx * s / steps,
                        points[i - 1][1] + dy * s / steps);
            }
        }
        float[] last = points[points.length - 1];
        touch(view, down, MotionEvent.ACTION_UP, last[0], last[1]);
        settle();
    }

    private static void touch(View view, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        SystemClock.sleep(5);
    }

    /** A w x h opaque image of one colour. */
    public static Bitmap image(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Sets the pixels of [left, right) x [top, bottom) to the colour. */
    public static void fill(Bitmap bitmap, int left, int top, int right, int bottom, int color) {
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                bitmap.setPixel(x, y, color);
            }
        }
    }

    /** Draws the window once, as the screen does on its next frame; Robolectric draws nothing by itself. */
    public void drawFrame() {
        View decor = activity.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Taps the view as a finger does: it must be shown and sized, and the touch goes to its window
     * at the view's centre, so a view that lies under another is not reached.
     */
    public static void tap(View view) {
        // the screen takes the answers and layouts it has pending before the finger comes down
        settle();
        String name = view.getId() == View.NO_ID || view.getId() >>> 24 == 0 ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is shown", view.isShown());
        assertTrue(name + " has a size", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        assertTrue(name + " lies in its window", x < root.getWidth() && y < root.getHeight());
        android.graphics.Rect visible = new android.graphics.Rect();
        assertTrue(name + " is not clipped away by its parents", view.getGlobalVisibleRect(visible) && visible.contains((int) x, (int) y));
        // a finger taps a list at rest (a touch on a moving list only stops it)
        for (android.view.ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof androidx.recyclerview.widget.RecyclerView) {
                ((androidx.recyclerview.widget.RecyclerView) parent).stopScroll();
            }
        }
        long down = SystemClock.uptimeMillis();
        touch(root, down, MotionEvent.ACTION_DOWN, x, y);
        touch(root, down, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    /** The shown view with this id in the activity's window. */
    /** The shown view with that id, once a tool's answer has shown it. */
    public View shownView(int id) {
        View[] found = new View[1];
        waitUntil("a shown view " + activity.getResources().getResourceEntryName(id),
                () -> (found[0] = findShown(activity.getWindow().getDecorView(), id)) != null);
        return found[0];
    }

    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
