/*
 * Builds the bottom-sheet tools drawer. It adds one section per DrawerMenu group: a header, then
 * rows of three tool tiles. setupDialog inflates the layout and calls setupViews, which stores the
 * activity, sets up the premium banner and the store and back buttons, and adds the sections. A
 * tile tap either opens the gallery and later shows a filter fragment for the picked image, or,
 * outside gallery mode, applies the tool through LightxActivity. In both cases it logs analytics
 * and dismisses the drawer. The activity field is assigned only in setupViews, so the click and
 * dismiss handlers depend on setupDialog having run first.
 */
package com.altarel.photo.filter.editor.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.callback.ImageLoadCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;
import com.altarel.photo.filter.editor.activities.GalleryActivity;
import com.altarel.photo.filter.editor.activities.LightxActivity;
import app.analytics.AnalyticsTracker;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.billing.PurchaseManager;
import com.altarel.photo.filter.editor.constants.Constants;
import com.altarel.photo.filter.editor.managers.DeeplinkManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import app.auth.DocumentFileUtils;
import com.altarel.photo.filter.editor.util.DrawerMenu;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.view.GalleryScrollView;

import dialog.BaseBottomSheetDialogFragment;

import java.io.File;
import java.util.ArrayList;

public class ToolsDrawerFragment extends BaseBottomSheetDialogFragment implements View.OnClickListener {

    /**
     * Set from the context in setupViews; several handlers cast it further to LightxActivity.
     */
    private EditorBaseActivity activity;
    private LayoutInflater inflater;
    private View drawerView;
    /**
     * Read when sections are built and again when a tile is tapped, so it must be set before
     * setupDialog for the group skip to take effect.
     */
    private boolean galleryMode;

