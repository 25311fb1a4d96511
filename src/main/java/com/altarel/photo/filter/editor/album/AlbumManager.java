package com.altarel.photo.filter.editor.album;

import com.altarel.photo.filter.editor.R;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;


import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads MediaStore images and videos and caches them grouped by bucket, in three views: images,
 * videos and both combined. The id "All" is a synthetic bucket holding every item of a view.
 */
public class AlbumManager {

	private static final String[] imageProjection =
		{ MediaStore.Images.Media._ID,
		MediaStore.Images.Media.DATA,
		MediaStore.Images.Media.DATE_ADDED,
		MediaStore.Images.Media.DISPLAY_NAME,
		MediaStore.Images.Media.BUCKET_ID,
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME
	};
	
	private static final String[] videoProjection =
		{ MediaStore.Video.Media._ID,
		MediaStore.Video.Media.DATA,
		MediaStore.Video.Media.DATE_MODIFIED,
		MediaStore.Video.Media.DISPLAY_NAME,
		MediaStore.Video.Media.BUCKET_ID,
		MediaStore.Video.Media.BUCKET_DISPLAY_NAME
	};
	
	/**
	 * caches all media items (images and videos)
	 */
	private List<MediaItem2> allMedia = new ArrayList<MediaItem2>();
	
	/**
	 * caches all images
	 */
	private List<MediaItem2> imageMedia = new ArrayList<MediaItem2>();
	
	/**
	 * caches all video items
	 */
	private List<MediaItem2> videoMedia = new ArrayList<MediaItem2>();
	
	/**
	 * caches all item buckets
	 */
	private List<AlbumBucketInfo> allBuckets = new ArrayList<AlbumBucketInfo>();
	
	/**
	 * caches all image buckets
	 */
	private List<AlbumBucketInfo> imageBuckets = new ArrayList<AlbumBucketInfo>();
	
	/**
	 * caches all video buckets
	 */
	private List<AlbumBucketInfo> videoBuckets = new ArrayList<AlbumBucketInfo>();
	
	/**
	 * cache all items in each bucket
	 */
	private Map<String, List<MediaItem2>> allBucketItems = new Hashtable<String, List<MediaItem2>>();
	
	/**
	 * cache all images in each bucket
	 */
	private Map<String, List<MediaItem2>> imageBucketItems = new Hashtable<String, List<MediaItem2>>();
	
	/**
	 * cache all videos in each bucket
	 */
	private Map<String, List<MediaItem2>> videoBucketItems = new Hashtable<String, List<MediaItem2>>();
	
	/**
	 * Shared by image and video grouping. When a bucket id holds both, the video pass writes its
	 * name last.
	 */
	private Map<String, String> bucketNames = new Hashtable<String, String>();
	
	private Map<String, Long> bucketDates = new Hashtable<String, Long>();
	
	/**
	 * Set by loadMedia before any grouping, because createAllBucket reads it. It is null until the
	 * first loadMedia.
	 */
	private String allBucketName;
	private static AlbumManager instance;
	
	public static class AlbumBucketInfo implements Serializable {
		private String bucketId;
		private String displayName;
		
		public AlbumBucketInfo(String bucketId, String displayName) {
			this.bucketId = bucketId;
			this.displayName = displayName;
		}
		
		public String getDisplayName() {
			return displayName;
		}
		
		public String getBucketId() {
			return bucketId;
		}
		
		/**
		 * Orders by display name with String.compareTo, which is case-sensitive, so "Zoo" sorts
		 * before "apple". Queries replace null names with "unknown", so displayName is not null
		 * here.
		 */
		public static class BucketNameComparator implements Comparator<AlbumBucketInfo> {
			@Override
			public int compare(AlbumBucketInfo arg0, AlbumBucketInfo arg1) {
				return arg0.displayName.compareTo(arg1.displayName);
			}
		}
	}
	
	/**
	 * Items keep their input order within a bucket. Null items and items without a bucket id are
	 * dropped. A bucket's name is recorded only for its first item in this map.
	 */
	private void groupIntoBuckets(List<MediaItem2> mediaList, Map<String, List<MediaItem2>> bucketItemsMap, Map<String, String> namesMap) {
		for (MediaItem2 item : mediaList) {
			if (item == null || item.bucketId == null)
				continue;
			
			List<MediaItem2> bucketEntries = null;
			if (bucketItemsMap.containsKey(item.bucketId)) {
				bucketEntries = bucketItemsMap.get(item.bucketId);
			} else {
				bucketEntries = new ArrayList<MediaItem2>();
				bucketItemsMap.put(item.bucketId, bucketEntries);
				namesMap.put(item.bucketId, item.bucketDisplayName);
			}
			bucketEntries.add(item);
		}
	}
	
