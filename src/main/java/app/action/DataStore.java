package app.action;

import java.util.List;

/**
 * Saved projects: their summaries, the files under each project, rename and delete.
 */
public interface DataStore<T> {
    void rename(T value, String newName);

    List<T> getItems();

    String getStringOr(String key, String defaultValue);

    boolean deleteProject(String projectId);
}
