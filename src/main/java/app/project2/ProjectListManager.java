/*
 * Keeps the list of saved project summaries, stores it as JSON in a projectlist file under the
 * project root directory, and manages per-project directories and thumbnails. The list is loaded
 * once in the constructor. deleteProject, rename and updateSummary change it and then rewrite the
 * file through persist, all under the instance lock. saveAsync runs thumbnail writing and
 * updateSummary on a single-thread executor, so saves complete in the order they were submitted.
 * getInstance hands out one shared instance.
 */
package app.project2;

import android.graphics.Bitmap;

import app.action.DataStore;
import app.action.FileUtils;
import app.callback.SaveCallback2;

import com.android.volley.UrlTypes;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.feed.adapter.ArrayAdapterFactory;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.template.project.ProjectSummary.Summary;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectListManager implements DataStore<ProjectSummary.Summary> {
  /**
   * Created on the first getInstance call; that null check takes no lock.
   */
  private static ProjectListManager instance;
  private String listFilePath;
  /**
   * Most recently saved first, because updateSummary moves or inserts the touched summary at index
   * 0.
   */
  private List<ProjectSummary.Summary> summaries;
  private ExecutorService executor;

  public static String generateProjectId() {
    String uuidStr;
    // Draws UUIDs until one has no existing directory under the root, so a new id never reuses a
    // project folder; a plain file with that name does not count as taken.
    while(true) {
      uuidStr = UUID.randomUUID().toString();

      File dir = new File(resolvePath(uuidStr));
      if (!dir.exists() || !dir.isDirectory()) {
        break;
      }
    }
    return uuidStr;
  }

  public static String resolvePath(String projectId) {
    return ProjectListManager.getRootDir() + File.separator + projectId;
  }

  public static String getRootDir() {
    return StoragePaths.getInstance().getTypeDir(UrlTypes.TYPE.proproject);
  }

  private void saveThumbnail(String projectId, Bitmap bitmap) {
    if (bitmap != null) {
      String tempThumbPath = this.getFilePath("thumbnail.tmp", projectId);
      // The bitmap is resized with the value 720000 (30 * 24 * 1000) and written to a temporary
      // file first.
      Bitmap resizedBitmap = BitmapHelper.resizeToPixels(bitmap, 30 * 24  * 1000);
      FileUtils.saveBitmap(resizedBitmap, tempThumbPath);
      resizedBitmap.recycle();

      String thumbPath = this.getFilePath("thumbnail", projectId);
      File thumbFile = new File(thumbPath);
      File tempThumbFile = new File(tempThumbPath);

      // The old thumbnail is deleted only once the temporary file exists, so a failed write leaves
      // the previous thumbnail in place; the rename then moves the new one into position.
      if(thumbFile.exists() && tempThumbFile.exists()) {
        thumbFile.delete();
      }
      if(tempThumbFile.exists()) {
        tempThumbFile.renameTo(thumbFile);
      }
    }
  }

  public ProjectListManager() {
    // The list file sits under the root beside the project directories, named projectlist.
    this.listFilePath = resolvePath("projectlist");
    this.summaries = this.loadSummaries();
    this.executor = ExecutorFactory.newSingleThreadExecutor();
  }

  public static ProjectListManager getInstance() {
    if (instance == null) {
      instance = new ProjectListManager();
    }
    return instance;
  }

  @Override public List<Summary> getItems() {
    return summaries;
  }

  @Override
  public String getFilePath(String fileName, String projectId) {
    return resolvePath(projectId) + File.separator + fileName;
  }

  @Override public synchronized boolean deleteProject(String projectId) {
    if (projectId == null) {
      return false;
    }
    // Null or unknown ids return false and change nothing; otherwise the summary is removed, the
    // project folder deleted and the list file rewritten.
    int projectIndex = this.indexOfProject(projectId);

    if(projectIndex == -1) {
      return false;
    } else {
      this.summaries.remove(projectIndex);
      FileUtils.deletePath(resolvePath(projectId));
      this.persist();
      return true;
    }
  }

  public synchronized int indexOfProject(String projectId) {
    // The first matching summary wins; -1 means no summary has this id.
    for (int i = 0; i < this.summaries.size(); i++) {
      if(this.summaries.get(i).getProjectId().equals(projectId)) {
        return i;
      }
    }
    return -1;
  }

  public List<Summary> loadSummaries() {
    File listFile = new File(listFilePath);
    List<Summary> summaryList = null;

    if (listFile.exists()) {
      try {
        // Gson skips fields with the static (8) or protected (4) flags of
        // java.lang.reflect.Modifier; the file is read as a ProjectSummary and its project list is
        // kept.
        summaryList = new GsonBuilder().excludeFieldsWithModifiers(8, 4).registerTypeAdapterFactory(new ArrayAdapterFactory()).create().fromJson(new FileReader(listFile), ProjectSummary.class).getProjects();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }


    // A missing, unreadable or unparsable file gives an empty, modifiable list rather than null.
    return summaryList == null ? new ArrayList<Summary>() : summaryList;
  }

  @Override public synchronized void rename(Summary value, String key) {
    value.setDisplayName(key);
    persist();
  }

  public synchronized void updateSummary(Project project) {
    if (project != null) {
      // The project itself is saved before its summary is touched.
      project.save();
      int projectIndex = this.indexOfProject(project.getProjectId());
      ProjectSummary.Summary summary;
      if (projectIndex != -1) {
        summary = this.summaries.get(projectIndex);
        this.summaries.remove(projectIndex);
        this.summaries.add(0, summary);
      } else {
        summary = new ProjectSummary.Summary();
        this.summaries.add(0, summary);
      }

      // The fields are refreshed for new and existing summaries alike; thumbUrl and imageUrl both
      // get the project's image path.
      summary.setProjectId(project.getProjectId());
      summary.setAspect(project.getAspectRatio());
      summary.setThumbUrl(project.getImagePath());
      summary.setLastModificationTime(System.currentTimeMillis());
      summary.setDisplayName(project.getName());
      summary.setImageUrl(project.getImagePath());
      this.persist();
    }
  }

  public synchronized void persist() {
    JSONArray jsonArray = new JSONArray();
    for (int i = 0; i < summaries.size(); i++) {
      try {
        // A summary whose toJson throws is skipped with a printed stack trace, leaving a null at
        // its index while the rest are still written.
        jsonArray.put(i, this.summaries.get(i).toJson());
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    try {
      JSONObject jsonObject = new JSONObject();
      // The file holds one object with a single project_list array.
      jsonObject.put("project_list", jsonArray);
      FileUtils.writeJson(jsonObject, listFilePath);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }

  public void save(Project project, Bitmap bitmap) {
    this.saveAsync(project, bitmap, null);
  }

  public void saveAsync(final Project project, final Bitmap bitmap, final SaveCallback2 saveCallback2) {
    // Runs on the single-thread executor, so saves never overlap and finish in submission order;
    // the callback runs on that executor thread after updateSummary returns.
    this.executor.submit(new Runnable() {
      public void run() {
        ProjectListManager.this.saveThumbnail(project.getProjectId(), bitmap);
        // The project and its summary are saved with or without a bitmap; a null bitmap keeps the
        // old thumbnail.
        ProjectListManager.this.updateSummary(project);

        if (saveCallback2 != null) {
          saveCallback2.onComplete();
        }

      }
    });
  }
  
}
