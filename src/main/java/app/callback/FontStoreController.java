/*
 * Lets a caller ask the implementer to delete the items it currently has selected.
 */
package app.callback;

public interface FontStoreController {
    void deleteSelectedItems();
}
