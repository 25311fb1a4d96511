/*
 * Clears the cache for the drawer's host activity when the task completes, whether or not it
 * succeeded. It then reads the application's filter state and prints any exception that read
 * throws.
 */
package com.altarel.photo.filter.editor.view;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.CacheManager;

class LeftDrawerLogoutListener implements OnCompleteListener {
    final LeftDrawerView drawer;

    LeftDrawerLogoutListener(LeftDrawerView drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onComplete(Task task) {
        CacheManager.clear(this.drawer.activity2);
        try {
            PhotoApplication.getInstance2().getFilterState();
            EditorBaseActivity activity = this.drawer.activity2;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
