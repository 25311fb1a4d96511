/*
 * Runs on the thread that owns the trim's handler and shows the cached thumbnail for the loader's
 * index in the loader's image view.
 */
package com.altarel.photo.filter.editor.lantania_video.videos.trim;

class FrameDisplayer implements Runnable {
    final FrameLoader loader;

    FrameDisplayer(FrameLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.view.setImageBitmap(loader.trim.frameBitmaps.get(loader.index));
    }
}
