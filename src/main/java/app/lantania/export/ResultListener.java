/*
 * A single callback that hands a MaskFilter2 result back to the caller.
 */
package app.lantania.export;

import app.editor.tools.MaskFilter2;

public interface ResultListener {

	void onResult(MaskFilter2 maskFilter2);
}
