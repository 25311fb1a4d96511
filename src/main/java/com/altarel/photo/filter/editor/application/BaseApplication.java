/*
 * Acts as an abstract Application base that leaves app-specific services, URLs, keys and UI hooks
 * to subclasses while supplying shared behavior itself. On start it loads the session count,
 * registers itself as the Volley and OpenGL filter configuration, records the version name and, on
 * API 21 and 22, patches vector drawable inflation. It keeps bitmaps and EXIF data in memory for
 * other screens to get and set, and lazily builds a Volley queue whose HTTPS connections get a
 * wrapped hostname verifier. It also checks connectivity and clears the Volley and Glide caches on
 * request.
 */
package com.altarel.photo.filter.editor.application;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.appcompat.widget.AppCompatDrawableManager;

import app.callback.IndexChangeCallback;

import com.akexorcist.localizationactivity.ui.LocalizationApplication;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyConfig;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.PrefsHelper;

import app.lantania.export.ExportConfig;
import com.altarel.photo.filter.editor.R;

import com.bumptech.glide.Glide;

import network.AuthHeaders;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import jp.co.cyberagent.android.gpuimage.models.CustomExifInterface;
import jp.co.cyberagent.android.gpuimage.util.IFilterConfig;

import security.SafeHostnameVerifier;

import com.bumptech.glide.request.target.ViewTarget;

public abstract class BaseApplication extends LocalizationApplication implements VolleyConfig.IVolleyConfig, IFilterConfig.IOpenGlConfig {

	/**
	 * Read from the "PREEF_SESSION" preference in onCreate, defaulting to 0.
	 */
	public static int sessionCount;
	public static boolean enabled = true;
	protected static BaseApplication instance;
	
	private RequestQueue requestQueue;
	
	private Bitmap tempBitmap;
	private Bitmap currentBitmap;
	private Bitmap previewBitmap;
	
	private ConnectivityManager connectivityManager;
	private CustomExifInterface exifInterface;
	
	public BaseApplication() {
		new ArrayList<>();
	}
	
	public abstract void initServices();
	public abstract String getFileProviderAuthority();
	public abstract void reportError(Exception e);
	public abstract String getStringResource(String name);
	public abstract String getAppVersionName();
	public abstract String getUserAgent();
	public abstract String getBaseUrl();
	public abstract String getApiKey();
	public abstract void initDependencies();

	public abstract void showMessage(PhotoEditorBaseActivity activity, String message, String title);
	public abstract void setActivityListener(PhotoEditorBaseActivity activity);
	public abstract void showDialog(Activity activity, IndexChangeCallback dialog);
	public abstract Class<?> getMainActivityClass();
	
	public String getUserToken() {
		
		return null;
	}
	
	/**
	 * Acts only on API 21 and 22. Through reflection it builds AppCompatDrawableManager's private
	 * vector inflate delegate and registers it under the "vector" tag; each reflective failure is
	 * printed and ignored so startup goes on.
	 */
	private void configureVectorDrawables() {
		
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1)
			return;
		
