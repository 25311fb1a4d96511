/*
 * Keeps the user's imported fonts in a JSON list stored in preferences and exposes the list size
 * as an observable. addFont parses a font file, copies it into the font cache under its family
 * name, and files it under a category taken from the font's first name. removeFont deletes the
 * cached files and the category entry. Every read goes through loadFontConfig, which deserializes
 * a fresh object from the stored JSON, so a change persists only when a modified object is passed
 * to saveFontConfig.
 */
package com.altarel.photo.filter.editor.managers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.databinding.ObservableInt;

import com.google.gson.Gson;

import app.auth.DocumentFileUtils;
import app.design.CacheFiles;
import app.filter.layers.BaseLayer;
import app.manager.TemplateEditor;

import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.template.models.DownloadedFontJsonData;
import com.altarel.photo.filter.editor.template.models.FontClass;
import com.altarel.photo.filter.editor.template.models.FontList;
import com.altarel.photo.filter.editor.template.observables.LightxObservableInt;
import com.altarel.photo.filter.editor.util.FontUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import font.Font2;
import font.FontParser;

public class FontManager {


    private static FontManager instance;
    private ObservableInt fontCount;
    private Handler handler;

    private FontManager() {

        // new Handler() binds to the calling thread's Looper and throws if that thread has none,
        // so getInstance must first be called from such a thread.
        handler = new Handler();
        fontCount = new LightxObservableInt(handler);
    }

    /**
     * Returns the position of the first category whose name matches case-insensitively, or -1 when
     * none does.
     */
    private int findFontIndex(String name){
        int fontCount=-1;
            DownloadedFontJsonData downloadedFontJsonData = loadFontConfig();

            for (FontClass font : downloadedFontJsonData.getFonts()) {
                if (font.getCategoryName().equalsIgnoreCase(name)) {
                    fontCount = downloadedFontJsonData.getFonts().indexOf(font);
                    break;
                }
            }
        return fontCount;
    }

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    private void saveFontConfig(DownloadedFontJsonData downloadedFontJsonData) {
        if(downloadedFontJsonData!=null) {
            String json = new Gson().toJson(downloadedFontJsonData);
            PrefsHelper.putStringPref(PhotoApplication.getInstance2(), "PREFERENCE_FONT_ADDED_CONFIG", json);
        }
    }

    /**
     * Returns the category the font was filed under, or null when the file is missing or cannot be
     * parsed. With needToReturn true, the font is also applied to the selected template layer,
     * which must be a BaseLayer.
     */
    public FontClass addFont(Context context,Uri uriFromFile, boolean needToReturn) {
        File fontFile = DocumentFileUtils.getFileFromUri(context, uriFromFile);
        if (fontFile.exists()) {
            try {
                Font2 font2 = FontParser.parse(fontFile.getPath());
                String family = font2.getFamily();
                String name = font2.getNames().toArray()[0].toString();
                String fontName = name;
                // The category is the text before the first hyphen, so a name such as Sans-Bold
                // goes under Sans, and a name without a hyphen is used whole.
                String[] split = fontName.split("-");


                File file = CacheFiles.fontFile(family);

                // A family already in the cache is not copied again, so a later font with the same
                // family keeps the first file.
                if(!file.exists()){
                    CacheFiles.copyFontToCache(fontFile.getPath(),family);
                }
                //Create Font object and save in application config so that it is used when the app restarts
                int fontCount=findFontIndex(split[0]);
                FontClass fontClass = null;
                if (fontCount != -1) {
                    fontClass = loadFontConfig().getFonts().get(fontCount);
                } else {
                    fontClass = new FontClass();
                }
                ArrayList<FontList> fontLists = null;

                if (fontClass.getFontList() == null) {
                    fontLists = new ArrayList<>();
                } else {
                    fontLists = (ArrayList<FontList>) fontClass.getFontList();
                }

                FontList newFontList = new FontList();
                newFontList.setName(family);
                newFontList.setUrl(fontFile.getPath());
                newFontList.setLocal(true);
                if (!fontClass.containsFont(newFontList.getFontName())) {
                    fontLists.add(newFontList);
                }
                fontClass.setName(split[0]);
                fontClass.setCategoryName(split[0]);
                fontClass.setFontList(fontLists);

                // Reloaded because fontClass came from an earlier, separate deserialization; the
                // old entry is removed by index and the updated one appended, which moves an
                // existing category to the end of the list.
                DownloadedFontJsonData downloadedFontJsonData = loadFontConfig();
                if (fontCount != -1) {
                    downloadedFontJsonData.getFonts().remove(fontCount);
                }
                downloadedFontJsonData.getFonts().add(fontClass);
                saveFontConfig(downloadedFontJsonData);
                if (needToReturn) {
                    BaseLayer baseLayer = (BaseLayer) TemplateEditor.getInstance().getSelectedItem().get();
                    TemplateEditor.getInstance().setItemFont(baseLayer, fontClass.getName(), fontClass.getFontList().get(0).getDisplayName());
                }
                int localFontCount = downloadedFontJsonData.getFonts().size();
                // notifyChange follows set so observers are told even when the count is unchanged,
                // as when a font joins an existing category.
                this.fontCount.set(localFontCount);
                this.fontCount.notifyChange();
                return fontClass;

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        return null;
    }

    public void removeFont(FontClass fontClass) {
        int index=findFontIndex(fontClass.getCategoryName());
        DownloadedFontJsonData downloadedFontJsonData=loadFontConfig();
        // A font's cached file may be keyed by its name or by its url, so the url is tried only
        // when no file exists for the name.
        for(FontList fontList:fontClass.getFontList()){
            File file = CacheFiles.fontFile(fontList.getName());
            if (file.exists()) {
                file.delete();
            }else{
                File file1=CacheFiles.fontFile(fontList.getUrl());
                if(file1.exists()){
                    file1.delete();
                }
            }
            FontUtils.evictFont(fontList.getDisplayName());
        }
        // Removal uses the index found before the loop; a category not in the config still has its
        // files deleted, and the config is saved unchanged.
        if(index!=-1)
            downloadedFontJsonData.getFonts().remove(index);
        saveFontConfig(downloadedFontJsonData);
    }

    public ObservableInt getFontCount() {
        return this.fontCount;
    }

    /**
     * Missing or empty JSON yields an empty, non-null font list, so callers can call getFonts
     * without a null check.
     */
    public DownloadedFontJsonData loadFontConfig() {
        DownloadedFontJsonData downloadedFontJsonData = null;

        String fontConfig = PrefsHelper.getStringPref(BaseApplication.getInstance(), "PREFERENCE_FONT_ADDED_CONFIG");

        if (!TextUtils.isEmpty(fontConfig)) {
            downloadedFontJsonData = new Gson().fromJson(fontConfig, DownloadedFontJsonData.class);
        } else {
            downloadedFontJsonData = new DownloadedFontJsonData();
            downloadedFontJsonData.setFonts(new ArrayList<>());
        }
        return downloadedFontJsonData;
    }
}
