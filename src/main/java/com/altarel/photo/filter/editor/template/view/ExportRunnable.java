/*
 * Renders the current template project into a bitmap of the requested size on a background thread,
 * then either shares it or saves it to public storage. Sharing closes the loading dialog and posts
 * an ExportResultRunnable to the activity's handler. Saving writes the file and passes it to the
 * media scanner, whose ScanCompletedListener closes the dialog and reports back.
 */
package com.altarel.photo.filter.editor.template.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;

import app.design.TemplateFeeds;
import app.manager.TemplateEditor;

import com.altarel.photo.filter.editor.template.models.IntPair;
import com.altarel.photo.filter.editor.template.project.TemplateProject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ExportRunnable implements Runnable {
    final TemplateActivity activity;
    final int width;
    final int height;
    final boolean share;
    final boolean png;

    ExportRunnable(TemplateActivity activity, int width, int height, boolean share, boolean png) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.share = share;
        this.png = png;
    }

    @Override
    public void run() {
        TemplateProject editorProject = TemplateEditor.getInstance().getProject();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // The copy is the one rescaled to the bitmap size, so the editor's own project keeps its
        // on-screen scale.
        TemplateProject project = editorProject.copy();
        IntPair newCanvasSize = new IntPair();
        newCanvasSize.first = bitmap.getWidth();
        newCanvasSize.second = bitmap.getHeight();
        project.updateScale(newCanvasSize);
        project.drawLayers(canvas);

        // The template's product image usage is counted on every export, whether it is shared or
        // saved.
        TemplateFeeds.updateUsageCount(editorProject.getTemplate().getProductImageId());

        if (share) {
            activity.dismissLoadingDialog();
            activity.handler.post(new ExportResultRunnable(this, bitmap));
        } else {
            final File saveFile = activity.createExportFile(png);
            try {
                FileOutputStream outputStream = new FileOutputStream(saveFile);
                // Quality 100 only affects JPEG, since PNG output is lossless.
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.close();
                // The loading dialog stays open until the scanner callback closes it. An
                // IOException closes it here instead, and nothing is shown to the user.
                MediaScannerConnection.scanFile(activity, new String[]{saveFile.toString()}, null, new ScanCompletedListener(this));
            } catch (IOException e) {
                activity.dismissLoadingDialog();
                e.printStackTrace();
            }
        }
    }
}
