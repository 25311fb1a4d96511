/*
 * The shape of the projects list file and of each entry in it. Gson reads the file into
 * ProjectSummary using the SerializedName keys. Summary.toJson writes entries with the same keys,
 * so a saved list loads back into the same fields.
 */
package com.altarel.photo.filter.editor.template.project;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSummary implements Serializable {

    /**
     * Holds the array written under project_list by ProjectManager.saveSummaries.
     */
    @SerializedName("project_list")
    private ArrayList<Summary> projects;

    /**
     * One list entry. ProjectManager fills it from a project in updateSummary and changes
     * displayName on rename.
     */
    public static class Summary implements Serializable  {

        @SerializedName("displayName")
        private String displayName;

        @SerializedName("projectId")
        private String projectId;

        @SerializedName("image_url")
        private String imageUrl;

        @SerializedName("thumb_url")
        private String thumbUrl;

        /**
         * Milliseconds since the epoch, as set from System.currentTimeMillis when the project is
         * saved.
         */
        @SerializedName("lastModificationTime")
        private long lastModificationTime;

        /**
         * Copied from the project's template aspect.
         */
        @SerializedName("aspect")
        private float aspect;

        /**
         * 1 when the template or any of its design items is pro, otherwise 0, as computed by
         * ProjectManager.
         */
        @SerializedName("pro")
        private int pro;

        /**
         * Key names must stay equal to the SerializedName values above, or entries written here
         * will not load back through Gson. A failed put is printed, and the object is returned
         * with the keys added so far.
         */
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("projectId", getProjectId());
                object.put("thumb_url",getThumbUrl());
                object.put("image_url",getImageUrl());
                object.put("lastModificationTime",getLastModificationTime());
                object.put("displayName", getDisplayName());
                object.put("aspect",getAspect());
                object.put("pro",getPro());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        public float getAspect() {
            return this.aspect;
        }

        /**
         * Formats the modification time as ": " followed by the two-digit day, the abbreviated
         * month name in the default locale and the four-digit year, in the device's default time
         * zone.
         */
        public String getDateText() {
            Calendar instance = Calendar.getInstance();
            instance.setTimeInMillis(this.lastModificationTime);
            return String.format(": %1$td %1$tb %1$tY", new Object[]{instance});
        }

        public String getDisplayName() {
            return this.displayName;
        }

        public String getImageUrl() {
            return this.imageUrl;
        }

        public long getLastModificationTime() {
            return this.lastModificationTime;
        }

        public String getProjectId() {
            return this.projectId;
        }

        public String getThumbUrl() {
            return this.thumbUrl;
        }

        public int getPro() {
            return pro;
        }

        public void setAspect(float aspect) {
            this.aspect = aspect;
        }

        public void setDisplayName(String str) {
            this.displayName = str;
        }

        public void setImageUrl(String url) {
            this.imageUrl = url;
        }

        public void setLastModificationTime(long j) {
            this.lastModificationTime = j;
        }

        public void setPro(int pro) {
            this.pro = pro;
        }

        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        public void setThumbUrl(String str) {
            this.thumbUrl = str;
        }

    }

    public ArrayList<Summary> getProjects() {
        return this.projects;
    }
}
