/*
 * Declares no methods, so implementing it adds only the type.
 */
package app.callback;

public interface BottomToolBarListener {
}