		try {
			AppCompatDrawableManager instance = AppCompatDrawableManager.get();

			Class<?> inflateDelegateClass = Class.forName("android.support.v7.widget.AppCompatDrawableManager$InflateDelegate");
			Class<?> vdcInflateDelegateClass = Class.forName("android.support.v7.widget.AppCompatDrawableManager$VdcInflateDelegate");
			Constructor<?> vdcInflateDelegateCtor = vdcInflateDelegateClass.getDeclaredConstructor();
			vdcInflateDelegateCtor.setAccessible(true);
			Object vdcInflateDelegate = vdcInflateDelegateCtor.newInstance();

			Method addDelegateMethod = AppCompatDrawableManager.class.getDeclaredMethod("addDelegate", String.class, inflateDelegateClass);
			addDelegateMethod.setAccessible(true);

			addDelegateMethod.invoke(instance, "vector", vdcInflateDelegate);

		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e3) {
			e3.printStackTrace();
		} catch (InstantiationException e4) {
			e4.printStackTrace();
		} catch (InvocationTargetException e5) {
			e5.printStackTrace();
		}
	}

    /**
     * Returns the protected static field; clearAndReloadCache passes this value to Glide as its
     * context.
     */
    public static BaseApplication getInstance() {
    	
        return instance;
    }
    
    /**
     * Glide's memory cache is cleared on the calling thread, while the disk cache is cleared on a
     * new thread because Glide does not allow disk clearing on the main thread.
     */
    private void clearAndReloadCache() {
    	
    	Glide.get(getInstance()).clearMemory();
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				Glide.get(getInstance()).clearDiskCache();
			}
		}).start();
    }
    
    public <T> void addToRequestQueue(Request<T> req) {
    	
        getRequestQueue().add(req);
    }

	@Override
	public Bitmap getCurrentBitmap() {
		
		return currentBitmap;
	}

	@Override
	public Map<String, String> getHeaderParams() {
		
		return AuthHeaders.getInstance().getHeaders();
	}
	
	@Override
	public boolean hasInternetAccess() {
		
		// Fetched once and reused by later calls.
		if (connectivityManager == null)
			connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports being connected.
		return (activeNetwork != null && activeNetwork.isConnected());
	}
	
	@Override
	public boolean isAppInDataSaveMode() {
		
		return false;
	}
	
	public CustomExifInterface getExifInterface() {
		
		return exifInterface;
	}
	
	public Bitmap getTempBitmap() {
		
		return tempBitmap;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		sessionCount = PrefsHelper.getIntPref(this, "PREEF_SESSION", 0);
		// Registered here so the Volley and filter libraries call back into this object's
		// overrides, such as getHeaderParams and getCurrentBitmap.
		VolleyConfig.setVolleyConfig(this);
		IFilterConfig.setOpenGlConfig(this);
		ExportConfig.updateMaxResolution();
		// A failed package lookup is ignored, leaving Constants.versionName as it was.
		try {
			Constants.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}catch (Exception e) {
		}
		
		configureVectorDrawables();
		// Makes Glide keep its request under the view_tag id instead of the view's plain tag,
		// leaving setTag free for app code.
		ViewTarget.setTagId(R.id.view_tag);
	}
	
	public Bitmap getPreviewBitmap() {
		
		return previewBitmap;
	}

	private Bitmap headerBitmap;

	public Bitmap getHeaderBitmap() {
		return headerBitmap;
	}

	public void setHeaderBitmap(Bitmap headerBitmap) {
		this.headerBitmap = headerBitmap;
	}
	
	public RequestQueue getRequestQueue() {
		
        // Built once on first call with this application as context and reused afterwards.
        if (requestQueue == null) {
        	
            requestQueue = Volley.newRequestQueue(this, new HurlStack() {

                @Override
                protected java.net.HttpURLConnection createConnection(java.net.URL url) throws java.io.IOException {

                    HttpURLConnection urlConnection = super.createConnection(url);
                    // Only HTTPS connections are changed: the verifier already set on the
                    // connection is wrapped in SafeHostnameVerifier and set back, while plain HTTP
                    // passes through untouched.
                    if (urlConnection instanceof HttpsURLConnection) {
                        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) urlConnection;
                        HostnameVerifier hostnameVerifier = httpsURLConnection.getHostnameVerifier();
                        httpsURLConnection.setHostnameVerifier(new SafeHostnameVerifier(hostnameVerifier));
                    }

                    return urlConnection;
                };
            });
        }

        return requestQueue;
    }
	
	public void resetCache() {
		
		// Clears Volley's cache only when a queue already exists, so no queue is created just to
		// clear it, then clears the Glide caches.
		if (requestQueue != null)
			requestQueue.getCache().clear();
		
		clearAndReloadCache();
	}

	public void setCurrentBitmap(Bitmap bitmap) {
		
		currentBitmap = bitmap;
	}
	
	public void setExifInterface(CustomExifInterface exifInterface) {
		
		// Serialized to JSON with Gson and stored under "EXIF_INTERFACE_JSON" before the in-memory
		// value is replaced; getExifInterface reads only the field.
		String serializedData = new Gson().toJson(exifInterface);
		PrefsHelper.putStringPref(this, "EXIF_INTERFACE_JSON", serializedData);
		this.exifInterface = exifInterface;
	}

	public void setTempBitmap(Bitmap bitmap) {
		
		this.tempBitmap = bitmap;
	}

	public void setPreviewBitmap(Bitmap bitmap) {
		
		this.previewBitmap = bitmap;
	}
}
