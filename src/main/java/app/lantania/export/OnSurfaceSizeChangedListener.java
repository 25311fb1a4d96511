package app.lantania.export;

import javax.microedition.khronos.opengles.GL10;

/**
 * Listens on size change events for a view.
 */
public interface OnSurfaceSizeChangedListener {

	/**
	 * Called to indicate that the size of the surface changed for the specified size.
	 * @param gl The GL context.
	 * @param width The new width.
	 * @param height The new height.
	 */
	public void onSurfaceSizeChanged(GL10 gl, int width, int height);

}
