/*
 * Reports a chosen folder, by its string id, through one method.
 */
package app.callback;

public interface FolderCallback {
    void onFolderSelected(String folderId);
}
