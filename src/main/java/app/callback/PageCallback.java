/*
 * Reports the int position of the page that was selected.
 */
package app.callback;

public interface PageCallback {
    void onPageSelected(int pos);
}
