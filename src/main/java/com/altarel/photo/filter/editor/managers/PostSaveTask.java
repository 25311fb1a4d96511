/*
 * Runs on the main looper after SaveTask posts it: closes the sharing dialog and passes the
 * bitmap, format and size to ShareHelper.
 */
package com.altarel.photo.filter.editor.managers;

class PostSaveTask implements Runnable {
    final SaveTask task;

    PostSaveTask(SaveTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.manager.activity.dismissLoadingDialog();
        ShareHelper.getInstance().shareImage(task.manager.activity, task.bitmap, task.usePng, task.width, task.height);
    }
}
