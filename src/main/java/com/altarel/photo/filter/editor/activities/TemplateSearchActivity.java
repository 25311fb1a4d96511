/*
 * Opens a TemplateSearchFragment in the content frame. Its attachFragment makes each attached
 * fragment replace the frame's content and join the back stack, tagged with its class name.
 * Pressing back runs the base behaviour and then finishes the activity.
 */
package com.altarel.photo.filter.editor.activities;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.altarel.photo.filter.editor.R;
import com.altarel.photo.filter.editor.fragments.BaseFragment;

import ralnonix.TemplateSearchFragment;

public class TemplateSearchActivity extends EditorBaseActivity {


    @Override
    public void attachFragment(BaseFragment FragmentXX) {
        // Stored in the inherited field before the transaction, so the current fragment is
        // recorded even if the commit throws.
        fragment = FragmentXX;

        String tag = "";
        if (TextUtils.isEmpty(tag)) {
            tag = FragmentXX.getClass().getName();
        }
        // commit throws IllegalStateException once the activity state has been saved; the
        // exception is caught and the fragment is not shown.
        try {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            transaction.replace(R.id.content_frame, fragment, tag);


            transaction.addToBackStack(tag).commit();


        } catch (IllegalStateException e) {
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the base back handling, so back closes this screen even when the back
        // stack still has entries.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lightx_fragment);
        openSearchFragment();
    }


    private void openSearchFragment() {


        TemplateSearchFragment Fragment = new TemplateSearchFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("param4", 101);
        Fragment.setArguments(bundle);

        onFragmentEvent(Fragment, null, false);
    }

}
