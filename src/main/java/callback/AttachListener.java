/*
 * Callback for when something has been attached.
 */
package callback;

public interface AttachListener {
    void onAttached();
}
