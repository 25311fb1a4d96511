/*
 * Keeps the list of saved project summaries, newest first, in memory and in a JSON file under the
 * portrait storage folder, behind a lazily made singleton. Saving runs on a single background
 * thread: the thumbnail is written, the project's own JSON is saved, its summary is moved or added
 * to the front, and the whole list is rewritten. Deleting and renaming change the list and rewrite
 * the file at once, and list changes run under the instance lock.
 */
package app.project;

import android.graphics.Bitmap;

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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListManager implements DataStore<ProjectSummary.Summary> {
    private static ProjectListManager instance;
    /**
     * Field initializers run in declaration order, so this path must be set before loadSummaries
     * reads it on the next line.
     */
    private String projectListPath = projectFilePath("projectlist");
    private List<ProjectSummary.Summary> summaries = loadSummaries();
    private ExecutorService executor = ExecutorFactory.newSingleThreadExecutor();

    /**
     * Folder for one group under the projects root; a project id passed as the group gives that
     * project's folder.
     */
    public static String projectFilePath(String filegroup) {
        return projectsDirectory() + File.separator + filegroup;
    }

    public static String projectsDirectory() {
        return StoragePaths.getInstance().getTypeDir(UrlTypes.TYPE.portrait);
    }

    /**
     * Writes the thumbnail to a temporary file first and only then replaces the old thumbnail by
     * rename; a null bitmap does nothing.
     */
    private void saveThumbnail(String id, Bitmap bitmap) {
        if (bitmap != null) {
            String tmpPath = getFilePath("thumbnail.tmp", id);
            Bitmap tmb = BitmapHelper.resizeToPixels(bitmap, 720000);
            FileUtils.saveBitmap(tmb, tmpPath);
            tmb.recycle();
            File dst = new File(getFilePath("thumbnail", id));
            File src = new File(tmpPath);
            if (dst.exists() && src.exists()) {
                dst.delete();
            }
            if (src.exists()) {
                src.renameTo(dst);
            }
        }
    }

    public static ProjectListManager getInstance() {
        if (instance == null) {
            instance = new ProjectListManager();
        }
        return instance;
    }

    @Override
    public List<ProjectSummary.Summary> getItems() {
        return this.summaries;
    }

    @Override
    public String getFilePath(String fileName, String projectId) {
        return projectFilePath(projectId) + File.separator + fileName;
    }

    @Override
    public synchronized boolean deleteProject(String projectId) {
        if (projectId == null) {
            return false;
        }
        int index = indexOfProject(projectId);
        if (index == -1) {
            return false;
        }
        this.summaries.remove(index);
        FileUtils.deleteDirectory(projectFilePath(projectId));
        persistSummaries();
        return true;
    }

    /**
     * Exact, case-sensitive match on project id; -1 when absent.
     */
    public synchronized int indexOfProject(String id) {
        for (int i = 0; i < this.summaries.size(); i++) {
            if (this.summaries.get(i).getProjectId().equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A missing or unreadable list file yields a new empty list rather than null.
     */
    public List<ProjectSummary.Summary> loadSummaries() {
        File jsonFile = new File(this.projectListPath);
        List<ProjectSummary.Summary> projectList = null;
        if (jsonFile.exists()) {
            try {
                Gson gson = new GsonBuilder().excludeFieldsWithModifiers(8, 4)
                       .registerTypeAdapterFactory(new ArrayAdapterFactory())
                       .create();
                FileReader reader = new FileReader(jsonFile);
                projectList = gson.fromJson(reader, ProjectSummary.class).getProjects();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (projectList == null) {
            projectList = new ArrayList<>();
        }
        return projectList;
    }

    @Override
    public synchronized void rename(ProjectSummary.Summary summary, String newName) {
        summary.setDisplayName(newName);
        persistSummaries();
    }

    public synchronized void saveProject(Project2 project) {
        // A project with no layer URI is not saved at all.
        if (project != null && project.getPath() != null) {
            project.saveToDisk();
            int index = indexOfProject(project.getId());
            ProjectSummary.Summary summary;
            // An existing summary is moved to the front, keeping the list ordered by most recent
            // save.
            if (index != -1) {
                summary = this.summaries.get(index);
                this.summaries.remove(index);
                this.summaries.add(0, summary);
            } else {
                summary = new ProjectSummary.Summary();
                this.summaries.add(0, summary);
            }
            summary.setProjectId(project.getId());
            summary.setAspect(project.getAspectRatio());
            // Thumbnail and image URL both get the project path, which is the first layer's URI
            // path.
            summary.setThumbUrl(project.getPath());
            summary.setLastModificationTime(System.currentTimeMillis());
            summary.setDisplayName(project.getThumbnailPath());
            summary.setImageUrl(project.getPath());
            persistSummaries();
        }
    }

    /**
     * Rewrites the whole list under the key project_list. A summary that fails to serialize is
     * printed and skipped, and org.json pads its slot with null once a later index is put.
     */
    public synchronized void persistSummaries() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < this.summaries.size(); i++) {
            try {
                jsonArray.put(i, this.summaries.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("project_list", jsonArray);
            FileUtils.writeJson(jsonObject, this.projectListPath);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public void saveProjectAsync(Project2 project, Bitmap bitmap) {
        saveProjectWithCallback(project, bitmap, null);
    }

    /**
     * The callback runs on the executor thread and only when both steps finish without throwing;
     * an exception inside the task is held by the returned future, which is discarded.
     */
    public void saveProjectWithCallback(final Project2 project, final Bitmap bitmap, final SaveCallback2 callback) {
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                ProjectListManager.this.saveThumbnail(project.getId(), bitmap);
                ProjectListManager.this.saveProject(project);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
