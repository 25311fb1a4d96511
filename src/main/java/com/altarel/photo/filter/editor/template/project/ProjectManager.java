/*
 * Keeps the list of saved editor projects in memory and in a JSON file named projectlist inside
 * the projects directory. The constructor loads the list from disk. Each change (save, rename,
 * delete) edits the shared in-memory list and then rewrites the whole file through saveSummaries.
 * Saving runs on a single-thread executor: it writes the thumbnail into the project's directory,
 * then refreshes that project's summary and moves it to the front of the list. Most list-changing
 * methods are synchronized on this instance.
 */
package com.altarel.photo.filter.editor.template.project;

import android.graphics.Bitmap;

import app.callback.SaveCallback2;

import com.android.volley.UrlTypes;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.template.models.DesignItem;
import com.altarel.photo.filter.editor.template.models.Template;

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

import app.action.DataStore;
import app.action.FileUtils;

public class ProjectManager implements DataStore<ProjectSummary.Summary> {

    /**
     * Lazily created by getInstance.
     */
    private static ProjectManager instance;

    /**
     * Most recently saved projects come first, since updateSummary inserts or moves entries to
     * index 0.
     */
    private List<ProjectSummary.Summary> summaries;
    /**
     * The list file sits in the same directory as the project folders, as projects directory +
     * separator + projectlist.
     */
    private String projectListPath;
    /**
     * A single thread, so queued saves run one at a time in submission order.
     */
    private ExecutorService executor;

    /**
     * The path has to be set before loadSummaries runs, because that method reads from
     * projectListPath.
     */
    public ProjectManager() {
        projectListPath = getProjectPath("projectlist");
        summaries = loadSummaries();
        executor = ExecutorFactory.newSingleThreadExecutor();
    }


    public static String generateProjectId() {
        File file;
        String projectId;
        // retry while a project directory with this id already exists
        do {
            projectId = UUID.randomUUID().toString();
            file = new File(ProjectManager.getProjectPath(projectId));
            // A path that does not exist ends the search at once, and its UUID is returned.
            if (!file.exists()) {
                break;
            }
        } while (file.isDirectory());
        return projectId;
    }

    /**
     * Counts the template's own pro flag as 1 and adds 1 for each design item whose getPro() is 1.
     * For example, a non-pro template with two pro items gives 2, which returns true. Only a
     * result of 0 returns false.
     */
    private boolean hasProItems(TemplateProject project) {
        Template template = project.getTemplate();
        int pro = template.isPro() ? 1 : 0;
        for (DesignItem designItem : template.getImageData().getDesignItems()) {
            if (designItem.getPro() == 1) {
                pro++;
            }
        }
        if (pro > 0) {
            return true;
        }
        return false;
    }

    public static String getProjectPath(String projectId) {
        return getProjectsDirectory() + File.separator + projectId;
    }

    public static String getProjectsDirectory() {
        return StoragePaths.getInstance().getTypeDir(UrlTypes.TYPE.project);
    }

    /**
     * A null bitmap leaves any existing thumbnail untouched.
     */
    private void saveThumbnail(String projectId, Bitmap bitmap) {
        if (bitmap != null) {
            // written to a temporary file first, then swapped in for the old thumbnail
            String tmpThumbName = getFilePath("thumbnail.tmp", projectId);
            Bitmap resizeToPixels = BitmapHelper.resizeToPixels(bitmap, 720000);
            FileUtils.saveBitmap(resizeToPixels, tmpThumbName);
            resizeToPixels.recycle();
            String thumbName = getFilePath("thumbnail", projectId);
            File file = new File(thumbName);
            File file2 = new File(tmpThumbName);
            // The old thumbnail is deleted only after the temp file exists, so a failed bitmap
            // write keeps the previous thumbnail.
            if (file.exists() && file2.exists()) {
                file.delete();
            }
            if (file2.exists()) {
                file2.renameTo(file);
            }
        }
    }

    /**
     * The first call builds the manager, which reads the project list file from disk.
     */
    public static ProjectManager getInstance() {
        if (instance == null) {
            instance = new ProjectManager();
        }
        return instance;
    }

    @Override
    public List<ProjectSummary.Summary> getItems() {
        return this.summaries;
    }

    @Override
    public String getFilePath(String fileName, String projectId) {
        return getProjectPath(projectId) + File.separator + fileName;
    }

