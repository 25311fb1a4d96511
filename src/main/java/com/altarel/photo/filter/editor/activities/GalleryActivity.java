/*
 * Hosts an image-source picker with camera, gallery, stock, fill and upload tabs, showing one
 * fragment per tab in the content frame. onCreate reads the start page and two tools from the
 * launching intent, hides tabs that do not fit that tool, then shows the chosen page. A picked or
 * captured file ends up in onMessageShown. For the plain EDITOR tool without video background, it
 * returns the path to the caller as the activity result. Otherwise it passes the path to
 * openMediaFile. Camera capture starts only when an EventBus BooleanValue event reports true.
 */
package com.altarel.photo.filter.editor.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.auth.BooleanValue;
import app.auth.DocumentFileUtils;
import app.auth.EventBusHelper;
import app.callback.ImageLoadCallback;
import app.databinding.GalleryActivityBinding;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.BaseFragment;
import com.altarel.photo.filter.editor.fragments.FillTabsFragment;
import com.altarel.photo.filter.editor.fragments.GalleryUploadFragment;
import com.altarel.photo.filter.editor.fragments.MediaPickerFragment;
import com.altarel.photo.filter.editor.fragments.PhotoSearchFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.MediaImageLoader;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.Utils;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryActivity extends EditorBaseActivity implements View.OnClickListener, ImageLoadCallback {

    /**
     * Tabs of the picker; the intent extra "param" may carry one of these to choose the starting
     * page, with GALLERY as the fallback.
     */
    public enum PAGE {
        CAMERA, GALLERY, STOCK, FILL, UPLOAD
    }

    ;

    private GalleryActivityBinding binding;
    private PAGE currentPage = PAGE.GALLERY;

    /**
     * The chained assignment sets both tools to EDITOR. onCreate then replaces them with the
     * "param2" and "param3" extras, falling back to EDITOR when either is absent.
     */
    private FilterCreater.TOOLS currentTool, secondaryTool = currentTool = FilterCreater.TOOLS.EDITOR;

    /**
     * cropPending becomes true only through setCropPending, and both camera paths reset it to
     * false. isVideoBackground is derived in onCreate from secondaryTool being P_VIDEO_BG.
     */
    private boolean cropPending = false, isVideoBackground, isActionBarCenter;

    /**
     * Builds a fresh fragment for currentPage on every call and attaches it as a new back-stack
     * entry. The CAMERA page attaches nothing and only asks for permission.
     */
    private void showCurrentPage() {
        switch (currentPage) {
            case CAMERA:
                cropPending = false;
                requestCameraPermission();
                break;
            case GALLERY:
                MediaPickerFragment fragment = new MediaPickerFragment();
                // onCreate leaves currentTool non-null, so the tools and action-bar flag reach the
                // picker after creation.
                if (currentTool != null) {
                    Bundle args = new Bundle();
                    args.putSerializable("param3", secondaryTool);
                    args.putSerializable("param2", currentTool);
                    args.putBoolean("isActionBarCenter", isActionBarCenter);
                    fragment.setArguments(args);
                }
                // Multiple selection is enabled only in video background mode.
                fragment.setPickMultiple(isVideoBackground);
                attachFragment(fragment);
                break;
            case STOCK:
                PhotoSearchFragment photosFragment = new PhotoSearchFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isActionBarCenter", isActionBarCenter);
                // Portrait-style tools preset the search to portraits and LANTANIA adds a picker
                // button. Other tools keep the fragment defaults.
                switch (currentTool) {
                    case P_REMOVE_BG:
                    case P_BLEND:
                    case P_DOUBLE_EXP:
                    case P_BLUR:
                    case P_SILLHOUETTE:
                    case P_VIDEO_BG:
                        photosFragment.setPresetPortrait(true);
                        break;
                    case LANTANIA:
                        photosFragment.setShowPickerButton(true);
                        break;
                }
                photosFragment.setVideoBackground(isVideoBackground);
                photosFragment.setArguments(bundle);
                attachFragment(photosFragment);
                break;
            case FILL:
                FillTabsFragment fillTabsFragment = new FillTabsFragment();
                Bundle bundle1 = new Bundle();
                // Forwards the caller's "param1" flag; the same flag goes back as "param4" when a
                // result is returned.
                bundle1.putBoolean("param1", getIntent().getBooleanExtra("param1", false));
                fillTabsFragment.setArguments(bundle1);
                attachFragment(fillTabsFragment);
                break;
            case UPLOAD:
                attachFragment(new GalleryUploadFragment());
                break;
        }
    }

    /**
     * currentPage holds one value, so exactly one tab button is marked selected.
     */
    private void updateTabSelection() {
        binding.cameraButton.setSelected(currentPage == PAGE.CAMERA);
        binding.galleryButton.setSelected(currentPage == PAGE.GALLERY);
        binding.stockButton.setSelected(currentPage == PAGE.STOCK);
        binding.fillButton.setSelected(currentPage == PAGE.FILL);
        binding.uploadButton.setSelected(currentPage == PAGE.UPLOAD);
    }

    @Override
    public void onMessageShown(String url, String fileName, int rotation) {
        // A null path or an activity that is no longer usable drops the selection silently.
        if (url != null && Utils.isActivityUsable(this)) {
            FilterCreater.TOOLS tool = currentTool;
            // For example, EDITOR with secondaryTool other than P_VIDEO_BG returns the path and
            // finishes. P_BLEND, or EDITOR in video background mode, goes to openMediaFile with
            // the rotation and secondaryTool instead.
            if (tool == FilterCreater.TOOLS.EDITOR && !isVideoBackground) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("param", url);
                // The MIME type is reported as image/jpeg whatever file was chosen.
                returnIntent.putExtra("param1", "image/jpeg");
                returnIntent.putExtra("param3", fileName);
                returnIntent.putExtra("param4", getIntent().getBooleanExtra("param1", false));
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                openMediaFile(url, tool, rotation, secondaryTool);
            }
        }
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {

    }

    @Override
    public void onPathSaved(String path) {

    }

    public void setCropPending(boolean b) {
        cropPending = b;
    }

    @Override
    public void attachFragment(BaseFragment f) {
        // An empty tag makes onFragmentEvent use the class name as tag, and false keeps the
        // existing back stack.
        onFragmentEvent(f, "", false);
    }

    @Override
    public void onFragmentEvent(BaseFragment frag, String tag, boolean fromDeeplink) {
        if (TextUtils.isEmpty(tag)) tag = frag.getClass().getName();
        try {
            if (fromDeeplink) {
                // Clearing the back stack is done only for deeplinks and skipped once state is
                // saved, since popping then would throw.
                if (!getSupportFragmentManager().isStateSaved()) {
                    getSupportFragmentManager()
                            .popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.contenFrame, frag, tag);
            // Every replace is added to the back stack under its tag. An IllegalStateException
            // from commit is printed and the fragment is not shown.
            transaction.addToBackStack(tag).commit();
        } catch (IllegalStateException f) {
            f.printStackTrace();
        }
    }


    /**
     * Delivered on the main thread; a false value is ignored, so capture starts only after
     * permission is granted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void cameraPermissionChanged(BooleanValue b) {
        if (b.getValue()) {
            captureImage(this);
        }
    }

    @Override
    public void onUriSaved(final Uri uri, String name) {
        // The saved URI is forwarded only when the inherited fragment field holds the upload
        // fragment; otherwise it is dropped.
        if (fragment instanceof GalleryUploadFragment) {
            ((GalleryUploadFragment) fragment).onUriSaved(uri, name);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // result of the camera / image picker request
        if (requestCode == 1002) {
            // The URI is resolved in this order. First comes the intent's data URI. Next, on API
            // 19 and below, the "data" bitmap extra is saved to the gallery and its file URI is
            // used. Otherwise the URI held by MediaImageLoader is converted to a path.
            if (resultCode == RESULT_OK) {
                Uri loadUri = null;
                if (data != null && data.getData() != null) {
                    loadUri = data.getData();
                } else {
                    if (Build.VERSION.SDK_INT <= 19) {
                        if (data != null && data.getExtras() != null) {
                            Bitmap bp = (Bitmap) data.getExtras().get("data");
                            Uri saved = Utils.saveBitmapToGallery(this, bp);
                            loadUri = saved != null ? Uri.fromFile(new File(saved.getPath())) : null;
                        } else {
                            loadUri = null;
                        }
                    } else {
                        if (MediaImageLoader.getInstance().getUri() != null) {
                            String uri = DocumentFileUtils.getPathFromUriInternal(this, MediaImageLoader.getInstance().getUri(), false);
                            loadUri = Uri.parse(uri);
                        } else {
                            loadUri = null;
                        }
                    }
                }
                if (loadUri != null) {
                    // The upload fragment receives the raw URI only when it is current, the user
                    // is logged in and cropPending is set. Every other case goes through
                    // onMessageShown.
                    if (fragment instanceof GalleryUploadFragment && LoginManager.getInstance().isLoggedIn() && cropPending) {
                        ((GalleryUploadFragment) fragment).onUriSaved(loadUri, null);
                    } else {
                        // Content URIs are turned into a file path; other schemes use the URI path
                        // directly. The path serves as both url and file name, with rotation 0.
                        String path = "content".equals(loadUri.getScheme())
                                ? DocumentFileUtils.getPathFromUriInternal(this, loadUri, true)
                                : loadUri.getPath();
                        onMessageShown(path, path, 0);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always cancels and finishes, without popping fragments from the back stack.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The camera button leaves currentPage and tab selection unchanged. Tapping the current
        // tab returns early so its fragment is not rebuilt.
        switch (v.getId()) {
            case R.id.btnCamera:
                cropPending = false;
                requestCameraPermission();
                break;
            case R.id.btnGallery:
                if (currentPage == PAGE.GALLERY) return;
                currentPage = PAGE.GALLERY;
                updateTabSelection();
                showCurrentPage();
                break;
            case R.id.btnStock:
                if (currentPage == PAGE.STOCK) return;
                currentPage = PAGE.STOCK;
                updateTabSelection();
                showCurrentPage();
                break;
            case R.id.btnFill:
                if (currentPage == PAGE.FILL) return;
                currentPage = PAGE.FILL;
                updateTabSelection();
                showCurrentPage();
                break;
            case R.id.btnUpload:
                if (currentPage == PAGE.UPLOAD) return;
                currentPage = PAGE.UPLOAD;
                updateTabSelection();
                showCurrentPage();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = GalleryActivityBinding.inflate(LayoutInflater.from(this));
        currentPage = (PAGE) getIntent().getSerializableExtra("param");
        if (currentPage == null) currentPage = PAGE.GALLERY;
        currentTool = (FilterCreater.TOOLS) getIntent().getSerializableExtra("param2");
        secondaryTool = (FilterCreater.TOOLS) getIntent().getSerializableExtra("param3");
        isActionBarCenter = getIntent().getBooleanExtra("isActionBarCenter", false);
        if (currentTool == null) currentTool = FilterCreater.TOOLS.EDITOR;
        if (secondaryTool == null) secondaryTool = FilterCreater.TOOLS.EDITOR;
        // Video background mode is chosen by the secondary tool, not the primary one.
        isVideoBackground = secondaryTool == FilterCreater.TOOLS.P_VIDEO_BG;
        setContentView(binding.getRoot());
        binding.cameraButton.setOnClickListener(this);
        binding.galleryButton.setOnClickListener(this);
        binding.stockButton.setOnClickListener(this);
        binding.fillButton.setOnClickListener(this);
        binding.uploadButton.setOnClickListener(this);
        // Fill is shown only for EDITOR outside video background mode. Camera and upload are
        // hidden whenever video background mode is on.
        binding.fillButton.setVisibility(currentTool == FilterCreater.TOOLS.EDITOR && !isVideoBackground
                ? View.VISIBLE : View.GONE);
        binding.cameraButton.setVisibility(isVideoBackground ? View.GONE : View.VISIBLE);
        binding.uploadButton.setVisibility(isVideoBackground ? View.GONE : View.VISIBLE);
        // Selection and page are set only after all intent values are read, because
        // showCurrentPage and the fragment arguments depend on them.
        updateTabSelection();
        showCurrentPage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregisters from EventBus on every stop; unregisterSafely is used for the unregister.
        EventBusHelper.getInstance().unregisterSafely(this);
    }
}
