/*
 * A single no-argument callback; CutoutLauncher calls onComplete after it stores the cutout uri.
 */
package app.callback;

public interface ActionCallback2 {
    void onComplete();
}