    /**
     * Adds one header and its tiles to the container, creating a new horizontal row every three
     * tiles.
     */
    private void addCategorySection(DrawerMenu.DrawerGroup group, LinearLayout toolsContainer) {

        View headerView = inflater.inflate(R.layout.layout_header_text_with_saperater, null);
        TextView headerText = headerView.findViewById(R.id.headerText);
        // In gallery mode the group with this title resource is skipped whole: no header and no
        // tiles are added.
        if (galleryMode && group.titleRes == R.string.signup_gender_others) return;

        headerText.setText(activity.getResources().getString(group.titleRes));
        headerText.setPadding((int) activity.getResources().getDimension(R.dimen.activity_horizontal_margin), 0, 0, 0);
        toolsContainer.addView(headerView);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Zero width with weight 1 inside a row whose weightSum is 3 makes each tile one third
        // wide, so a short last row leaves blank space.
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemParams.weight = 1.0f;

        LinearLayout lStart = null;
        int added = 0;
        for (final DrawerMenu.DrawerItem item : group.items) {
            View view = inflater.inflate(R.layout.drawer_tool_item, null);
            Drawable d = ContextCompat.getDrawable(activity, item.iconRes);
            ((ImageView) view.findViewById(R.id.toolImage)).setImageDrawable(d);
            view.setId(item.viewId);
            TextView toolTitle = view.findViewById(R.id.toolTitle);
            TextView tvNew = view.findViewById(R.id.textNew);
            toolTitle.setTextColor(getResources().getColor(R.color.white));

            boolean showBadge = true;
            // Shape, selective duo and lasso magic show the badge with its layout text, and video
            // editor and animate photo show it with the free string. Every other tool hides it.
            switch (item.viewId) {
                case R.id.drawer_tools_shape:
                case R.id.drawer_selective_duo:
                case R.id.drawer_creative_cutout_lasso_magic:
                    break;
                case R.id.drawer_video_editor:
                case R.id.drawer_animate_photo:
                    tvNew.setText(activity.getResources().getString(R.string.string_free));
                    break;
                default:
                    showBadge = false;
            }
            tvNew.setVisibility(showBadge ? View.VISIBLE : View.GONE);

            toolTitle.setText(item.titleRes);
            FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, toolTitle);
            view.setLayoutParams(itemParams);
            // A new row starts whenever added is a multiple of three: seven items start rows at 0,
            // 3 and 6, giving rows of 3, 3 and 1.
            if (added % 3 == 0) {
                lStart = new LinearLayout(activity);
                lStart.setWeightSum(3.0f);
                lStart.setOrientation(LinearLayout.HORIZONTAL);
                lStart.setLayoutParams(params);
                toolsContainer.addView(lStart);
            }
            // The item is stored in the tag so the click handler reads it back from the view.
            view.setTag(item);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DrawerMenu.DrawerItem clicked = (DrawerMenu.DrawerItem) v.getTag();
                    // Only onUriSaved acts on the gallery result; it resolves a file path from the
                    // URI and passes it on with the tapped item's view id.
                    if (galleryMode) {
                        activity.openGallery(new ImageLoadCallback() {
                            @Override
                            public void onPathSaved(String selectedImagePath) {
                                // do nothing;
                            }

                            @Override
                            public void onUriSaved(Uri savedUri, String fileName) {
                                if (savedUri != null) {
                                    final String selectedImagePath = DocumentFileUtils.getPathFromUri(ToolsDrawerFragment.this.activity,
                                            savedUri);
                                    onImagePicked(selectedImagePath, clicked.viewId);
                                }
                            }

                            @Override
                            public void onBitmapLoaded(Bitmap bmp) {

                            }
                        }, GalleryActivity.PAGE.GALLERY);
                    } else {
                        ((LightxActivity) ToolsDrawerFragment.this.activity).applyEditorAdjustment(clicked);
                    }
                    // Logging and dismissal happen right after the action starts; in gallery mode
                    // the picked image arrives later through the callback.
                    AnalyticsTracker.getInstance().logItemWithType(activity.getResources().getString(R.string.ga_action_tools_photo),
                            activity.getResources().getString(clicked.analyticsLabel),
                            activity.getResources().getString(R.string.ga_photo_editor));
                    ToolsDrawerFragment.this.dismiss();
                }
            });
            // The first iteration has added at 0, so lStart is always created before a tile is
            // added to it.
            lStart.addView(view);
            added++;
        }
    }

    private void applyImageUri(final Uri _imageUri, final int id) {
        activity.showFilterFragment(_imageUri, id);
    }


    /**
     * Shows an error for an empty or null path. Otherwise it opens the filter fragment for the
     * file, and a pending deeplink then opens the store once and is cleared.
     */
    private void onImagePicked(String selectedImagePath, final int id) {
        if (TextUtils.isEmpty(selectedImagePath)) {
            activity.showErrorResource(R.string.error_loading_media);
            return;
        }
        Uri selectedImageUri = Uri.fromFile(new File(selectedImagePath));
        if (selectedImageUri != null) {
            applyImageUri(selectedImageUri, id);
            if (DeeplinkManager.getInstance().hasPendingDeeplink()) {
                GalleryScrollView.getInstance(activity).openStore();
                DeeplinkManager.getInstance().clearDeeplink();
            }
        }
    }

    /**
     * The context must be an EditorBaseActivity or the cast throws. The banner is hidden for
     * purchasers; for everyone else its text depends on whether a promotion is available.
     */
    public View setupViews(Context _context, View rootView) {
        activity = (EditorBaseActivity) _context;
        inflater = LayoutInflater.from(activity);

        View premiumLayout = rootView.findViewById(R.id.premiumLayout);
        premiumLayout.setOnClickListener(this);
        TextView title = premiumLayout.findViewById(R.id.text);
        TextView subtitle = premiumLayout.findViewById(R.id.subtext);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD, title);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, subtitle);

        if(!PurchaseManager.getInstance().hasPurchased()){
            if (PurchaseManager.getInstance().isPromotionAvailable()) {
                PrefsHelper.getStringPref(this.activity, "PREF_PURCHASE_FREE_TRIAL_DAYS");

                title.setText(activity.getResources().getString(R.string.string_continue_with));
                subtitle.setText(R.string.trial_join_lightx_pro);
            } else {
                title.setText(R.string.get_lightx_pro);
                subtitle.setText(R.string.unlimited_access);
            }
        }else{
            premiumLayout.setVisibility(View.GONE);
        }

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.llDrawerLayout);

        TextView tvStore = rootView.findViewById(R.id.tvStore);
        ImageView btnBack = rootView.findViewById(R.id.btnBack);
        FontUtils.applyFont(activity, FontUtils.Fonts.CUSTOM_FONT_REGULAR, tvStore);
        tvStore.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        // Sections appear in the order DrawerMenu returns the groups.
        ArrayList<DrawerMenu.DrawerGroup> groups = DrawerMenu.getGroups(activity);
        for (int i = 0; i < groups.size(); i++) {
            DrawerMenu.DrawerGroup group = groups.get(i);
            addCategorySection(group, layout);
        }
        return rootView;
    }

    public void setGalleryMode(boolean galleryMode) {
        this.galleryMode = galleryMode;
    }


    /**
     * The premium banner starts a purchase only from a LightxActivity. Back dismisses the drawer,
     * then tells a current EditorFragment to refresh its drawer state.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case R.id.premiumLayout:
                if (activity instanceof LightxActivity) {
                    ((LightxActivity) ToolsDrawerFragment.this.activity).startPurchaseIntent(Constants.PurchaseIntentType.RIGHT_DRAWER);
                }
                break;
            case R.id.btnBack:
                ToolsDrawerFragment.this.dismiss();
                if (((LightxActivity) this.activity).getCurrentFragment() instanceof EditorFragment)
                    ((EditorFragment) ((LightxActivity) this.activity).getCurrentFragment()).refreshDrawerState(true);
                break;
        }
    }

    /**
     * Closing the drawer by any route re-enables the activity's fragment options.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((LightxActivity) this.activity).setFragmentOptions(true);

    }

    /**
     * The order matters here: drawerView has a parent, whose layout params carry the
     * BottomSheetBehavior, only after setContentView places it in the sheet container.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        drawerView = LayoutInflater.from(getContext()).inflate(R.layout.drawer_layout, null);
        BaseApplication.getInstance();
        setupViews(getContext(), drawerView);
        dialog.setContentView(drawerView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) drawerView.getParent()).getLayoutParams();
        BottomSheetBehavior behaviour = (BottomSheetBehavior) params.getBehavior();
        // Setting the peek height to the full display height in pixels makes the sheet show its
        // whole height when it opens.
        int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        behaviour.setPeekHeight(displayHeight);

    }

}
