/*
 * Loads images for the app. It lists JPEG and PNG files from the media store as file URIs, and
 * decodes a bitmap from an http(s), content or file URI, scaled to fit a given box.
 * loadScaledBitmap calls decodeBitmap twice: first for the bounds only, then with a sample size,
 * and finally resizes to the exact fit. The singleton also keeps one shared Uri, and the class
 * carries a RecyclerView holder for an ImageView.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.altarel.photo.filter.editor.application.BaseApplication;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MediaImageLoader {
	private static MediaImageLoader instance;
	
	/**
	 * Shared across callers through the singleton; it is only stored and returned here.
	 */
	private Uri uri;
	
	private MediaImageLoader() {
		
	}
	
	public static MediaImageLoader getInstance() {
		
		if (instance == null) {
			instance = new MediaImageLoader();
		}
		return instance;
	}
	
	@SuppressWarnings("resource")
	protected Bitmap decodeBitmap(Uri uri, BitmapFactory.Options options) {
		try {
			InputStream is;
			// A URI without a scheme throws here, and the catch below turns that into null.
			if (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https")) {
				URL url = new URL(uri.toString());
				is = url.openStream();
			} else {
				is = BaseApplication.getInstance().getContentResolver().openInputStream(uri);
			}
			try {
				// With inJustDecodeBounds set, this returns null but fills outWidth and outHeight
				// in options.
				return BitmapFactory.decodeStream(is, null, options);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Lists JPEG and PNG images of external storage, newest first.
	 */
	public List<Uri> listImageUris(Context context) {
		List<Uri> uris = new ArrayList<Uri>();
		String[] filterMimetype = {"image/jpeg", "image/png"};
		Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		String selection = MediaStore.Images.Media.MIME_TYPE + "=? OR " + MediaStore.Images.Media.MIME_TYPE + "=?";
		String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
		Cursor cursor = context.getContentResolver().query(mediaUri, projection, selection, filterMimetype, sortOrder);
		if (cursor != null) {
			int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			if (cursor.moveToFirst()) {
				do {
					// Turns the stored file path into a file URI, so decodeBitmap later opens it
					// through the content resolver.
					Uri tmp = Uri.parse("file:" + cursor.getString(column));
					uris.add(tmp);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		
		return uris;
	}
	
	public Bitmap loadScaledBitmap(Uri uri, int maxWidth, int maxHeight) {
		int scale = 1;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decodeBitmap(uri, options);
		// Finds the first divisor that fits the box, then steps back one so the sampled image
		// stays at least box-sized. For example, 4000x3000 into 1000x1000 stops at 4, giving 3. If
		// the bounds decode failed, the loop never runs and scale is clamped to 1.
		while (options.outWidth / scale > maxWidth || options.outHeight / scale > maxHeight) {
			scale++;
		}
		scale--;		
		if (scale < 1) {
			scale = 1;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inTempStorage = new byte[32 * 1024];
		Bitmap bitmap = decodeBitmap(uri, options);
		if (bitmap == null) {
			return null;
		}
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Fits the image inside the box, keeping its aspect ratio and scaling up if it is smaller.
		// For example, 1333x1000 into 1000x1000 gives factors 1.333 and 1.0, so the result is
		// 1000x750.
		float widthFactor = (float) width / maxWidth;
		float heightFactor = (float) height / maxHeight;
		if (widthFactor > heightFactor) {
			height = (int) (height / widthFactor);
			width = maxWidth;
		} else {
			width = (int) (width / heightFactor);
			height = maxHeight;
		}
		// Rounds odd dimensions down to even ones.
		if (width % 2 == 1) {
			width--;
		}
		if (height % 2 == 1) {
			height--;
		}
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		// createScaledBitmap can return the same bitmap when the size is unchanged, so the source
		// is recycled only when a new one was made.
		if (scaledBitmap != bitmap) {
			bitmap.recycle();
			System.gc();
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public static class ImageViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView;

		public ImageViewHolder(View view) {
			super(view);
			// The item view itself must be the ImageView, or this cast throws.
			imageView = (ImageView) view;
		}
	}

}
