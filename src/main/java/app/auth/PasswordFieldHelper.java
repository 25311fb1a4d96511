/*
 * The toggle's selected state is the only record of whether the field's text shows.
 * togglePasswordVisibility reads that state to choose between the visible-password input type and
 * hidePassword. Both paths put the cursor back at the end of the text after changing the input
 * type.
 */
package app.auth;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Shows or masks a password field; the toggle icon is selected while the password shows.
 */
public class PasswordFieldHelper {

    public static void togglePasswordVisibility(EditText field, ImageView toggle) {
        if (toggle.isSelected()) {
            hidePassword(field, toggle);
        } else {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            toggle.setSelected(true);
            field.setSelection(field.getText().length());
        }
    }

    public static void hidePassword(EditText field, ImageView toggle) {
        field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        toggle.setSelected(false);
        field.setSelection(field.getText().length());
    }

    /**
     * Drops every typed character that is neither a letter nor a digit.
     */
    public static void allowOnlyLettersAndDigits(EditText field) {
        // Android passes only the newly inserted range source[start, end) to the filter. Returning
        // null keeps that input as typed, while a returned string replaces it.
        field.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (Character.isLetterOrDigit(source.charAt(i))) {
                    kept.append(source.charAt(i));
                }
            }
            // Example: typing "a-b" keeps "ab", 2 of 3 characters, so "ab" is inserted instead.
            // Typing "ab" keeps both, so null is returned and the input is left alone.
            return kept.length() == end - start ? null : kept.toString();
        }});
    }
}
