/*
 * Shows the given names as a tappable list dialog and passes the tapped name to the callback.
 */
package com.altarel.photo.filter.editor.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.callback.TextCallback;

import java.util.List;

/**
 * Popup of suggested user names; the one picked goes to the callback.
 */
public class UsernameSuggestionPopup {

    private final Activity activity;
    private final List<String> suggestions;
    private final TextCallback callback;

    public UsernameSuggestionPopup(Activity activity, List<String> suggestions, TextCallback callback) {
        this.activity = activity;
        this.suggestions = suggestions;
        this.callback = callback;
    }

    public void show() {
        // The listener captures this array, so which indexes the names in the order they were
        // shown.
        final String[] items = suggestions.toArray(new String[0]);
        new AlertDialog.Builder(activity)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The callback runs before dismiss. Closing the dialog without tapping a
                        // name never calls it.
                        callback.onTextChanged(items[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
