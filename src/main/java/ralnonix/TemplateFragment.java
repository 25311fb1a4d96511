/*
 * Shared base for template listing screens: it downloads a template's content, fetches any fonts
 * it needs and opens the template editor once everything is cached. downloadTemplate shows a
 * processing dialog, which records the template id and a loading flag in static state, then loads
 * the content text; prepareTemplate resolves missing font names into font URLs through the font
 * store, and loadTemplateFonts downloads images and fonts before calling the ready listener, but
 * only if that template is still the one being loaded. Downloaded fonts are then registered with
 * the font manager and stored as JSON in preferences. It also drives the error view and its retry
 * button.
 */
package ralnonix;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callback.BooleanCallback;
import app.callback.PathsCallback;
import app.callback.TabCallback;

import app.databinding.ListingFragmentBinding;
import app.design.CacheFiles;
import app.design.TemplateFeeds;
import app.editor.ui.FontManager;
import app.manager.TemplateEditor;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.fragments.ToolFragment;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.models.DownloadedFontJsonData;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.template.models.FontStoreData;
import com.altarel.photo.filter.editor.template.models.FontsList;
import com.altarel.photo.filter.editor.template.models.Template;
import com.altarel.photo.filter.editor.template.view.TemplateActivity;
import com.altarel.photo.filter.editor.util.Utils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public abstract class TemplateFragment extends ToolFragment implements TabCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Set by showProcessingDialog and checked together with cachedTemplateId before a download
     * result may close the dialog or open the editor.
     */
    private static boolean loadingActive;
    /**
     * Id of the template whose content is currently being downloaded.
     * It is reset every time a new template is tapped.
     */
    private static int cachedTemplateId = -1;
    /**
     * Font store list from the last successful font lookup; cacheDownloadedFonts searches it to
     * find the classes to save.
     */
    private static List<FontsList> cachedFonts;
    protected ListingFragmentBinding binding;
    protected boolean cutoutEnabled = false;


    public static void loadTemplateFonts(final OnTemplateReadyListener listener, final EditorBaseActivity activity,
                                         final Template template, final List<String> images, final List<String> fonts, final List<String> missingFontName) {
        if (activity.isActivityActive()) {
            // The dialog is shown before the download starts, so the template id is recorded
            // before any result can arrive.
            showProcessingDialog(activity, template);
            CacheFiles.downloadAllWithFonts(images, fonts, new BooleanCallback() {
                @Override
                public void onResult(boolean success) {
                    if (activity.isActivityActive()) {
                        // A result for a template other than the last one passed to
                        // showProcessingDialog is ignored here, so tapping a second template
                        // before the first finishes does not open the first.
                        if (cachedTemplateId == template.getProductImageId() && loadingActive) {
                            if (success) {
                                listener.onTemplateReady(template);
                            } else {
                                activity.showErrorResource(R.string.error_loading_media);
                            }
                            activity.dismissLoadingDialog();
                        }
                        // Fonts are cached after any successful download, even when the result was
                        // ignored above.
                        if (success) {
                            //cache font class data if fonts are downloaded
                            cacheDownloadedFonts(missingFontName, activity);
                        }
                    }
                }
            });
        }
    }

    public static void prepareTemplate(final OnTemplateReadyListener listener, final EditorBaseActivity activity, final Template template) {
        List<String> images = template.collectImageUrls();
        List<String> missingFonts = template.getMissingFontNames();
        // Nothing happens if the activity is inactive or the template has no image data.
        if (activity.isActivityActive() && template.getImageData() != null) {
            // With no missing font names, only the images are downloaded.
            if (missingFonts != null) {
                fetchMatchingFonts(missingFonts, new PathsCallback() {
                    @Override
                    public void onPathsLoaded(List<String> fonts) {
                        loadTemplateFonts(listener, activity, template, images, fonts, missingFonts);
                    }
                });
            } else {
                loadTemplateFonts(listener, activity, template, images, null, missingFonts);
            }
        }
    }

    private static void fetchMatchingFonts(final List<String> missingFontNames, final PathsCallback callback) {
        final List<String> fontsFiles = new ArrayList<>();
        TemplateFeeds.loadFonts(new Response.Listener<FontStoreData>() {
            @Override
            public void onResponse(FontStoreData response) {
                if (response != null && response.body.getFontsList().size() > 0) {
                    List<FontsList> fontsList = response.body.getFontsList();
                    // Stored so cacheDownloadedFonts can later look up the matching classes.
                    cachedFonts = fontsList;
                    // Fills fontsFiles with the URL of each font entry whose class name matches a
                    // missing name; the contains check keeps each URL once even when names or
                    // classes repeat.
                    for (String fontName : missingFontNames) {
                        for (int i = 0; i < fontsList.size(); i++) {
                            for (FontsList fonts : fontsList) {
                                for (FontClass fontClass : fonts.getFontClasses()) {
                                    if (fontClass.getName().equals(fontName)) {
                                        for (FontList fontList : fontClass.getFontList()) {
                                            if (!fontsFiles.contains(fontList.getUrl())) {
                                                //add font URL to the list
                                                fontsFiles.add(fontList.getUrl());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if (callback != null)
                    callback.onPathsLoaded(fontsFiles);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed lookup still continues with whatever was collected, which here is an
                // empty list, so the template loads without extra fonts.
                if (callback != null)
                    callback.onPathsLoaded(fontsFiles);
            }
        });
    }

    public static void showProcessingDialog(EditorBaseActivity activity, Template template) {
        activity.showLoadingDialogWithListener(false, true, activity.getResources().getString(R.string.string_processing), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        // Records which template is loading; a later tap overwrites this, making earlier results
        // stale.
        cachedTemplateId = template.getProductImageId();
        loadingActive = true;
    }

    /**
     * Read-modify-write of the stored font list: a class is appended only if no stored class has
     * the same name, and the list is written back with static and protected fields excluded.
     */
    public static void saveDownloadedFont(FontClass clazz) {
        //first fetch cached data
        String json = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
        DownloadedFontJsonData data;
        // With no stored JSON, start from an empty font list.
        if (!TextUtils.isEmpty(json)) {
            data = new Gson().fromJson(json, DownloadedFontJsonData.class);
        } else {
            data = new DownloadedFontJsonData();
            data.setFonts(new ArrayList<FontClass>());
        }
        //check for duplicate font configs
        int count = 0;
        for (FontClass fontClass : data.getFonts()) {
            if (fontClass.getName().equals(clazz.getName())) {
                count += 1;
            }
        }
        if (count == 0) {
            data.getFonts().add(clazz);
        }
        //convert data to json
        String newJson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(data);
        //save font config
        PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG", newJson);
    }

    public static void cacheDownloadedFonts(List<String> fonts, Context context) {
        // Needs cachedFonts from an earlier font lookup; with none, or no names, nothing is saved.
        if (cachedFonts != null && fonts != null) {
            for (String fontName : fonts) {
                // The label lets the break leave both inner loops once the first class with that
                // name is saved, so each name is saved at most once.
                fontsLoop:
                for (FontsList fontsList : cachedFonts) {
                    for (FontClass fontClass : fontsList.getFontClasses()) {
                        if (fontClass.getName().equals(fontName)) {
                            fontClass.setFromCache(true);
                            fontClass.setCategoryName(fontsList.getDisplayName());
                            FontManager.getInstance().saveFontClass(fontClass, context);
                            saveDownloadedFont(fontClass);
                            break fontsLoop;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnAction) {
            // Only the retry button is handled here.
            binding.progressBar.setVisibility(View.VISIBLE);
            hideErrorView();
        }
    }

    protected void downloadTemplate(final Template selectedTemplate, final String analyticsId, final String analyticsType) {
        String url = selectedTemplate.getContentUrl();
        if (!TextUtils.isEmpty(url)) {
            showProcessingDialog(activity, selectedTemplate);
            TemplateFeeds.loadTextResponse(url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The downloaded text is stored on the template before prepareTemplate reads
                    // its image data and font names.
                    selectedTemplate.setImageJson(response);
                    prepareTemplate(new OnTemplateReadyListener() {
                        @Override
                        public void onTemplateReady(Template template) {
                            openEditor(analyticsId, analyticsType, template);
                        }
                    }, activity, selectedTemplate);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the dialog is closed and a generic error is shown.
                    activity.dismissLoadingDialog();
                    activity.showErrorResource(R.string.something_went_wrong_please_try_again);
                }
            });
        }
    }

    private void openEditor(String analyticsId, String analyticsType, Template template) {
        openTemplateEditor(template, analyticsId, analyticsType);
    }

    protected void hideErrorView() {
        setErrorVisible(false);
    }

    protected void openTemplateEditor(Template template, String analyticsId, String analyticsType) {
        // The editor works on the result of copy(), not on the listed template object.
        TemplateEditor.createForTemplate(template.copy());
        TemplateEditor.getInstance().setAnalyticsInfo(analyticsId, analyticsType);
        Intent intent = new Intent(activity, TemplateActivity.class);
        if (cutoutEnabled)
            intent.putExtra("param_display_cutout_on_editor", true);
        activity.startActivity(intent);
        // The view count is updated unless a subclass returns 324 as its launch request code; the
        // default of -1 always updates it.
        if (getLaunchRequestCode() != 324) {
            TemplateFeeds.updateViewCount(template.getProductImageId());
        }
    }

    protected int getLaunchRequestCode() {
        return -1;
    }


    protected void setErrorVisible(boolean visible) {
        if (visible) {
            // The message depends on connectivity at the moment the view is shown.
            if (Utils.isNetworkConnected()) {
                binding.tvErrorHeader.setText(activity.getResources().getString(R.string.string_error));
                binding.tvErrorMessage.setText(activity.getResources().getString(R.string.something_went_wrong_please_try_again));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_error);
            } else {
                binding.tvErrorHeader.setText(activity.getResources().getString(R.string.string_internet_issue));
                binding.tvErrorMessage.setText(activity.getResources().getString(R.string.no_connection_found));
                binding.imgErrorIcon.setImageResource(R.drawable.ic_no_internet);
            }
            // The retry button is wired only when the view is shown; hiding just changes
            // visibility.
            binding.btnAction.setOnClickListener(this);
        }
        binding.noContentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public interface OnTemplateReadyListener {
        void onTemplateReady(Template template);
    }

}
