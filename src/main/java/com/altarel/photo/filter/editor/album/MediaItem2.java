/*
 * Holds one media record and orders records newest first by dateAdded.
 */
package com.altarel.photo.filter.editor.album;

import java.util.Comparator;

public class MediaItem2 {
	
	/**
	 * Item type codes; they are not the 0/1/2 codes AlbumManager's getBuckets takes.
	 */
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	
    public String path;
    public long dateModified;
    public long dateAdded;
    public String bucketId;
    public String bucketDisplayName;
    public boolean checked = true;
    
    public int state;
    public int mediaType;

    public MediaItem2() {
    	
    	state = 1;
    }
    
    public static class DateComparator implements Comparator<MediaItem2> {

		@Override
		public int compare(MediaItem2 lhs, MediaItem2 rhs) {
			if (rhs.dateAdded == lhs.dateAdded) {
				return 0;
			}
			// Descending order: lhs 100 and rhs 200 give 1, so the item dated 200 sorts first.
			return rhs.dateAdded > lhs.dateAdded ? 1 : -1;
		}
    }
	
}