    @Override
    public synchronized boolean deleteProject(String projectId) {
        if (projectId == null) {
            return false;
        }
        int indexOfProject = indexOfProject(projectId);
        if (indexOfProject == -1) {
            return false;
        }
        this.summaries.remove(indexOfProject);
        FileUtils.deleteFile(getProjectPath(projectId));
        saveSummaries();
        return true;
    }

    /**
     * Compares ids exactly and case-sensitively, returning the first match or -1.
     */
    public synchronized int indexOfProject(String projectId) {
        for (int i = 0; i < this.summaries.size(); i++) {
            if (this.summaries.get(i).getProjectId().equals(projectId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Parses the list file with Gson into ProjectSummary, skipping static and protected fields. A
     * missing file, a parse error or a null project list each yield an empty ArrayList, so
     * summaries is never null.
     */
    public List<ProjectSummary.Summary> loadSummaries() {
        List<ProjectSummary.Summary> summaryList = null;
        FileReader fileReader;
        File summaryMetadata = new File(this.projectListPath);
        if (summaryMetadata.exists()) {
            try {
                fileReader = new FileReader(summaryMetadata);
                summaryList = (new GsonBuilder()).excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create().fromJson
                        (fileReader, ProjectSummary.class).getProjects();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (summaryList == null) {
            summaryList = new ArrayList<>();
        }
        return summaryList;
    }

    @Override
    public synchronized void rename(ProjectSummary.Summary summary, String newName) {
        summary.setDisplayName(newName);
        saveSummaries();
    }

    /**
     * Unlike indexOfProject, this matches ids ignoring case and renames every matching summary.
     */
    public synchronized void renameTemplate(TemplateProject project, String newName) {
        project.setName(newName);
        for (ProjectSummary.Summary summary : this.summaries) {
            if (summary.getProjectId().equalsIgnoreCase(project.getProjectId())) {
                summary.setDisplayName(newName);
            }
        }
        saveSummaries();
    }

    /**
     * Does nothing for a null project or one whose isLoaded() is true. A known project keeps its
     * summary object and moves it to the front only when updateSummary is true. An unknown one
     * gets a new summary at the front. Either way, all fields are then refreshed from the project,
     * the timestamp is set to now, and the file is rewritten.
     */
    public synchronized void updateSummary(TemplateProject projectDirectory, boolean updateSummary) {
        if (projectDirectory != null && !projectDirectory.isLoaded()) {
            projectDirectory.saveMetadata();
            int indexOfProject = indexOfProject(projectDirectory.getProjectId());
            ProjectSummary.Summary summary;
            if (indexOfProject != -1) {
                summary = this.summaries.get(indexOfProject);
                if (updateSummary) {
                    this.summaries.remove(indexOfProject);
                    this.summaries.add(0, summary);
                }
            } else {
                summary = new ProjectSummary.Summary();
                this.summaries.add(0, summary);
            }
            summary.setProjectId(projectDirectory.getProjectId());
            summary.setAspect(projectDirectory.getTemplate().getAspect());
            summary.setThumbUrl(projectDirectory.getTemplate().getThumbUrl());
            summary.setLastModificationTime(System.currentTimeMillis());
            summary.setDisplayName(projectDirectory.getName());
            // Stores pro as 1 or 0, following hasProItems.
            if (hasProItems(projectDirectory)) {
                summary.setPro(1);
            } else {
                summary.setPro(0);
            }
            saveSummaries();
        }
    }

    /**
     * Writes summaries in list order under the key project_list, the same key ProjectSummary
     * reads, so loadSummaries reloads this output. Write failures are only printed, leaving the
     * in-memory list ahead of the file.
     */
    public synchronized void saveSummaries() {
        JSONArray jSONArray = new JSONArray();
        for (int i = 0; i < this.summaries.size(); i++) {
            try {
                jSONArray.put(i, this.summaries.get(i).toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("project_list", jSONArray);
            FileUtils.writeJson(jSONObject, this.projectListPath);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Returns at once; the save runs later on the executor and nobody is told when it ends.
     */
    public void saveProject(TemplateProject projectDirectory, Bitmap thumbnail) {
        saveProjectAsync(projectDirectory, thumbnail, null);
    }

    /**
     * The thumbnail is written before the summary is updated. The callback, if any, runs on the
     * executor thread after both steps finish.
     */
    public void saveProjectAsync(final TemplateProject projectDirectory, final Bitmap
            thumbnail, final SaveCallback2 callback) {
        this.executor.submit(new Runnable() {
            @Override
            public void run() {
                saveThumbnail(projectDirectory.getProjectId(), thumbnail);
                updateSummary(projectDirectory, true);
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