	/**
	 * Appends to imageBuckets, so clearAll must run first or buckets repeat. The name sort happens
	 * before buildAlbums inserts "All" at index 0, so "All" stays first.
	 */
	private void loadImageBuckets(Context context, String whereClause, String[] whereParams) {
		imageMedia = queryImages(context, whereClause, whereParams);
		groupIntoBuckets(imageMedia, imageBucketItems, bucketNames);
		
		for (String bucketId : imageBucketItems.keySet()) {
			imageBuckets.add(new AlbumBucketInfo(bucketId, bucketNames.get(bucketId)));
		}
		Collections.sort(imageBuckets, new AlbumBucketInfo.BucketNameComparator());
	}
	
	private void loadVideoBuckets(Context context, String whereClause, String[] whereParams) {
		videoMedia = queryVideos(context, whereClause, whereParams);
		groupIntoBuckets(videoMedia, videoBucketItems, bucketNames);
		
		for (String bucketId : videoBucketItems.keySet()) {
			videoBuckets.add(new AlbumBucketInfo(bucketId, bucketNames.get(bucketId)));
		}
		Collections.sort(videoBuckets, new AlbumBucketInfo.BucketNameComparator());
	}
	
	/**
	 * Must run after the loaders. The "All" entries are added last so that "All" is not part of
	 * the key union and does not show up as a regular bucket.
	 */
	private void buildAlbums() {
		MediaItem2.DateComparator dateComparator = new MediaItem2.DateComparator();
	
		// create combined buckets
		Set<String> keys = new HashSet<String>();
		keys.addAll(imageBucketItems.keySet());
		keys.addAll(videoBucketItems.keySet());
		// HashSet order is arbitrary, which is why the list is sorted by name afterwards.
		for (String bucketId : keys)
			allBuckets.add(new AlbumBucketInfo(bucketId, bucketNames.get(bucketId)));
		
		Collections.sort(allBuckets, new AlbumBucketInfo.BucketNameComparator());
		
		// create All bucket items from imageMedia and videoMedia
		allMedia.clear();
		allMedia.addAll(imageMedia);
		allMedia.addAll(videoMedia);
		// Images and videos merged newest first. Video dates come from DATE_MODIFIED, while image
		// dates come from DATE_ADDED.
		Collections.sort(allMedia, dateComparator);
		
		allBucketItems.clear();
		for (String bucketId : keys) {
			List<MediaItem2> itemList = new ArrayList<MediaItem2>();
			
			if (imageBucketItems.containsKey(bucketId))
				itemList.addAll(imageBucketItems.get(bucketId));
			if (videoBucketItems.containsKey(bucketId))
				itemList.addAll(videoBucketItems.get(bucketId));
			
			Collections.sort(itemList, dateComparator);
			allBucketItems.put(bucketId, itemList);
		}
		
		// Even when only one media type was loaded, both views get an "All" bucket. The unloaded
		// view's list is empty.
		imageBucketItems.put("All", imageMedia);
		imageBuckets.add(0, createAllBucket());
		
		videoBucketItems.put("All", videoMedia);
		videoBuckets.add(0, createAllBucket());
		
		allBucketItems.put("All", allMedia);
		allBuckets.add(0, createAllBucket());
		
	}
	
	/**
	 * Rows come newest first by DATE_ADDED. A null cursor gives an empty list. Rows with an empty
	 * path are skipped, and a null bucket name becomes "unknown".
	 */
	public static ArrayList <MediaItem2> queryImages(Context context, String whereClause, String[] whereParams) {
	    ArrayList <MediaItem2> mediaList = new ArrayList <MediaItem2> ();
	    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    ContentResolver contentResolver = context.getContentResolver();
	    Cursor cursor = contentResolver.query(uri, imageProjection, whereClause, whereParams, MediaStore.Images.Media.DATE_ADDED + " DESC");
	    if (cursor == null) {
	        return mediaList;
	    }
	    if (cursor.moveToFirst()) {
	        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
	        int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	        int dateIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
	        int displayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
	        int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
	        int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

	        do {
	            MediaItem2 media = new MediaItem2();
	            cursor.getLong(idIndex);
	            media.path = cursor.getString(dataIndex);
	            // In a do-while, continue still runs cursor.moveToNext(), so the row is skipped
	            // rather than read again.
	            if (TextUtils.isEmpty(media.path)) 
	                continue;
	            media.dateAdded = cursor.getLong(dateIndex);
	            cursor.getString(displayNameIndex);
	            media.bucketDisplayName = cursor.getString(bucketNameIndex);
	            if (media.bucketDisplayName == null) 
	                media.bucketDisplayName = "unknown";
	            media.bucketId = cursor.getString(bucketIdIndex);
	            media.mediaType = MediaItem2.MEDIA_TYPE_IMAGE;
	            mediaList.add(media);
	        } while (cursor.moveToNext());
	    }
	    cursor.close();
	    return mediaList;
	}
	
