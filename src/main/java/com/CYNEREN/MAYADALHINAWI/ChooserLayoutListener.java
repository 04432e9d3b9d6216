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
		if (chooserView.isShowingPopup()) {
			if (!chooserView.isShown()) {
				chooserView.getListPopupWindow().dismiss();
			} else {
				chooserView.getListPopupWindow().show();
				if (chooserView.provider != null) {
					chooserView.provider.subUiVisibilityChanged(true);
				}
			}
		}
	}

}
