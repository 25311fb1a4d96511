package com.altarel.photo.filter.editor.view;

class PreviewRunnable implements Runnable {
	final MagicCutoutView2 view;
	final int mode;

	PreviewRunnable(MagicCutoutView2 cutoutView,
						   int fragmentType) {
		view = cutoutView;
		mode = fragmentType;
	}

	@Override
	public void run() {
		// Returns at once until setSourceBitmap has supplied the working bitmap.
		if (this.view.workingBitmap == null) {
			return;
		}
		// The automatic foreground mask of the working bitmap; MaskLoadCallbackImpl applies it.
		this.view.activity7.requestForegroundBitmap(this.view.workingBitmap, new MaskLoadCallbackImpl(this), false);
	}
}
