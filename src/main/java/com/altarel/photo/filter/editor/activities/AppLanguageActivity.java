/*
 * Shows a two-column grid of 29 fixed languages, lets the user tap one, and on apply stores the
 * choice and switches the application locale. onCreate inflates the screen and wires the cancel
 * and apply buttons. It must call populateLanguages before setupRecyclerView, because the grid
 * reads both the list and the current choice. The choice lives in selectedLanguage, which is read
 * by the grid's bind code and rewritten by its click handler. onClick then persists it.
 */
package com.altarel.photo.filter.editor.activities;

import app.adapter.CountedAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.ViewHolderAdapter;

import app.auth.RequestSigner;
import app.databinding.AppLanguageBinding;
import app.editor.ToolParams;
import app.net.url.AppUrlBuilder;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.application.BaseApplication;
import com.altarel.photo.filter.editor.application.PhotoApplication;
import com.altarel.photo.filter.editor.localization.LocalizationActivity;
import com.altarel.photo.filter.editor.login.LoginManager;
import com.altarel.photo.filter.editor.managers.PrefsHelper;
import com.altarel.photo.filter.editor.protools.view.ToastHelper;

import java.util.ArrayList;

public class AppLanguageActivity extends LocalizationActivity implements View.OnClickListener {

  /**
   * Entry i sits at index i - 1 (order 1 at index 0), which the scroll position and the
   * order-based comparisons rely on.
   */
  private ArrayList<ToolParams> languages;
  private AppLanguageBinding binding;
  private CountedAdapter adapter;
  /**
   * populateLanguages always replaces this with a list entry before the grid is built, so the bind
   * code never sees null.
   */
  private ToolParams selectedLanguage = null;

  private void populateLanguages() {
    languages = new ArrayList<>();
    languages.add(new ToolParams(1, "English", "English", "en"));
    languages.add(new ToolParams(2, "Spanish", "Español", "es"));
    languages.add(new ToolParams(3, "Indonesian", "Bahasa Indonesia", "id"));
    languages.add(new ToolParams(4, "Russian", "P\u0443\u0441\u0441\u043a\u0438\u0439", "ru"));
    languages.add(new ToolParams(5, "Arabic", "العربية", "ar"));
    languages.add(new ToolParams(6, "Portuguese", "Português", "pt"));
    languages.add(new ToolParams(7, "Hindi", "हिंदी", "hi"));
    languages.add(new ToolParams(8, "French", "Français", "fr"));
    languages.add(new ToolParams(9, "German", "Deutsch", "de"));
    languages.add(new ToolParams(10, "Italian", "Italiano", "it"));
    languages.add(new ToolParams(11, "Turkish", "Türkçe", "tr"));
    languages.add(new ToolParams(12, "Vietnamese", "Tiếng Việt", "vi"));
    languages.add(new ToolParams(13, "Polish", "Polski", "pl"));
    languages.add(new ToolParams(14, "Thai", "ไทย", "th"));
    // The two "zh" entries share a key and differ only by their extra value, "TW" or "CN".
    languages.add(new ToolParams(15, "Chinese Traditional", "簡體中文", "zh", "TW"));
    languages.add(new ToolParams(16, "Chinese Simplified", "简体中文", "zh", "CN"));
    languages.add(new ToolParams(17, "Dutch", "Nederlands", "nl"));
    languages.add(new ToolParams(18, "Bangla-Indian", "বাংলা", "bn"));
    languages.add(new ToolParams(19, "Malay", "Melayu", "ms"));
    languages.add(new ToolParams(20, "Finnish", "Suomalainen", "fi"));
    languages.add(new ToolParams(21, "Japanese", "日本語", "ja"));
    languages.add(new ToolParams(22, "Korean", "한국어", "ko"));
    languages.add(new ToolParams(23, "Swedish", "Svenska", "sv"));
    languages.add(new ToolParams(24, "Kannada", "ಕನ್ನಡ", "kn"));
    languages.add(new ToolParams(25, "Norwegian", "Norsk", "nb"));
    languages.add(new ToolParams(26, "Tamil", "தமிழ்", "ta"));
    languages.add(new ToolParams(27, "Telugu", "తెలుగు", "te"));
    languages.add(new ToolParams(28, "Malayalam-Indian", "മലയാളം", "ml"));
    languages.add(new ToolParams(29, "Danish", "Dansk", "da"));

    // The first entry (order 1) stays selected when no entry matches the current language and
    // suffix.
    selectedLanguage = languages.get(0);
    String suffix = AppUrlBuilder.suffix;
    // Entries whose key AppUrlBuilder.language does not contain are skipped. With an empty or null
    // suffix, the first entry that remains is taken; otherwise its extra must equal the suffix.
    // With suffix "CN" and a language containing "zh", order 15 is skipped because "TW" differs,
    // and order 16 is chosen.
    for(ToolParams p : languages) {
      if (!AppUrlBuilder.language.contains(p.getKey())){
        continue;
      }
      if(TextUtils.isEmpty(suffix)){
        selectedLanguage = p;
        break;
      }
      if(!TextUtils.isEmpty(p.getExtra()) && suffix.equals(p.getExtra())){
        selectedLanguage = p;
        break;
      }
    }
  }