	/**
	 * Same rules as queryImages, but rows are ordered by DATE_MODIFIED.
	 */
	public static ArrayList <MediaItem2> queryVideos(Context context, String whereClause, String[] whereParams) {
		
		ArrayList <MediaItem2> mediaList = new ArrayList <MediaItem2> ();
		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(uri, videoProjection, whereClause, whereParams, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (cursor == null) 
        	return mediaList;

        if (cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int dateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            int displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

            do {
                MediaItem2 media = new MediaItem2();
                media.path = cursor.getString(dataIndex);
                if (TextUtils.isEmpty(media.path)) continue;
                cursor.getLong(idIndex);
                // videos are sorted together with images by this date
                media.dateAdded = cursor.getLong(dateIndex);
                cursor.getString(displayNameIndex);
                media.bucketDisplayName = cursor.getString(bucketNameIndex);
                if (media.bucketDisplayName == null) 
                	media.bucketDisplayName = "unknown";
                media.bucketId = cursor.getString(bucketIdIndex);
                media.dateModified = 0L;
                media.mediaType = MediaItem2.MEDIA_TYPE_VIDEO;
                mediaList.add(media);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return mediaList;
	}
	
	public static AlbumManager getInstance() {
		
		if (instance == null)
			instance = new AlbumManager();
		
		return instance;
	}
	
	/**
	 * Uses the name from the latest loadMedia. It is null before the first call.
	 */
	public AlbumBucketInfo createAllBucket() {
		return new AlbumBucketInfo("All", allBucketName);
	}
	
	/**
	 * Lists are emptied in place, so any bucket list returned earlier by getBuckets is emptied as
	 * well.
	 */
	public void clearAll() {
		imageBuckets.clear();
		videoBuckets.clear();
		allBuckets.clear();
		videoMedia.clear();
		imageMedia.clear();
		allMedia.clear();
		imageBucketItems.clear();
		videoBucketItems.clear();
		allBucketItems.clear();
		bucketNames.clear();
	}
	
	/**
	 * Selector values are 0 for combined, 1 for images and 2 for videos. These differ from
	 * MediaItem2.MEDIA_TYPE_*. The internal list is returned as is. An unknown value gives a new
	 * empty list.
	 */
	public List<AlbumBucketInfo> getBuckets(int mediaType) {
		List<AlbumBucketInfo> buckets = null;
		
		switch (mediaType) {
		
			case 2: // videos
				buckets = videoBuckets;
				break;
				
			case 1: // images
				buckets = imageBuckets;
				break;
				
			case 0: // images and videos
				buckets = allBuckets;
				break;
				
			default:
				buckets = new ArrayList<AlbumBucketInfo>();
				break;
		}
		
		return buckets;
	}
	
	/**
	 * Never returns null: an unknown bucket id or media type gives a new empty list. Passing the
	 * "All" id returns every item of that view.
	 */
	public List<MediaItem2> getMediaItems(AlbumBucketInfo bucketInfo, int mediaType) {
		
		List<MediaItem2> itemsList = null;
		
		switch (mediaType) {
		
			case 2: // videos
				if (videoBucketItems.containsKey(bucketInfo.bucketId)) {
					itemsList = videoBucketItems.get(bucketInfo.bucketId);
				}
				break;
				
			case 1: // images
				if (imageBucketItems.containsKey(bucketInfo.bucketId)) {
					itemsList = imageBucketItems.get(bucketInfo.bucketId);
				}
				break;
				
			case 0: // images and videos
				if (allBucketItems.containsKey(bucketInfo.bucketId))
					itemsList = allBucketItems.get(bucketInfo.bucketId);
				
				break;
		}
		
		if (itemsList == null)
			itemsList = new ArrayList<MediaItem2>();
		
		return itemsList;
	}
	/**
	 * Clears everything, then queries MediaStore synchronously on the calling thread. filterType 1
	 * excludes GIFs and 2 keeps only GIFs; any other value applies no filter. The filter applies
	 * to images only, and videos are always queried unfiltered. A mediaType outside 0..2 loads
	 * nothing but still builds the "All" buckets.
	 */
	public void loadMedia(Context context, int mediaType, int filterType) {
		
		clearAll();
		// setup filter
		String whereClause = null;
		String whereParams[] = null;
		
		switch (filterType) {

		default:
			break;
			
		case 1: // hide gifs

			String singleGifMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");
			whereClause = MediaStore.MediaColumns.MIME_TYPE + " != ?";
			whereParams = new String[] { singleGifMimeType };
			break;

		case 2: // show gifs only
			String gifMimeType = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");
			whereClause = MediaStore.MediaColumns.MIME_TYPE + " = ?";
			whereParams = new String[] { gifMimeType };
			break;
		}
		
		// Must be set before buildAlbums, which calls createAllBucket.
		allBucketName = context.getResources().getString(R.string.all_media);
		bucketNames.put("All", allBucketName);
		
		// load all media buckets
		if (mediaType == 0) {
			loadImageBuckets(context, whereClause, whereParams);
			loadVideoBuckets(context, null, null);
		} else if (mediaType == 1) {
			loadImageBuckets(context, whereClause, whereParams);
		} else if (mediaType == 2) {
			loadVideoBuckets(context, null, null);
		}
		
		buildAlbums();
	}
}
