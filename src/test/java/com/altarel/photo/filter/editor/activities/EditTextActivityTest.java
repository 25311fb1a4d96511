package com.altarel.photo.filter.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ViewGroup;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.launcher.HostDevice;
import com.altarel.photo.filter.editor.models.LayerEnums;
import com.altarel.photo.filter.editor.models.Metadata;
import com.altarel.photo.filter.editor.view.EditTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The text screen over the current image. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditTextActivityTest {

    @Before
    public void startDevice() {
        HostDevice.install();
        PhotoApplication.getInstance().setCurrentBitmap(EditorHost.image(400, 300, Color.GRAY));
    }

    private static EditTextActivity open(Metadata metadata) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class).putExtra("param", metadata);
        EditTextActivity activity = Robolectric.buildActivity(EditTextActivity.class, intent).setup().visible().get();
        EditorHost.settle();
        return activity;
    }

    @Test
    public void nextKeepsTheTextColourAndTheLineLimit() {
        Metadata given = new Metadata();
        given.color = Color.RED;
        EditTextActivity activity = open(given);
        EditorHost.tap(activity.findViewById(R.id.btnNext));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Metadata result = (Metadata) shadowOf(activity).getResultIntent().getSerializableExtra("param");
        assertEquals(Color.RED, result.color);
        assertEquals(-1, result.maxLines);
    }

    @Test
    public void shadowModeDrawsItsHandles() {
        EditTextActivity activity = open(new Metadata());
        EditTextView view = (EditTextView) ((ViewGroup) activity.findViewById(R.id.overlap_view)).getChildAt(0);
        view.setTransformMode(LayerEnums.TextTransformMode.TEXT_SHADOW_MODE);
        view.draw(new Canvas(EditorHost.image(view.getWidth(), view.getHeight(), Color.BLACK)));
    }
}
