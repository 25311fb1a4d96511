package app.action;

import java.util.List;

/**
 * Saved projects: their summaries, the files under each project, rename and delete.
 */
public interface DataStore<T> {
    void rename(T value, String newName);

    List<T> getItems();

    String getFilePath(String fileName, String projectId);

    boolean deleteProject(String projectId);
}
