/*
 * Keeps the list of portrait project summaries, persists it as one JSON file under the portrait
 * root, and writes per-project files such as metadata, mask and thumbnail into each project's
 * directory. One lazily created instance is shared; list reads and writes go through synchronized
 * methods, while thumbnail and mask saving run as tasks on the instance's executor. updateSummary
 * ties the pieces together: the project saves its metadata, its summary is moved or added to the
 * front, and the list file is rewritten.
 */
package app.portrait;

import android.graphics.Bitmap;
import android.net.Uri;

import app.action.DataStore;
import app.action.FileUtils;
import app.callback.SaveCallback2;

import com.android.volley.UrlTypes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListManager implements DataStore<ProjectSummary.Summary> {
    private static ProjectListManager instance;
    private String projectListPath;
    private List<ProjectSummary.Summary> summaries;
    private ExecutorService executor;

    public static ProjectListManager getInstance() {
        if (instance == null) {
            instance = new ProjectListManager();
        }
        return instance;
    }

    public static String getProjectPath(String id) {
        return getRootDir() + File.separator + id;
    }

    public static String getRootDir() {
        StoragePaths paths = StoragePaths.getInstance();
        return paths.getTypeDir(UrlTypes.TYPE.portrait);
    }

    public ProjectListManager() {
        // The list file sits beside the project directories, at the path a project with id
        // projectlist would get.
        this.projectListPath = getProjectPath("projectlist");
        // Must follow the path assignment, since loadSummaries reads projectListPath.
        summaries = loadSummaries();
        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    @Override
    public synchronized List<ProjectSummary.Summary> getItems() {
        // Returns the list field itself, so callers see later changes this class makes to it.
        return summaries;
    }

    /**
     * Builds "<root>/<projectId>/<fileName>". For example,
     * ("mask", "abc") gives "<root>/abc/mask".
     */
    @Override
    public String getFilePath(String fileName, String projectId) {
        return ProjectListManager.getProjectPath(projectId) + File.separator + fileName;
    }

    @Override
    public synchronized boolean deleteProject(String projectId) {
        if (projectId == null)
            return false;
        int pos = findIndex(projectId);
        if (pos == -1) {
            return false;
        }
        summaries.remove(pos);
        // Deletes the whole project directory, then persists the shortened list.
        FileUtils.delete(getProjectPath(projectId));
        saveSummaries();
        return true;
    }

    public String getMaskPath(Project2 project) {
        return getFilePath("mask", project.getId());
    }

    private void saveThumbnail(String projectId, Bitmap bitmap) {
        if (bitmap != null) {
            String path = getFilePath("thumbnail.tmp", projectId);
            // Scaled with a pixel budget of 800*900 = 720,000 before saving.
            bitmap = BitmapHelper.resizeToPixels(bitmap, 800 * 900);
            FileUtils.saveBitmap(
                    bitmap,
                    path);
            bitmap.recycle();
            String path2 = getFilePath("thumbnail", projectId);
            File destFile = new File(path2);
            File srcFile = new File(path);
            // The bitmap is written to thumbnail.tmp first; the old thumbnail is deleted only when
            // that temp file exists, so a failed write leaves the previous thumbnail in place.
            if (destFile.exists() && srcFile.exists()) {
                destFile.delete();
            }
            if (srcFile.exists())
                srcFile.renameTo(destFile);
        }
    }

    public static String generateProjectId() {
        while (true) {
            String projectId = UUID.randomUUID().toString();
            File projectFile = new File(ProjectListManager.getProjectPath(projectId));
            // Draws new UUIDs until one has no existing directory; a plain file at that path does
            // not block the id.
            if (projectFile.exists() && projectFile.isDirectory()) {
                continue;
            }
            return projectId;
        }
    }

    public synchronized int findIndex(String projectId) {
        for (int i = 0; i < summaries.size(); i++) {
            ProjectSummary.Summary s = summaries.get(i);
            // Case-sensitive match; -1 means no summary has this id.
            if (s.getProjectId().equals(projectId)) {
                return i;
            }
        }
        return -1;
    }

    public List<ProjectSummary.Summary> loadSummaries() {
        File file = new File(projectListPath);
        List<ProjectSummary.Summary> list = null;
        if (file.exists()) {
            try {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
                // Any read or parse failure is logged and an empty list is used instead, so the
                // manager never holds a null list.
                list = gson.fromJson(new FileReader(file), ProjectSummary.class).getProjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public synchronized void rename(ProjectSummary.Summary item, String newName) {
        item.setDisplayName(newName);
        saveSummaries();
    }

    public Uri saveBitmap(final Project2 project, final Bitmap bitmap, String nameId) {
        String path = getFilePath(nameId, project.getId());
        FileUtils.saveBitmap(bitmap, path);
        return Uri.parse(path);
    }

    public void saveMaskAsync(final Project2 project, final Bitmap bitmap) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor, so the bitmap must stay usable until the task runs.
                saveBitmap(project, bitmap, "mask");
            }
        });
    }

    public synchronized void updateSummary(Project2 project) {
        if (project == null) {
            return;
        }
        project.saveMetadata();
        ProjectSummary.Summary summary;
        int pos = findIndex(project.getId());
        if (pos != -1) {
            summary = summaries.get(pos);
            summaries.remove(pos);
            // Moves the summary to the front, keeping the list most-recently-updated first, e.g.
            // [A,B,C] updating C gives [C,A,B].
            summaries.add(0, summary);
        } else {
            summary = new ProjectSummary.Summary();
            summaries.add(0, summary);
        }
        summary.setProjectId(project.getId());
        summary.setAspect(project.getAspectRatio());
        // Both the thumbnail and image URLs point at the project's source image path.
        summary.setThumbUrl(project.getImagePath());
        summary.setLastModificationTime(System.currentTimeMillis());
        summary.setDisplayName(project.getTitle());
        summary.setImageUrl(project.getImagePath());
        saveSummaries();
    }

    public synchronized void saveSummaries() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < summaries.size(); i++) {
            try {
                // A summary that fails to serialize is skipped, and later entries keep their own
                // index.
                array.put(i, summaries.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject object = new JSONObject();
            // Written under project_list; loadSummaries reads it back through Gson's
            // ProjectSummary mapping.
            object.put("project_list", array);
            FileUtils.writeJson(object, projectListPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveProject(Project2 project, Bitmap bitmap) {
        // Saves with no completion callback.
        saveThumbnailAsync(project, bitmap, null);
    }

    /**
     * The thumbnail save, the summary update and the callback all run on the executor thread, not
     * the caller's.
     */
    public void saveThumbnailAsync(final Project2 project, final Bitmap bitmap, final SaveCallback2 callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                saveThumbnail(project.getId(), bitmap);
                // Runs only after the thumbnail task above, and also writes the project's
                // metadata.
                updateSummary(project);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