  private void setupRecyclerView() {
    GridLayoutManager manager = new GridLayoutManager(this, 2);
    binding.recyAppLanguage.setLayoutManager(manager);
    // Converts the 1-based order back to a list index, for example order 16 to position 15.
    binding.recyAppLanguage.smoothScrollToPosition(selectedLanguage.getOrder()-1);
    adapter = new CountedAdapter();
    // The adapter is given only the item count, and the callback fetches each item from languages
    // by position.
    adapter.setData(languages.size(), new ViewHolderAdapter() {
      @Override public RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(AppLanguageActivity.this)
            .inflate(R.layout.app_language_item_layout, parent, false);
        return new LanguageViewHolder(v);
      }

      @Override public void bindViewHolder(int position, RecyclerView.ViewHolder holder) {
        if (holder instanceof LanguageViewHolder) {
          LanguageViewHolder h = (LanguageViewHolder) holder;
          // The position is stored on the item view so that the click handler reads the row that
          // was bound most recently, not a position captured when the listener was created.
          holder.itemView.setTag(position);
          final ToolParams item = languages.get(position);
          // Entries are matched by their order number, so the highlight and the tick icon follow
          // whichever entry has the same order as selectedLanguage.
          h.card.setSelected(selectedLanguage.getOrder() == item.getOrder());
          h.selectedIcon.setVisibility(selectedLanguage.getOrder() == item.getOrder()?View.VISIBLE:View.GONE);
          h.card.invalidate();
          h.countryName.setText(item.getLabel());
          h.languageName.setText(item.getPath());
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
              int pos = (int) v.getTag();
              selectedLanguage = languages.get(pos);
              // Rebinding every row clears the highlight of the previously selected cell and sets
              // it on the new one.
              adapter.notifyDataSetChanged();
            }
          });
        }
      }

      @Override public int getItemViewType(int position) {
        return 0;
      }
    });
    binding.recyAppLanguage.setAdapter(adapter);
  }

  private void showUpdatedToast() {
    String message = getResources().getString(R.string.string_app_language_updated);
    ToastHelper.showToastWithLayout(message, 700L, R.layout.toast_layout_lang);
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    // Cancel closes the screen without saving, so a tapped choice takes effect only through apply.
    if (id == R.id.img_cancel_app_language) {
      finish();
    } else if (id == R.id.tv_apply) {
      // Both preferences are written before applyLocale, resetCache and initSession run, and
      // setLocale receives the locale the application reports after the change.
      PrefsHelper.putStringPref(this, "PREFF_LANGUAGE", selectedLanguage.getKey());
      PrefsHelper.putStringPref(this, "PREFF_LANGUAGE_COUNTRY",
          selectedLanguage.getExtra());
      PhotoApplication.getInstance2()
          .applyLocale(selectedLanguage.getKey(), selectedLanguage.getExtra());
      BaseApplication.getInstance().resetCache();
      RequestSigner.initSession(LoginManager.getInstance().getSystemRefKey());
      setLocale(PhotoApplication.getInstance2().getDefaultLocale(this));
      finish();
      showUpdatedToast();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = AppLanguageBinding.inflate(LayoutInflater.from(this));
    setContentView(binding.getRoot());
    binding.imgCancelAppLanguage.setOnClickListener(this);
    binding.tvApply.setOnClickListener(this);
    populateLanguages();
    setupRecyclerView();
  }

  /**
   * Looks up the four child views once per inflated item so that binding only updates them.
   */
  private class LanguageViewHolder extends RecyclerView.ViewHolder {
    private TextView languageName, countryName;
    private ImageView selectedIcon;
    private View card;

    public LanguageViewHolder(View v) {
      super(v);
      languageName = (TextView) v.findViewById(R.id.tv_langName);
      countryName = (TextView) v.findViewById(R.id.tv_country_name);
      selectedIcon = (ImageView) v.findViewById(R.id.img_lang_card_selected);
      card = v.findViewById(R.id.cardContainer);
    }
  }
}
