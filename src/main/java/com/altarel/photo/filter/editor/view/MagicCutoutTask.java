package com.altarel.photo.filter.editor.view;

/**
 * One magic cutout request: the view that takes the resulting mask and the free cutouts that were
 * left for today when it was asked.
 */
class MagicCutoutTask {
    final MagicCutoutView view;
    final int quota;

    MagicCutoutTask(MagicCutoutView view, int quota) {
        this.view = view;
        this.quota = quota;
    }
}
