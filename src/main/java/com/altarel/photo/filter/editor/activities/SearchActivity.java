package com.altarel.photo.filter.editor.activities;

import android.app.Activity;
import android.os.Bundle;

import com.altarel.photo.filter.editor.fragments.SearchFragment2;

public class SearchActivity extends SettingsBaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 inflates only the shared base layout, with nothing inside content_frame.
        setContentView(-1);

        attachFragment(new SearchFragment2());
    }


    /**
     * From the search page, back ends the activity with RESULT_CANCELED. Other pages use the base
     * rules.
     */
    @Override
    public void onBackPressed() {
        if (currentSettingsFragment instanceof SearchFragment2) {
            ((Activity) context).setResult(RESULT_CANCELED);
            ((Activity) context).finish();
        } else {
            super.onBackPressed();
        }
    }
}
