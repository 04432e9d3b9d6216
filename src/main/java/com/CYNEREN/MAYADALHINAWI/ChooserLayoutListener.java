package com.CYNEREN.MAYADALHINAWI;

import android.view.ViewTreeObserver;

/**
 * Keeps the chooser popup in sync with the visibility of its
 * {@code ActivityChooserView} on every layout pass.
 */
final class ChooserLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ActivityChooserView chooserView;

	ChooserLayoutListener(ActivityChooserView chooserView) {
		this.chooserView = chooserView;
	}

	@Override
	public final void onGlobalLayout() {
		// Runs on every layout pass: the popup is dismissed while the view is hidden and shown
		// once it is visible, calling a.subUiVisibilityChanged(true) when a is set.
		if (chooserView.c()) {
			if (!chooserView.isShown()) {
				chooserView.f().dismiss();
			} else {
				chooserView.f().show();
				if (chooserView.a != null) {
					chooserView.a.subUiVisibilityChanged(true);
				}
			}
		}
	}

}
