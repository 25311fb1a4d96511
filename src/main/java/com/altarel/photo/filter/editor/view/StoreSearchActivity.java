/*
 * Search screen that shows its clear button only while the search field holds text.
 */
package com.altarel.photo.filter.editor.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.activities.EditorBaseActivity;

public class StoreSearchActivity extends EditorBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the lookups below, which search it for the field and the
        // clear button.
        setContentView(R.layout.activity_store_search);
        ((EditText)(findViewById(R.id.searchQueary))).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This runs on every edit, so the clear button appears with the first character
                // and is set to GONE, freeing its space, once the field is emptied.
                findViewById(R.id.clearSearch).setVisibility(s!=null&&s.length()>0?View.VISIBLE:View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
