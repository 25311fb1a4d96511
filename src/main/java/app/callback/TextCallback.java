/*
 * Passes the current text String whenever it changes.
 */
package app.callback;

public interface TextCallback {
    void onTextChanged(String text);
}
