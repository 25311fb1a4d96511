/*
 * Resolves and creates the app's folders for images, videos, temporary and audio files in external
 * storage. getInstance fills the static directory paths on its first call, so it must run before
 * the getters return anything useful. File names and keys are URL-encoded before use, so any key
 * maps to a single file name inside its folder.
 */
package com.altarel.photo.filter.editor.managers;

import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.android.volley.UrlTypes;
import com.altarel.photo.filter.editor.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;

public class StoragePaths {
	private static StoragePaths instance;

	private static String tmpDir;
	private static String imagesDir;
	private static String videosDir;
	private static String audioDir;

	private static String fileSuffix = "";
	private static String imagesFolder = "/.images";
	private static String videosFolder = "/.videos";
	private static String tmpFolder = "/.tmp";
	private static String audioFolder = "/.audio";

	private StoragePaths() {
	}

	public static StoragePaths getInstance () {
		if(instance == null) {
			instance = new StoragePaths();
			// Index 0 is the primary external files directory; if it is null, the images and
			// videos directories stay null and isReady reports false.
			File storagePath = ContextCompat.getExternalFilesDirs(BaseApplication.getInstance(), null)[0];

			if(storagePath != null) {
				imagesDir =  storagePath.getAbsolutePath() + imagesFolder;
				videosDir =  storagePath.getAbsolutePath() + videosFolder +"/";

			}
			// Temporary and audio files prefer the second directory when it is available
			File tmpStoragePath = ContextCompat.getExternalCacheDirs(BaseApplication.getInstance())[0];

			// The primary cache directory is used for tmp and audio when present; otherwise they
			// fall back to the files directory, and both stay null if neither directory exists.
			if(tmpStoragePath != null) {
				storagePath = tmpStoragePath;
			}
			if(storagePath != null) {
				tmpDir =  storagePath.getAbsolutePath() + tmpFolder +"/";
				audioDir =  storagePath.getAbsolutePath() + audioFolder +"/";
			}
		}
		return instance;
	}

	/**
	 * Static, so it may be called before getInstance, and in that case it returns false.
	 */
	public static boolean isReady() {
		return imagesDir != null;
	}

	public File getAudioFile(String fileName) {
		// Encoding keeps separators out of the name, e.g. "a/b c" becomes "a%2Fb+c".
		fileName = URLEncoder.encode(fileName);

		File path = new File(audioDir);

		if (!path.exists()) {
			path.mkdirs();
		}

		return new File(path, fileName + fileSuffix);
	}

	public File getVideoFile(String fileName) {
		fileName = URLEncoder.encode(fileName);

		File path = new File(videosDir);

		if (!path.exists()) {
			path.mkdirs();
		}

		return new File(path, fileName);
	}

	public String getTmpDir () {
		return tmpDir;
	}

	public String getImagesDir () {
		return imagesDir;
	}

	/**
	 * Files are grouped under the images directory in one subfolder per type, named by the type's
	 * toString; the folder is created if missing.
	 */
	public File getFileForType(UrlTypes.TYPE type, String key) {
		key = URLEncoder.encode(key);

		String dir = getInstance().getImagesDir()+"/"+type.toString();

		File path = new File(dir);

		if (!path.exists()) {
			path.mkdirs();
		}

		File outputFile = new File(path, key);

		return outputFile;
	}

	public String getTypeDir(UrlTypes.TYPE type) {
		String dir = getInstance().getImagesDir()+"/"+type.toString();

		File path = new File(dir);

		if (!path.exists()) {
			path.mkdirs();
		}

		return dir;
	}

	/**
	 * Returns the full path only when the encoded file already exists in the videos folder, else
	 * null, which is also returned when that folder path was never set.
	 */
	public String findVideoPath (String fileName) {
		fileName = URLEncoder.encode(fileName);

		if(!TextUtils.isEmpty(videosDir)) {
			File videosPath = new File(videosDir, fileName);
			if (videosPath.exists()) {

				return videosDir + fileName;
			}
		}


		return null;
	}
}
