/*
 * Lists saved projects in a two-column staggered grid and lets the user open, rename, delete or
 * upload them to cloud storage. The project source and the editor that a tapped card opens both
 * depend on optionType, which setOptionType has to fix before the view is first created. Opening a
 * project loads its image on a background thread, prepares the matching editor state, and then
 * posts back through a main-thread handler to attach the editor fragment. The more-options bottom
 * sheet works on selectedSummary and project, which onClick sets. A sync collects the local image
 * paths and the thumbnail, requests presigned URLs, uploads the files one after another, saves the
 * design payload, and then deletes the local project.
 */
package ralnonix;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.action.DataStore;
import app.adapter.CountedAdapter;
import app.auth.LongCacheKey;
import app.callback.BitmapErrorCallback;
import app.callback.ImageLoadCallback;
import app.callback.SaveCallback;
import app.callback.ViewHolderAdapter;
import app.lantania.export.EditorController;
import app.filters.EditorViewModel;
import app.filters.PortraitEditFragment;
import app.filters.PortraitFragment;
import app.manager.TemplateEditor;
import app.portrait.Project2;
import app.project2.ProjectListManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.BitmapHelper;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.DesignSyncManager;
import com.altarel.photo.filter.editor.managers.StoragePaths;
import com.altarel.photo.filter.editor.models.PresignedUrlData;
import com.altarel.photo.filter.editor.models.UserInfo;
import com.altarel.photo.filter.editor.protools.LantaNiaFragment;
import com.altarel.photo.filter.editor.protools.project.Project;
import com.altarel.photo.filter.editor.protools.view.CropView;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;
import com.altarel.photo.filter.editor.template.models.ImageData;
import com.altarel.photo.filter.editor.template.project.ProjectManager;
import com.altarel.photo.filter.editor.template.project.ProjectSummary;
import com.altarel.photo.filter.editor.template.project.TemplateProject;
import com.altarel.photo.filter.editor.template.view.AspectCardView;
import com.altarel.photo.filter.editor.template.view.ManageSpaceActivity;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;
import com.altarel.photo.filter.editor.view.SyncBottomSheet;
import com.altarel.photo.filter.editor.view.TextInputDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the project grid and acts as the click listener for the more-options button of every card,
 * so onClick receives taps from all bound view holders.
 */
public class ProjectFragment extends ToolFragment implements View.OnClickListener {

    private RecyclerView projectList;
    private Handler handler;
    private CountedAdapter adapter;
    /**
     * Backing list for the adapter. bindViewHolder reads this field by position on each bind, so
     * replacing or shrinking it must be matched by an update to the adapter's item count, as
     * removeProject and onResume do.
     */
    private List<ProjectSummary.Summary> summaries;
    /**
     * Supplies the summaries and the delete, rename and thumbnail-path operations. It is set to
     * ProjectManager first and replaced in onCreateView according to optionType.
     */
    private DataStore projectRepository;
    private SyncBottomSheet optionsPopup;
    /**
     * Summary whose more-options button was tapped last. Rename, delete and sync all act on it,
     * and uploadProject reads its pro flag.
     */
    private ProjectSummary.Summary selectedSummary;
    /**
     * Chooses both the repository and the editor that a tapped card opens. It stays TEMPLATE
     * unless setOptionType runs before the view is created.
     */
    private FilterCreater.OptionType optionType = FilterCreater.OptionType.TEMPLATE;

    /**
     * Template project built from selectedSummary in onClick. The sync flow reads its template,
     * its image list and its project id.
     */
    private TemplateProject project;
    /**
     * Maps each local file path to the presigned asset returned for it. It is filled before the
     * uploads start and passed to buildSyncPayload after they finish.
     */
    private HashMap<String, PresignedUrlData.Asset> presignedUrls;
    private ImageData imageData;
    /**
     * Position, in the key order of presignedUrls, of the file being uploaded now. It is reset to
     * 0 each time a sync is confirmed.
     */
    private int uploadIndex = 0;

    /**
     * One project card. The constructor forces the name and last-edited views to be visible, and a
     * tap on the card reads the Summary that bindViewHolder stored as the item view's tag.
     */
    private class ProjectViewHolder extends RecyclerView.ViewHolder {
        private DynamicHeightImageView photo;
        private AspectCardView cardContainer;
        private LinearLayout lastEditedContainer;
        private AppCompatImageView moreOptions;
        private AppCompatTextView lastEditedText;
        private AppCompatTextView projectNameText;
        private ImageView proBadge;
        private View alphaView;

