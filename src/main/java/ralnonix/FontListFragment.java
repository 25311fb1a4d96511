/*
 * Shows one tab of font packs in a RecyclerView. Store tabs use a two-column grid, while the
 * Downloaded tab and the My Fonts tab use a single-column list; the mode is chosen by comparing
 * the list's display name with string resources. onCreateView builds the view once and reuses it,
 * then calls showFontsList to pick the mode and load entries before setupAdapter binds them.
 * Downloaded entries come from a JSON preference and My Fonts entries from the FontManager config.
 * Tapping a store pack downloads its files on a background thread when its first font cannot be
 * loaded, records it, and returns the font to the host activity as its result. List rows can be
 * expanded, applied or deleted, and each delete rewrites the stored config and resets the shared
 * adapter count.
 */
package ralnonix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CountedAdapter;
import app.callback.BooleanCallback;
import app.callback.TabCallback;
import app.callback.ViewHolderAdapter;
import app.databinding.LayoutFontListingFragmentBinding;
import app.design.CacheFiles;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.PhotoEditorBaseActivity;
import com.altarel.photo.filter.editor.activities.TemplateStoreActivity;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.managers.ExecutorFactory;
import com.altarel.photo.filter.editor.managers.FontManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.template.models.DownloadedFontJsonData;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.template.models.FontsList;
import com.altarel.photo.filter.editor.util.FilterCreater;
import com.altarel.photo.filter.editor.util.FontUtils;
import com.altarel.photo.filter.editor.util.Utils;
import com.altarel.photo.filter.editor.view.DynamicHeightImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.io.File;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class FontListFragment extends  Fragment {
    /**
     * The category shown in this tab. Its font class list is replaced by showFontsList and by the
     * remove paths, and every adapter position and view tag indexes into it.
     */
    private FontsList fontsList;
    private LayoutFontListingFragmentBinding binding;
    private  Context context;
    /**
     * Set from the list's display name, both here and in showFontsList. Together with isMyFonts it
     * decides which holder createViewHolder builds and which delete path runs.
     */
    private boolean isDownloadList = false;
    private boolean isMyFonts = false;
    /**
     * Position of the row tapped in list mode. -1 matches no position, so every row is drawn
     * collapsed with its count and background.
     */
    private  int selectedIndex = -1;
    private View rootView;
    private CountedAdapter adapter;
    /**
     * Name of the font currently in use. A row counts as in use when this name and the pack's
     * first font display name contain one another.
     */
    private String selectedFontName;
    /**
     * Registered at most once, on the FontManager font count, while in My Fonts mode, and removed
     * in onDestroy.
     */
    private Observable.OnPropertyChangedCallback fontCountCallback;
    /**
     * The context is later cast to PhotoEditorBaseActivity, AppCompatActivity and
     * TemplateStoreActivity, so it must be the host activity.
     */
    public FontListFragment(Context context, FontsList fontsList, String fontName){
     this.context = context;
     this.fontsList = fontsList;
     this.selectedFontName = fontName;
    }

    /**
     * Deletes each cached file named after a font's display name and skips files that do not
     * exist. It then drops the pack from the downloaded preference, which also refreshes the list.
     */
    private void deleteFontFiles(FontClass fontClass){
        for (int i = 0 ; i < fontClass.getFontList().size() ; i++){
            File fontFile = CacheFiles.fontFile(fontClass.getFontList().get(i).getDisplayName());
            if (fontFile.exists()){
                fontFile.delete();
            }
        }
        removeDownloadedFont(fontClass);
    }

    /**
     * The list is reloaded from the FontManager config after the removal rather than edited in
     * place, so the rows match what is stored.
     */
    private void removeMyFont(FontClass fontClass){
        FontManager.getInstance().removeFont(fontClass);
        fontsList.setFontClasses(FontManager.getInstance().loadFontConfig().getFonts());
        adapter.resetCount(fontsList.getFontClasses().size());
        adapter.notifyDataSetChanged();

        // When the last entry is gone, showFontsList runs again so the empty state and the Add
        // Font buttons are shown.
        if (fontsList.getFontClasses().size() == 0){
            showFontsList(fontsList, selectedFontName);
        }
    }

    /**
     * Downloads the files one after another on a new single-thread executor. A failed file does
     * not stop the later ones, and the result is true only if every downloadFile call returned
     * true, which includes an empty list. The callback is posted to the main looper so it may
     * touch views and the activity.
     */
    public static void checkFontsDownloaded(final List<FontList> fontList, final app.callback.BooleanCallback callback) {
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                boolean allDownloaded = true;
                for (int i = 0; i < fontList.size(); i++) {
                    File file = CacheFiles.fontFile(fontList.get(i).getDisplayName());
                    boolean downloaded = CacheFiles.downloadFile(fontList.get(i).getUrl(), file);
                    if (!downloaded)
                        allDownloaded = false;
                }
                // The anonymous Runnable can capture only effectively final locals, so the flag is
                // copied first.
                boolean finalAllDownloaded = allDownloaded;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalAllDownloaded);
                    }
                });

            }
        });
    }

    /**
     * Shows a loading dialog while checkFontsDownloaded runs and dismisses it once the result
     * arrives. On success the pack is marked as cached, saved in the editor FontManager and in the
     * downloaded preference, and returned as the activity result before the activity finishes. On
     * failure only the dialog is dismissed.
     */
    private void downloadAndSelect(FontClass fontClass, Context context){
        ((PhotoEditorBaseActivity)context).showDefaultLoadingDialog(false);

        List<String> paths = new ArrayList<>();
        for (int i = 0; i < fontClass.getFontList().size(); i++){
            paths.add(fontClass.getFontList().get(i).getUrl());
        }

        checkFontsDownloaded(fontClass.getFontList(), new BooleanCallback() {
            @Override
            public void onResult(boolean result) {
                ((PhotoEditorBaseActivity)context).dismissLoadingDialog();
                if (result) {
                    fontClass.setFromCache(true);
                    app.editor.ui.FontManager.getInstance().saveFontClass(fontClass, context);
                    saveDownloadedFont(fontClass);
                    adapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    // param1 is the pack's first font display name, so the pack must hold at least
                    // one font. param3 carries the pack name.
                    intent.putExtra("param1", fontClass.getFontList().get(0).getDisplayName());
                    intent.putExtra("param2", FilterCreater.OptionType.FONT_SELECTION);
                    intent.putExtra("param3", fontClass.getName());
                    ((AppCompatActivity) FontListFragment.this.context).setResult(Activity.RESULT_OK, intent);
                    ((AppCompatActivity) FontListFragment.this.context).finish();
                }
            }
        });
    }

    /**
     * The adapter is created and attached only once. Later calls only reset its count, because the
     * bind callbacks read the fontsList field at bind time and so pick up a replaced list. The
     * progress bar is hidden on both paths.
     */
    private void setupAdapter(){
        if (adapter == null) {
            adapter = new CountedAdapter();
            adapter.setData(fontsList.getFontClasses().size(), new ViewHolderAdapter() {
                @Override
                public int getItemViewType(int position) {
                    // There is a single view type. The holder class is decided in createViewHolder
                    // from the tab flags.
                    return 0;
                }

                @Override
                public void bindViewHolder(int position, RecyclerView.ViewHolder holder){
                    if (holder instanceof DownloadedFontHolder){
                        DownloadedFontHolder fontHolder = (DownloadedFontHolder) holder;
                        FontClass fontCls = fontsList.getFontClasses().get(position);
                        String name = "";
                        // Positions are stored as tags because the click listeners are set once in
                        // each holder's constructor and read the position back from the clicked
                        // view.
                        holder.itemView.setTag(position);
                        fontHolder.deleteButton.setTag(position);
                        fontHolder.selectIcon.setTag(position);
                        int count = fontCls.getFontList().size();
                        String fontNumber = fontCls.getFontList().size() + " " + context.getResources().getString(R.string.string_font) ;
                        fontHolder.countView.setText(fontNumber);
                        if(count > 0) {
                            name = fontCls.getFontList().get(0).getDisplayName();
                        }

                        // A collapsed row shows its count and background. The expanded row, the
                        // one last tapped, shows the delete button and the select icon instead.
                        if (selectedIndex != position) {
                            fontHolder.deleteButton.setVisibility(View.INVISIBLE);
                            fontHolder.nameView.setVisibility(View.VISIBLE);
                            fontHolder.countView.setVisibility(View.VISIBLE);
                            fontHolder.backgroundView.setVisibility(View.VISIBLE);
                            // The match works in both directions. A selected name of "Roboto"
                            // matches a first font named "Roboto-Bold", because
                            // "Roboto-Bold".contains("Roboto") is true.
                            if (selectedFontName.contains(name)||name.contains(selectedFontName)) {
                                fontHolder.selectIcon.setImageResource(R.drawable.ic_font_selected);
                                fontHolder.selectIcon.setVisibility(View.VISIBLE);
                            } else {
                                fontHolder.selectIcon.setVisibility(View.GONE);
                            }
                            fontHolder.nameView.setTextColor(context.getResources().getColor(R.color.pure_white));
                        }else {
                            fontHolder.deleteButton.setVisibility(View.VISIBLE);
                            fontHolder.selectIcon.setVisibility(View.VISIBLE);

                            if (selectedFontName.contains(name)||name.contains(selectedFontName)) {
                                fontHolder.selectIcon.setImageResource(R.drawable.ic_font_selected);
                            } else {
                                // In the expanded row, a pack that is not in use shows the tick
                                // icon, which applies the pack when tapped.
                                fontHolder.selectIcon.setImageResource(R.drawable.ic_tick_okay);
                            }
                            fontHolder.nameView.setVisibility(View.VISIBLE);
                            fontHolder.countView.setVisibility(View.GONE);
                            fontHolder.backgroundView.setVisibility(View.GONE);
                            fontHolder.nameView.setTextColor(context.getResources().getColor(R.color.white));
                        }
                        // The pack in use never shows its delete button, even when expanded, and
                        // always shows its count.
                        if (selectedFontName.contains(name)||name.contains(selectedFontName)){
                            fontHolder.deleteButton.setVisibility(View.INVISIBLE);
                            fontHolder.countView.setVisibility(View.VISIBLE);
                        }
                        fontHolder.nameView.setText(fontCls.getName());
                        // The pack name is previewed in its own first font when FontUtils can load
                        // it.
                        Typeface face = FontUtils.loadFont(name);
                        if(face!=null){
                            fontHolder.nameView.setTypeface(face);
                        }
                    }else {
                        // Store cells show the rounded cover thumbnail and the font count. The
                        // icon depends on whether the first font already loads, so the pack must
                        // hold at least one font.
                        StoreFontHolder fontHolder = (StoreFontHolder) holder;
                        FontClass fontCls = fontsList.getFontClasses().get(position);
                        holder.itemView.setTag(position);
                        Glide.with(context).load(fontCls.getThumbUrl2()).apply(new RequestOptions().transform(new RoundedCorners(getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half)))).transition(DrawableTransitionOptions.withCrossFade()).into(fontHolder.coverImage);
                        fontHolder.fontCountView.setText(fontCls.getFontList().size() + " " + context.getResources().getString(R.string.string_font));
                        if (FontUtils.loadFont(fontCls.getFontList().get(0).getDisplayName())==null){
                            fontHolder.addImage.setImageResource(R.drawable.ic_add_font);
                        }else {
                            fontHolder.addImage.setImageResource(R.drawable.ic_font_downloaded);
                        }
                    }
                }

                @Override
                public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
                    // The flags are read when a holder is created, so a holder built for one mode
                    // is only ever bound in that mode.
                    if (isDownloadList || isMyFonts)
                        return new DownloadedFontHolder(LayoutInflater.from(getActivity()).inflate(R.layout.font_downloaded_item_layout, null, false));
                    else
                        return new StoreFontHolder(LayoutInflater.from(getActivity()).inflate(R.layout.font_store_item_layout, null, false));
                }
            });
            adapter.setListener(new TabCallback() {
                @Override
                public void onTabSelected(int index) {
                }
            });
            // The empty tab listener is only attached; no tab events are handled here.
            binding.fontList.setAdapter(adapter);
        } else {
            adapter.resetCount(fontsList.getFontClasses().size());
        }
        binding.progressBar.setVisibility(View.GONE);
    }
    


    /**
     * With fonts, the list and the main Add Font button are shown; with none, only the empty
     * container is shown. Nothing happens before the binding exists.
     */
    private void updateEmptyState(int fontCount) {
        if (binding != null) {
            if (fontCount > 0) {
                // Has fonts - show RecyclerView
                binding.fontList.setVisibility(View.VISIBLE);
                binding.addFontBtnMain.setVisibility(View.VISIBLE);
                binding.noFontsContainer.setVisibility(View.GONE);
            } else {
                // No fonts - show empty state
                binding.fontList.setVisibility(View.GONE);
                binding.noFontsContainer.setVisibility(View.VISIBLE);
                binding.addFontBtnMain.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Reads the JSON preference, or starts from an empty set when it is unset. It removes stored
     * packs with the same name and evicts each of their fonts from the FontUtils cache, then
     * writes the result back. The tab is then shown from the stored list, the pack is also removed
     * from the editor FontManager, and an empty result switches the tab to its empty state.
     */
    public void removeDownloadedFont(FontClass fontClass){
        String downloadedFontConfig = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
        DownloadedFontJsonData downloadedFontJsonData;
        if(!TextUtils.isEmpty(downloadedFontConfig)) {
            Gson gson = new Gson();
            downloadedFontJsonData = gson.fromJson(downloadedFontConfig, DownloadedFontJsonData.class);
        }else {
            downloadedFontJsonData = new DownloadedFontJsonData();
            downloadedFontJsonData.setFonts(new ArrayList<FontClass>());
        }

        for(int i =0 ; i< downloadedFontJsonData.getFonts().size();i++){
            if(downloadedFontJsonData.getFonts().get(i).getName().equals(fontClass.getName())){
                downloadedFontJsonData.getFonts().remove(downloadedFontJsonData.getFonts().get(i));
                for (int j = 0 ; j < fontClass.getFontList().size() ; j++){
                    FontUtils.evictFont(fontClass.getFontList().get(j).getDisplayName());
                }
            }
        }

        // Static and protected fields are left out of the serialised JSON.
        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
        String jsonVal = gson.toJson(downloadedFontJsonData);
        PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG", jsonVal);
        fontsList.setFontClasses(downloadedFontJsonData.getFonts());
        adapter.resetCount(fontsList.getFontClasses().size());
        adapter.notifyDataSetChanged();
        app.editor.ui.FontManager.getInstance().removeFontClass(fontClass, context);

        if (fontsList.getFontClasses().size() == 0){
            showFontsList(fontsList, selectedFontName);
        }
    }

    /**
     * Stores the new list and selection and re-derives both tab flags from its display name. The
     * Downloaded tab loads packs from the preference, the My Fonts tab loads them from the
     * FontManager config, and store tabs keep the packs they were given and always show the list.
     */
    public void showFontsList(FontsList fontsList, String selectedFontName) {
       this.fontsList = fontsList;
       this.selectedFontName = selectedFontName;
        isDownloadList = fontsList.getDisplayName().equals(getString(R.string.string_downloaded));
        isMyFonts = fontsList.getDisplayName().equals(getString(R.string.string_my_fonts));

        // Header Add Font button is shown only on the My Fonts tab
        binding.addFontBtn.setVisibility(isMyFonts ? View.VISIBLE : View.GONE);
        // Main Add Font button, likewise only on the My Fonts tab
        binding.addFontBtnMain.setVisibility(isMyFonts ? View.VISIBLE : View.GONE);

        if (isDownloadList){
            String downloadedFontConfig = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
            DownloadedFontJsonData downloadedFont;
            if (!TextUtils.isEmpty(downloadedFontConfig)) {
                Gson gson = new Gson();
                downloadedFont = gson.fromJson(downloadedFontConfig, DownloadedFontJsonData.class);
                // The tab's packs are replaced with the stored ones, so the adapter count taken
                // later matches the preference.
                this.fontsList.setFontClasses(downloadedFont.getFonts());

                // Handle empty state for downloaded fonts
                if (binding != null) {
                    if (downloadedFont.getFonts().size() > 0) {
                        binding.fontList.setVisibility(View.VISIBLE);
                        binding.noFontsContainer.setVisibility(View.GONE);
                    } else {
                        binding.fontList.setVisibility(View.GONE);
                        binding.noFontsContainer.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no stored preference, a new empty list is built here, so the branch below
                // always shows the empty state. The tab keeps the packs it already had.
                downloadedFont = new DownloadedFontJsonData();
                downloadedFont.setFonts(new ArrayList<FontClass>());
                // Show empty state for no downloads
                if (binding != null) {
                    if (downloadedFont.getFonts().size() > 0) {
                        binding.fontList.setVisibility(View.VISIBLE);
                        binding.noFontsContainer.setVisibility(View.GONE);
                    } else {
                        binding.fontList.setVisibility(View.GONE);
                        binding.noFontsContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }else if (isMyFonts){
            DownloadedFontJsonData downloadedFontData = FontManager.getInstance().loadFontConfig();
            // The callback is created only once, even though showFontsList runs again on every
            // onCreateView and whenever the list becomes empty.
            if (fontCountCallback == null) {
            fontCountCallback = new Observable.OnPropertyChangedCallback(){

                @Override
                public void onPropertyChanged(Observable observable, int i) {
                    // Each change of the font count reloads the packs from the config and redraws
                    // every row.
                    FontListFragment.this.fontsList.setFontClasses(FontManager.getInstance().loadFontConfig().getFonts());
                    adapter.resetCount(FontListFragment.this.fontsList.getFontClasses().size());
                    adapter.notifyDataSetChanged();

                    // Re-entering showFontsList on an empty list does not register a second
                    // callback, because fontCountCallback is already set.
                    if (FontListFragment.this.fontsList.getFontClasses().size() == 0){
                        showFontsList(FontListFragment.this.fontsList, selectedFontName);
                    }

                    // Update empty state when the font count changes
                    updateEmptyState(FontManager.getInstance().loadFontConfig().getFonts().size());
                }
            };
            FontManager.getInstance().getFontCount().addOnPropertyChangedCallback(fontCountCallback);
            }
            // The packs are assigned after the registration, and the empty state follows the
            // config's current size.
            this.fontsList.setFontClasses(downloadedFontData.getFonts());

            // Show empty state if no fonts
            updateEmptyState(downloadedFontData.getFonts().size());
        }else {
            // Reset empty state for other tabs (store fonts, etc.)
            if (binding != null) {
                binding.fontList.setVisibility(View.VISIBLE);
                binding.noFontsContainer.setVisibility(View.GONE);
            }
        }
    }



    /**
     * Appends the pack unless a stored pack has the same name, so downloading again keeps one
     * entry. For example, with stored [A, B], saving B finds count 1 and adds nothing. The adapter
     * is not refreshed here.
     */
    public void saveDownloadedFont(FontClass fontClass){
        String downloadedFontConfig = PrefsHelper.getStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG");
        DownloadedFontJsonData downloadedFontJsonData;
        if(!TextUtils.isEmpty(downloadedFontConfig)) {
            Gson gson = new Gson();
            downloadedFontJsonData = gson.fromJson(downloadedFontConfig, DownloadedFontJsonData.class);
        }else {
            downloadedFontJsonData = new DownloadedFontJsonData();
            downloadedFontJsonData.setFonts(new ArrayList<FontClass>());
        }

        int count = 0;
        for(FontClass storedFont : downloadedFontJsonData.getFonts()){
            if(storedFont.getName().equals(fontClass.getName())){
                count =  count + 1;
            }
        }
        if (count == 0) {
            downloadedFontJsonData.getFonts().add(fontClass);
        }

        Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create();
        String jsonVal = gson.toJson(downloadedFontJsonData);
        PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_DOWNLOADED_CONFIG", jsonVal);

    }


    /**
     * Store grid cell. A click reads the position from the tag set in bindViewHolder and labels
     * the pack with this tab's name. It then downloads the pack when the first font cannot be
     * loaded, and otherwise returns the font at once as the activity result.
     */
    private class StoreFontHolder extends RecyclerView.ViewHolder {
        private DynamicHeightImageView coverImage;
        private ImageView addImage;
        private TextView fontCountView;

        public StoreFontHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.image);
            addImage = itemView.findViewById(R.id.addImage);
            fontCountView = itemView.findViewById(R.id.fontCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (int) view.getTag();
                    FontClass fontCls = fontsList.getFontClasses().get(pos);
                    String name = fontCls.getFontList().get(0).getDisplayName();
                    fontCls.setCategoryName(fontsList.getDisplayName());
                    if (FontUtils.loadFont(name) ==null){
                        downloadAndSelect(fontCls, context);
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("param1", fontCls.getFontList().get(0).getDisplayName());
                        intent.putExtra("param2", FilterCreater.OptionType.FONT_SELECTION);
                        intent.putExtra("param3", fontCls.getName());
                        ((AppCompatActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((AppCompatActivity) context).finish();
                    }
                }
            });
        }
    }

    /**
     * List row for the Downloaded and My Fonts tabs. Tapping the row expands it, the delete button
     * removes the pack by the path for the current tab, and the select icon returns the pack's
     * first font and name as the activity result. All three read their position from the view
     * tags.
     */
    private class DownloadedFontHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView countView;
        private ImageView deleteButton;
        private ImageView selectIcon;
        private View backgroundView;

        public DownloadedFontHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.textName);
            countView = itemView.findViewById(R.id.fontCount);
            deleteButton = itemView.findViewById(R.id.fontDelete);
            selectIcon = itemView.findViewById(R.id.select);
            RelativeLayout rl = itemView.findViewById(R.id.container);
            backgroundView = itemView.findViewById(R.id.backgroundView);
            itemView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (int) view.getTag();
                            // A full refresh is used so that the row expanded before collapses as
                            // well.
                            selectedIndex = pos;
                            adapter.notifyDataSetChanged();
                        }
                    });
            deleteButton.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (int) view.getTag();
                            // On a tab with neither flag set, nothing is removed and the rows are
                            // only redrawn.
                            if (isDownloadList){
                                deleteFontFiles(fontsList.getFontClasses().get(pos));
                            }else if (isMyFonts){
                                removeMyFont(fontsList.getFontClasses().get(pos));
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

            selectIcon.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int pos = (int) view.getTag();
                            FontClass fontClass = fontsList.getFontClasses().get(pos);
                            String fontName = fontClass.getFontList().get(0).getDisplayName();
                            Intent intent = new Intent();
                            intent.putExtra("param1", fontName);
                            intent.putExtra("param3", fontClass.getName());
                            intent.putExtra("param2", FilterCreater.OptionType.FONT_SELECTION);
                            ((TemplateStoreActivity) context).setResult(Activity.RESULT_OK, intent);
                            ((TemplateStoreActivity) context).finish();
                        }
                    });
        }
    }

    /**
     * The first call inflates the layout and picks a layout manager: a single-column list without
     * padding for the list tabs, or a two-column grid with 8dp side padding for store tabs. Later
     * calls reuse rootView and first detach it from its old parent, since a view can have only one
     * parent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            binding = LayoutFontListingFragmentBinding.inflate(inflater);
            rootView = binding.getRoot();
            isDownloadList = fontsList.getDisplayName().equals(getString(R.string.string_downloaded));
            isMyFonts = fontsList.getDisplayName().equals(getString(R.string.string_my_fonts));
            if (isDownloadList || isMyFonts){
                binding.fontList.setLayoutManager(new LinearLayoutManager(getActivity()));
                binding.fontList.setPadding(0, 0, 0, 0);
            }else {
                binding.fontList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
                binding.fontList.setPadding(Utils.dpToPixelsApp(8), 0, Utils.dpToPixelsApp(8), 0);
            }
        }else {
            if (rootView.getParent() != null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        // showFontsList runs before setupAdapter so that the item count is taken from the packs it
        // has just loaded.
        showFontsList(fontsList, selectedFontName);
        setupAdapter();

        // Add Font button in header (list state)
        binding.addFontBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotoEditorBaseActivity)getActivity()).pickFont();
            }
        });

        // Add Font button in main position (empty state)
        binding.addFontBtnMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PhotoEditorBaseActivity)getActivity()).pickFont();
            }
        });

        return rootView;
    }

    /**
     * Unregistering stops the FontManager singleton from holding and calling this destroyed
     * fragment. Clearing the field lets a later showFontsList register again.
     */
    @Override
    public void onDestroy() {
        if (fontCountCallback != null) {
            FontManager.getInstance().getFontCount().removeOnPropertyChangedCallback(fontCountCallback);
            fontCountCallback = null;
        }
        super.onDestroy();
    }
}
