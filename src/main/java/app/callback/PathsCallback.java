/*
 * Delivers a List of String paths once they are loaded.
 */
package app.callback;

import java.util.List;

public interface PathsCallback {
    void onPathsLoaded(List<String> paths);
}