        public ProjectViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.image);
            cardContainer = v.findViewById(R.id.cardContainer);
            lastEditedContainer = v.findViewById(R.id.lastEditedContainer);
            moreOptions = v.findViewById(R.id.moreOptions);
            lastEditedText = v.findViewById(R.id.lastEdited);
            projectNameText = v.findViewById(R.id.projectName);
            lastEditedContainer.setVisibility(View.VISIBLE);
            projectNameText.setVisibility(View.VISIBLE);
            proBadge = v.findViewById(R.id.textPro);
            alphaView = v.findViewById(R.id.alphaView);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instanceof check also fails for a null tag, so a tap on a card that has
                    // not been bound does nothing.
                    if (v.getTag() instanceof ProjectSummary.Summary) {
                        ProjectSummary.Summary summary = (ProjectSummary.Summary) v.getTag();
                        switch (optionType) {
                            case PROTOOLS:
                                openProtoolsProject(summary);
                                break;
                            case TEMPLATE:
                                openTemplateProject(summary);
                                break;
                            case PORTRAIT:
                                openPortraitProject(summary);
                                break;
                        }
                    }
                }
            });

            // Every card shares the fragment as this listener, and onClick tells the cards apart
            // by the Summary tag set on this button during binding.
            moreOptions.setOnClickListener(ProjectFragment.this);

        }
    }

    /**
     * Posts to the handler because it is reached from bitmap-loading callbacks that may run off
     * the UI thread. The portrait project's size is computed and the loading dialog is closed
     * before the editor fragment is created with the tool and a PORTRAIT_CUTOUT_USED flag of true.
     */
    private void openFilterEditor(FilterCreater.TOOLS tools) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EditorViewModel.getInstance().getProject().computeSize();
                activity.dismissLoadingDialog();
                PortraitEditFragment portraitEditFragment = new PortraitEditFragment();
                Bundle args = new Bundle();
                args.putSerializable("FILTER_ID", tools);
                args.putSerializable("PORTRAIT_CUTOUT_USED", true);
                portraitEditFragment.setArguments(args);
                activity.attachFragment(portraitEditFragment);
            }
        });
    }

    /**
     * Uses the same posting pattern as openFilterEditor: the loading dialog is dismissed on the
     * main thread before the protools fragment is attached.
     */
    private void openProtoolsEditor() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLoadingDialog();
                LantaNiaFragment lantaNiaFragment = new LantaNiaFragment();
                activity.attachFragment(lantaNiaFragment);
            }
        });
    }

    /**
     * Returns quietly when the summary has no image path, and shows the error dialog when that
     * file no longer exists. Otherwise the scaled load starts from a new thread, and
     * onProtoolsBitmapReady continues with the result.
     */
    private void openProtoolsProject(ProjectSummary.Summary summary) {
        if (summary.getImageUrl() == null) return;
        final File file = new File(summary.getImageUrl());
        if (!file.exists()) {
            showErrorDialog();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.loadScaledBitmap(Uri.fromFile(file), new BitmapErrorCallback() {
                    @Override
                    public void onBitmapResponse(Bitmap bitmap) {
                        onProtoolsBitmapReady(bitmap, summary);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed load ends the attempt with the same error dialog used for a
                        // missing file.
                        showErrorDialog();
                    }
                }, true);
            }
        }).start();
    }

    /**
     * A project whose pro flag is 1 only shows the upgrade dialog while nothing has been
     * purchased. In every other case the template editor state is built from the summary before
     * TemplateActivity starts, so the activity finds it ready.
     */
    private void openTemplateProject(ProjectSummary.Summary summary) {
        // Show upgrade dialog
        if (summary.getPro() == 1 && !PurchaseManager.getInstance().hasPurchased()) {
            TextInputDialog textInputDialog = new TextInputDialog();
            textInputDialog.setHeading(getString(R.string.pro_template));
            textInputDialog.setInputText(getString(R.string.pro_template_upgrade_mg));
            textInputDialog.setHint(getString(R.string.upgrade));
            textInputDialog.setNegativeText(getString(R.string.string_got_it));
            textInputDialog.setMultiLine(false);
            textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            textInputDialog.setNegativeListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
        } else {
            TemplateEditor.createForSummary(summary);
            Intent intent = new Intent(activity, TemplateActivity.class);
            activity.startActivity(intent);
        }
    }

    private void refreshAdapterState() {
        if (adapter != null) {
            adapter.getCount();
        }
    }

    /**
     * Routes bottom-sheet entries by view id. menuRename also closes the sheet, but the rename id
     * leaves it open. Delete asks for confirmation before removeProject runs, and the sync entry
     * checks the login first.
     */
    private void onMenuItemClick(View view) {
        switch (view.getId()) {
            case R.id.menuRename:
                showRenameDialog(selectedSummary);
                if (optionsPopup.isShowing())
                    optionsPopup.dismiss();
                break;
            case R.id.menuDelete: {
                TextInputDialog textInputDialog = new TextInputDialog();
                textInputDialog.setHeading(getString(R.string.delete_project));
                textInputDialog.setInputText(getString(R.string.project_will_deleted_permanently));
                textInputDialog.setHint(getString(R.string.delete));
                textInputDialog.setMultiLine(false);
                textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeProject();
                    }
                });
                textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
                break;
            }
            case R.id.rename:
                showRenameDialog(selectedSummary);
                break;
            case R.id.syncOnCloudLayout:
                new TextInputDialog();
                // Sync needs user info with a non-empty system reference key. Without one, a toast
                // appears along with a login dialog, and this branch returns without syncing.
                if (LoginManager.getInstance().getUserInfo() == null || TextUtils.isEmpty(LoginManager.getInstance().getUserInfo().getSystemRefKey())) {
                    ToastHelper.showToolsToast(getString(R.string.login_to_access_sync_projects), 2500L, false);
                    TextInputDialog textInputDialog = new TextInputDialog();
                    textInputDialog.setHeading(getContext().getString(R.string.login_to_sync_project));
                    textInputDialog.setInputText(getContext().getString(R.string.sync_your_local_project_using_login_or_Signup));
                    textInputDialog.setHint(getContext().getString(R.string.login));
                    textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The positive button does nothing when offline or when already logged
                            // in. Otherwise it asks whichever host activity is present,
                            // TemplateActivity or LightxActivity, to log in, and it starts the
                            // sync once the user is loaded.
                            if (Utils.isNetworkConnected()) {
                                if (LoginManager.getInstance().isLoggedIn()) return;
                                if (getContext() instanceof TemplateActivity) {
                                    ((TemplateActivity) getContext()).requireLogin(new LoginManager.LoginCallback() {
                                        @Override
                                        public void onUserLoaded(UserInfo userInfo) {
                                            startSync();
                                        }
                                    }, Constants.LoginIntentType.SYNC_PROJECTS);
                                } else if (getContext() instanceof LightxActivity) {
                                    ((LightxActivity) getContext()).requireLogin(new LoginManager.LoginCallback() {
                                        @Override
                                        public void onUserLoaded(UserInfo userInfo) {
                                            startSync();
                                        }
                                    }, Constants.LoginIntentType.SYNC_PROJECTS);
                                }
                            }
                        }
                    });
                    textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
                    return;
                } else {
                    startSync();
                }
                break;
        }
    }

    /**
     * Posts the confirmation dialog through the handler so that it is shown on the main thread
     * even when a login callback calls this method.
     */
    private void startSync() {
        handler.post(() -> showSyncDialog());
    }

    /**
     * On confirmation, this shows the loading dialog, closes the sheet, resets the upload state
     * and builds the list of local files to send before handing off to uploadImages.
     */
    private void showSyncDialog() {
        TextInputDialog textInputDialog = new TextInputDialog();
        textInputDialog.setHeading(getString(R.string.sync_project));
        textInputDialog.setInputText(getString(R.string.project_willbe_moved_to_sync));
        textInputDialog.setHint(getString(R.string.string_sync));
        textInputDialog.setMultiLine(false);
        textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (!Utils.isNetworkConnected()) {
                    showSyncError();
                }
                // A project without a template ends the flow here, before the loading dialog is
                // shown.
                if (project.getTemplate() == null) return;
                activity.showDefaultLoadingDialog(false);
                if (optionsPopup != null && optionsPopup.isShowing())
                    optionsPopup.dismiss();
                // A fresh map and index keep a previous sync's assets and position from leaking
                // into this one.
                presignedUrls = new HashMap<>();
                uploadIndex = 0;
                imageData = project.getTemplate().getImageData();
                List<String> filePaths = new ArrayList<>();
                List<String> imagePaths = project.getTemplate().collectImageUrls();
                for (String path : imagePaths) {
                    if (path.trim().startsWith("http") || filePaths.contains(path))
                        continue;
                    filePaths.add(path);
                }
                // The project thumbnail is uploaded with the images, so the list always ends with
                // its path.
                filePaths.add(ProjectManager.getInstance().getFilePath("thumbnail", project.getProjectId()));
                if (filePaths.size() > 0) {
                    uploadImages(filePaths);
                } else {
                    uploadProject();
                }
            }
        });
        textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * Shown when the quota check fails. Manage space opens ManageSpaceActivity, and the negative
     * button only closes the loading dialog that uploadImages already dismissed.
     */
    private void showSpaceFullDialog() {
        TextInputDialog textInputDialog = new TextInputDialog();
        textInputDialog.setHeading(getString(R.string.upload_space_full));
        textInputDialog.setInputText(getString(R.string.please_delete_some_old));
        textInputDialog.setHint(getString(R.string.manage_space));
        textInputDialog.setNegativeText(getString(R.string.message_got_it));
        textInputDialog.setMultiLine(false);
        textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(activity, ManageSpaceActivity.class);
                activity.startActivity(intent);
            }
        });
        textInputDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.dismissLoadingDialog();
            }
        });
        textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * prepareUploadAssets builds the request body from the image data and the paths. getTotalSize
     * is read after that call, so the quota check uses the size that call computed. Presigned URLs
     * are requested only when the check passes.
     */
    private void uploadImages(List<String> filePaths) {
        DesignSyncManager designSyncManager = DesignSyncManager.getInstance();
        String postParams = designSyncManager.prepareUploadAssets(imageData, filePaths, presignedUrls, activity);
        if (isSyncAllowed(designSyncManager.getTotalSize())) {
            designSyncManager.requestPresignedUrls(postParams, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    PresignedUrlData presignedUrlData = (PresignedUrlData) response;
                    // A null body or an empty asset list stops the sync with the loading dialog
                    // closed and no message.
                    if (presignedUrlData == null || presignedUrlData.getBody() == null || presignedUrlData.getBody().getAssets().size() <= 0) {
                        activity.dismissLoadingDialog();
                        return;
                    }
                    PresignedUrlData.AssetList assets = presignedUrlData.getBody();
                    HashMap<String, DesignSyncManager.UploadItem> uploads = designSyncManager.getUploads();
                    // Each returned asset is matched to its upload item by assetRefId, and the map
                    // is keyed by that item's local path, which is what uploadPhotos opens and
                    // looks up.
                    for (PresignedUrlData.Asset asset : assets.assets) {
                        DesignSyncManager.UploadItem item = uploads.get(asset.assetRefId);
                        presignedUrls.put(item.getPath(), asset);
                    }
                    // Starts the sequential upload at uploadIndex 0, passing the first asset's
                    // name.
                    uploadPhotos(assets.assets.get(0).getName());

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    activity.dismissLoadingDialog();
                }
            });
        } else {
            activity.dismissLoadingDialog();
            showSpaceFullDialog();
        }
    }

    /**
     * The sync goes ahead only when isQuotaLow returns true for the given total size.
     */
    private boolean isSyncAllowed(int size) {
        return LoginManager.getInstance().isQuotaLow(size);
    }

    // Uploads the files one after another, then saves the project itself
    private void uploadPhotos(String name) {
        // The keys come from keySet().toArray(), which follows HashMap iteration order. The later
        // put only replaces the value of an existing key, which leaves that order unchanged, so
        // each index keeps naming the same file across calls.
        if (presignedUrls.keySet().size() < uploadIndex || presignedUrls.keySet().toArray()[uploadIndex] == null)
            return;
        String path = presignedUrls.keySet().toArray()[uploadIndex].toString();
        Uri uri = Uri.fromFile(new File(path));
        InputStream inputStream = null;
        try {
            // A file that the content resolver cannot open leaves inputStream null and ends the
            // sync with the error toast.
            inputStream = activity.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (inputStream == null) {
            showSyncError();
            return;
        }
        // The presigned asset for this path supplies the upload URL used for the transfer.
        final PresignedUrlData.Asset asset = presignedUrls.get(path);
        DesignSyncManager.getInstance().uploadFile(uri, asset.metadata.getUploadUrl(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // Each success chains the next upload until the last key, and then the project is
                // saved. With three files, index 0 moves to 1, then 1 moves to 2, and at 2 the
                // check 2 < 2 fails, so uploadProject runs.
                if (uploadIndex < presignedUrls.size() - 1) {
                    uploadIndex++;
                    asset.metadata.setSyncedToCloud(true);
                    presignedUrls.put(path, asset);
                    uploadPhotos(name + uploadIndex);
                } else {
                    uploadProject();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failed upload ends the chain, and the remaining files are not sent.
                showSyncError();
            }
        });
    }

    /**
     * Shared failure path for the sync: it closes the loading dialog and shows a red toast for
     * 2500 ms.
     */
    private void showSyncError() {
        activity.dismissLoadingDialog();
        ToastHelper.showRedToast(getString(R.string.sync_error_try_again), 2500L);
    }

    /**
     * The payload combines the project id, the project, the presigned assets with their synced
     * flags, the image data, and the selected summary's pro flag. On success, the local project is
     * deleted through removeProject before the success toast appears.
     */
    private void uploadProject() {
        String body = DesignSyncManager.getInstance().buildSyncPayload(project.getProjectId(), project, presignedUrls, imageData, selectedSummary.getPro());
        DesignSyncManager.getInstance().saveDesign(body, true, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                activity.dismissLoadingDialog();
                removeProject();
                ToastHelper.showToolsToast(getString(R.string.sync_sucessfull), 2500L, false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.dismissLoadingDialog();
                showSyncError();
            }
        });
    }

    /**
     * The index is found before the summary is removed, so the adapter can be told which position
     * went away. The repository delete runs even when the summary is not in the list, but the
     * adapter is updated only when it was.
     */
    private void removeProject() {
        int index = summaries.indexOf(selectedSummary);
        projectRepository.deleteProject(selectedSummary.getProjectId());
        summaries.remove(selectedSummary);
        if (index != -1) {
            adapter.setItemCount(getProjectCount());
            // With 3 items and index 1 removed, the count becomes 2, so a single removal is
            // animated. With 2 items the count becomes 1, and the whole set is refreshed instead.
            if (adapter.getCount() > 1) {
                adapter.notifyItemRemoved(index);
            } else {
                adapter.notifyDataSetChanged();
            }
            updateEmptyState();
            refreshAdapterState();
        }
    }

    /**
     * Builds the adapter from the repository's items. A null list is replaced by an empty one so
     * that the size checks elsewhere work. The binding callback reads the summaries field on each
     * call, so a later reassignment in onResume takes effect on the next bind.
     */
    private void setupAdapter() {
        summaries = projectRepository.getItems();
        if (summaries == null) {
            summaries = new ArrayList<>();
        }
        adapter = new CountedAdapter();
        adapter.setData(summaries.size(), new ViewHolderAdapter() {
            @Override
            public int getItemViewType(int position) {
                // Every card uses the same layout, so a single view type of 0 is enough.
                return 0;
            }

            @Override
            public void bindViewHolder(int position, final RecyclerView.ViewHolder holder) {
                ProjectSummary.Summary summary = summaries.get(position);
                // The pro badge and the dimming overlay are shown only for a project whose pro
                // flag is 1 while nothing has been purchased, and they are hidden in every other
                // case.
                if (summary.getPro() == 1) {
                    if (PurchaseManager.getInstance().hasPurchased()) {
                        ((ProjectViewHolder) holder).proBadge.setVisibility(View.GONE);
                        ((ProjectViewHolder) holder).alphaView.setVisibility(View.GONE);
                    } else {
                        ((ProjectViewHolder) holder).proBadge.setVisibility(summary.getPro() == 1 ? View.VISIBLE : View.GONE);
                        ((ProjectViewHolder) holder).alphaView.setVisibility(summary.getPro() == 1 ? View.VISIBLE : View.GONE);
                    }
                } else {
                    ((ProjectViewHolder) holder).proBadge.setVisibility(View.GONE);
                    ((ProjectViewHolder) holder).alphaView.setVisibility(View.GONE);
                }
                // Fresh layout params place each card in a single column of the two-column grid,
                // because the view is inflated without a parent.
                final StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
                layoutParams.setFullSpan(false);
                holder.itemView.setLayoutParams(layoutParams);
                ((ProjectViewHolder) holder).cardContainer.setmAspectRatio(1f / summary.getAspect());
                ((ProjectViewHolder) holder).photo.setAspectRatio(1f / summary.getAspect());
                holder.itemView.setTag(summary);
                ((ProjectViewHolder) holder).projectNameText.setText(summary.getDisplayName());
                ((ProjectViewHolder) holder).lastEditedText.setText(getString(R.string.updated_on) + summary.getDateText());
                ((ProjectViewHolder) holder).moreOptions.setTag(summary);
                ((ProjectViewHolder) holder).photo.setImageURI(null);
                String thumbUrl = summary.getThumbUrl();
                FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_BOLD, ((ProjectViewHolder) holder).projectNameText);
                // A local thumbnail file, when it exists, takes the place of the summary's thumb
                // URL.
                String imageKey = projectRepository.getFilePath("thumbnail", summary.getProjectId());
                File file = new File(imageKey);
                if (file.exists()) {
                    thumbUrl = Uri.fromFile(file).getPath();
                }
                // The signature ties the cached thumbnail to the last modification time. An edited
                // project therefore loads a new image, and an unchanged one is served from the
                // disk cache.
                Glide.with(activity)
                        .load(thumbUrl)
                        .apply(new RequestOptions()
                                .transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.corner_radius_8dp))))
                        .placeholder(R.color.content_background)
                        .signature(new LongCacheKey(summary.getLastModificationTime()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(((ProjectViewHolder) holder).photo);
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                // Inflated without a parent, which is why bindViewHolder sets the layout params
                // itself.
                return new ProjectViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.image_item_layout_draft, null, false));
            }
        });
        updateEmptyState();
        projectList.setAdapter(adapter);
    }

    /**
     * Runs from the bitmap-loading callback. The editor controller is built from the summary. If
     * the project is ready, a stored cutout mask is applied only when the project reports its mask
     * as initialized. The bitmap, cropped when the project has a crop, is stored on the
     * application before the editor is posted, so it is in place when the fragment attaches.
     */
    final void onProtoolsBitmapReady(Bitmap origBitmap, ProjectSummary.Summary summary) {
        EditorController.createFromSummary(summary);
        Project editingProject = EditorController.getInstance().getProject();
        if (editingProject.isReady()) {
            String projectFilePath = Project.getProjectFilePath(editingProject.getProjectId());
            Bitmap cutoutMask = null;
            // The mask is read from the "cutoutmask" file in the project's folder and only when
            // that file exists.
            if (new File(projectFilePath, "cutoutmask").exists()) {
                cutoutMask = BitmapHelper.decodeUri(Uri.fromFile(new File(projectFilePath, "cutoutmask")), getContext());
            }
            if (cutoutMask != null) {
                if (editingProject.isMaskInitialized()) {
                    EditorController.getInstance().setCutoutMask(cutoutMask, false);
                }
            }
            if (editingProject.getCrop() != null && origBitmap != null) {
                Bitmap crop = CropView.cropBitmap(origBitmap, editingProject.getCrop());
                application.setCurrentBitmap(crop);
                // The project size is updated only in the cropped case.
                editingProject.updateSize();
                openProtoolsEditor();
            } else {
                application.setCurrentBitmap(origBitmap);
                openProtoolsEditor();
            }
            // When the mask is not initialized, visibility is posted as true after the editor has
            // been scheduled.
            if (!editingProject.isMaskInitialized()) {
                EditorController.getInstance().postVisibility(true);
            }
        } else {
            // A project that is not ready closes the loading dialog on the main thread and shows
            // the load error.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    activity.dismissLoadingDialog();
                }
            });
            showErrorDialog();
        }
    }

    /**
     * Builds the portrait view model from the summary. A loaded project sets the current bitmap,
     * cropped when a crop and a bitmap both exist, and opens the filter editor for the project's
     * tool. A project that is not loaded closes the loading dialog and shows the error dialog.
     */
    final void onPortraitBitmapReady(Bitmap origBitmap, ProjectSummary.Summary summary) {
        EditorViewModel.create(summary);
        Project2 project = EditorViewModel.getInstance().getProject();
        if (project.isLoaded()) {
            // For the video background tool with a video URI, the image is saved first. The
            // crop-or-original choice then happens in onSaved, and only the cropped case sets the
            // override URI to the saved file.
            if (EditorViewModel.getInstance().getProject().getTool() == FilterCreater.TOOLS.P_VIDEO_BG) {
                if (project.getVideoUri() != null) {
                    EditorViewModel.getInstance().saveImage(new SaveCallback() {
                        @Override
                        public void onSaved(String filePath, Bitmap bitmap) {
                            if (project.getCrop() != null && origBitmap != null) {
                                Bitmap crop = CropView.cropBitmap(origBitmap, project.getCrop());
                                application.setCurrentBitmap(crop);
                                project.setOverrideUri(Uri.fromFile(new File(filePath)));
                                openFilterEditor(project.getTool());
                            } else {
                                application.setCurrentBitmap(origBitmap);
                                openFilterEditor(project.getTool());
                            }
                        }

                        @Override
                        public void onError(String errorText) {

                        }
                    }, true);
                } else {
                    if (project.getCrop() != null && origBitmap != null) {
                        Bitmap crop = CropView.cropBitmap(origBitmap, project.getCrop());
                        application.setCurrentBitmap(crop);
                        openFilterEditor(project.getTool());
                    } else {
                        application.setCurrentBitmap(origBitmap);
                        openFilterEditor(project.getTool());
                    }
                }
            } else {
                if (project.getCrop() != null && origBitmap != null) {
                    Bitmap crop = CropView.cropBitmap(origBitmap, project.getCrop());
                    application.setCurrentBitmap(crop);
                    openFilterEditor(project.getTool());
                } else {
                    application.setCurrentBitmap(origBitmap);
                    openFilterEditor(project.getTool());
                }
            }
        } else {
            activity.dismissLoadingDialog();
            showErrorDialog();
        }
    }

    /**
     * Makes the same path and file checks as openProtoolsProject and also loads the bitmap on a
     * new thread, but it passes false to loadScaledBitmap and continues in onPortraitBitmapReady.
     */
    private void openPortraitProject(ProjectSummary.Summary summary) {
        if (summary.getImageUrl() == null) return;
        final File file = new File(summary.getImageUrl());
        if (!file.exists()) {
            showErrorDialog();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                activity.loadScaledBitmap(Uri.fromFile(file), new BitmapErrorCallback() {
                    @Override
                    public void onBitmapResponse(Bitmap bitmap) {
                        onPortraitBitmapReady(bitmap, summary);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, false);
            }
        }).start();
    }

    /**
     * Shows the empty-state container exactly when there are no summaries and the list otherwise.
     * It needs rootView and projectList, so it can run only after onCreateView.
     */
    public void updateEmptyState() {
        (rootView.findViewById(R.id.no_projectContainer)).setVisibility(summaries.size() > 0 ? View.GONE : View.VISIBLE);
        projectList.setVisibility(summaries.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * The repository is chosen only on the first onCreateView. A later call changes which editor a
     * tapped card opens and what the empty-state button does, but the list source stays the same.
     */
    public void setOptionType(FilterCreater.OptionType type) {
        this.optionType = type;
    }

    /**
     * Returns the list size, or 0 when the list is null.
     */
    private int getProjectCount() {
        return (summaries != null && summaries.size() > 0) ? summaries.size() : 0;
    }

    /**
     * Shows the current name as the dialog title and limits input to 25 characters. An empty entry
     * changes nothing. Otherwise the repository is renamed first, then the in-memory summary, then
     * the grid is fully rebound and the sheet's title updated. That last step needs optionsPopup,
     * which is set whenever this is reached from the sheet.
     */
    public void showRenameDialog(final ProjectSummary.Summary summary) {
        final TextInputDialog textInputDialog = new TextInputDialog();
        textInputDialog.setHeading(getString(R.string.rename_project));
        textInputDialog.setTitle(summary.getDisplayName());
        textInputDialog.setHint(getString(R.string.save));
        textInputDialog.setMultiLine(true);
        textInputDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String newName = textInputDialog.getInputText();
                if (!TextUtils.isEmpty(newName)) {
                    activity.showDefaultLoadingDialog(false);
                    projectRepository.rename(summary, newName);
                    summary.setDisplayName(newName);
                    adapter.notifyDataSetChanged();
                    optionsPopup.setMessage(newName);
                    activity.dismissLoadingDialog();
                }
            }
        });

        textInputDialog.setMaxLength(25);
        textInputDialog.focusInputDelayed();
        textInputDialog.show(getChildFragmentManager(), TextInputDialog.class.getName());
    }

    /**
     * Only the more-options button is handled. Any open sheet is closed first. The tapped Summary
     * becomes the selection, and a TemplateProject is built from it whatever optionType is. The
     * sheet shows "Untitled" for an empty name.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.moreOptions) {
            if (optionsPopup != null && optionsPopup.isShowing())
                optionsPopup.dismiss();
            selectedSummary = (ProjectSummary.Summary) v.getTag();
            project = TemplateProject.fromSummary(selectedSummary);
            String displayName = TextUtils.isEmpty(selectedSummary.getDisplayName()) ? "Untitled" : selectedSummary.getDisplayName();
            optionsPopup = new SyncBottomSheet(activity, displayName, Boolean.TRUE, view -> onMenuItemClick(view));
            // The sheet is interactive only when the project loaded and the user is logged in, and
            // its sync state is enabled only for TEMPLATE.
            optionsPopup.setInteractive(project.isLoaded() && LoginManager.getInstance().isLoggedIn());
            optionsPopup.setSyncing(optionType == FilterCreater.OptionType.TEMPLATE);
            optionsPopup.show();
        }
    }

    /**
     * The root view is created once and kept. When the fragment's view is recreated, the old root
     * is detached from its previous parent before it is returned, because a view cannot have two
     * parents.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.project_fragment, null);
            this.projectRepository = ProjectManager.getInstance();
            this.projectList = rootView.findViewById(R.id.photosList);
            this.projectList.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            // Empty-state button: portrait opens PortraitFragment, and template goes back.
            // Protools opens the gallery when storage permission is granted, or requests it
            // otherwise. A saved URI then opens the protools fragment with the tool id from
            // DeeplinkManager.
            this.rootView.findViewById(R.id.btn_enable_lib_access).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (optionType) {
                        case PORTRAIT:
                            PortraitFragment portraitFragment = new PortraitFragment();
                            activity.attachFragment(portraitFragment);
                            break;
                        case PROTOOLS:
                            if (hasStoragePermission()) {
                                activity.openGalleryWithTool(new ImageLoadCallback() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap) {

                                    }

                                    @Override
                                    public void onUriSaved(Uri uri, String originalPath) {
                                        if (uri != null) {
                                            LantaNiaFragment lantaNiaFragment = new LantaNiaFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putInt("FILTER_ID", DeeplinkManager.getInstance().getToolId(activity));
                                            lantaNiaFragment.setArguments(bundle);
                                            activity.attachFragment(lantaNiaFragment);
                                        }
                                    }

                                    @Override
                                    public void onPathSaved(String filePath) {

                                    }
                                }, GalleryActivity.PAGE.GALLERY, FilterCreater.TOOLS.LANTANIA);
                            } else {
                                activity.requestStoragePermission();
                            }
                            break;
                        case TEMPLATE:
                            activity.onBackPressed();
                            break;
                    }
                }
            });
            // Replaces the default repository according to optionType, so TEMPLATE keeps
            // ProjectManager.
            switch (optionType) {
                case TEMPLATE:
                    this.projectRepository = ProjectManager.getInstance();
                    break;
                case PROTOOLS:
                    this.projectRepository = ProjectListManager.getInstance();
                    break;
                case PORTRAIT:
                    this.projectRepository = app.portrait.ProjectListManager.getInstance();
                    break;
            }
            // The handler binds to the looper of the thread running onCreateView, which is the
            // main thread. Work posted from loader threads and login callbacks therefore runs on
            // the UI thread.
            handler = new Handler();
        } else {
            if (this.rootView.getParent() != null)
                ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        return this.rootView;
    }


    /**
     * Posted so that it can be called from background callbacks. The dialog cannot be cancelled by
     * touch or back, and it is shown only while the activity reports itself active.
     */
    public void showErrorDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog_builder = new AlertDialog.Builder(activity, R.style.CustomDialogTheme);
                dialog_builder.setCancelable(false);
                dialog_builder.setMessage(activity.getString(R.string.error_load_image));
                dialog_builder.setPositiveButton(activity.getString(R.string.got_it), (dialog, which) -> dialog.dismiss());
                Dialog dialog = dialog_builder.create();
                if (activity.isActivityActive()) dialog.show();
            }
        });
    }

    /**
     * StoragePaths.getInstance runs before isReady is checked. Once storage is ready, the first
     * resume builds the adapter. Later resumes reload the items from the repository, update the
     * empty state and give the adapter the new count. When storage is not ready, a loading dialog
     * asks for storage access instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        StoragePaths.getInstance();
        if (StoragePaths.isReady()) {
            if (adapter == null) {
                setupAdapter();
            } else {
                summaries = projectRepository.getItems();
                updateEmptyState();
                adapter.refreshCount(getProjectCount());
            }
        } else {
            activity.showLoadingDialog(Boolean.FALSE, getString(R.string.require_storage_access));
        }
        refreshAdapterState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


}
