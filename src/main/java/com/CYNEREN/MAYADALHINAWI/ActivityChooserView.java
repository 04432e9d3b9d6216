package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's view: a button with the icon of the most used activity, which starts it, and
 * a button that opens a popup list of the activities of the model. Choices go to the model.
 */
final class ActivityChooserView extends LinearLayout {
    static final boolean SUPPORTS_ACTIVATED_STATE = Build.VERSION.SDK_INT >= 11;

    final Context context;
    final ChooserAdapter adapter;
    final DataSetObserver modelDataSetObserver = new ChooserDataObserver(this);
    private final ChooserLayoutListener layoutListener = new ChooserLayoutListener(this);
    private final ChooserClickListener clickListener = new ChooserClickListener(this);
    /** The button that opens the popup. */
    final View expandActivityOverflowButton;
    /** The button that starts the default activity. */
    final View defaultActivityButton;
    private final ImageView defaultActivityImage;
    /** The provider told when the popup shows or hides. */
    ActionProvider provider;
    PopupWindow.OnDismissListener onDismissListener;
    /** Set while the popup picks the default activity (after a long click). */
    boolean isSelectingDefaultActivity;
    /** Rows the popup shows at first. */
    int initialActivityCount = 4;
    private ListPopupWindow popup;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        expandActivityOverflowButton = findViewById(R.id.abs__expand_activities_button);
        expandActivityOverflowButton.setOnClickListener(clickListener);
        ((ImageView) expandActivityOverflowButton.findViewById(R.id.abs__image)).setImageResource(
            android.R.drawable.ic_menu_share);
        defaultActivityButton = findViewById(R.id.abs__default_activity_button);
        defaultActivityButton.setOnClickListener(clickListener);
        defaultActivityButton.setOnLongClickListener(clickListener);
        defaultActivityImage = (ImageView) defaultActivityButton.findViewById(R.id.abs__image);
        adapter = new ChooserAdapter(this, (byte) 0);
        adapter.registerDataSetObserver(new ChooserDataSetObserver(this));
    }

    final void setActivityChooserModel(ActivityChooserModel model) {
        adapter.setDataModel(model);
    }

    /** Shows the default activity's button only when the model has one. */
    final void handleDataSetChanged() {
        expandActivityOverflowButton.setEnabled(adapter.getCount() > 0);
        ResolveInfo defaultActivity = adapter.getActivityCount() > 0
            ? adapter.getDefaultActivity() : null;
        if (defaultActivity != null) {
            defaultActivityButton.setVisibility(VISIBLE);
            defaultActivityImage.setImageDrawable(
                defaultActivity.loadIcon(context.getPackageManager()));
        } else {
            defaultActivityButton.setVisibility(GONE);
        }
    }

    /** Opens the popup with at most maxActivityCount rows, the rest behind a "see all" row. */
    final void showPopupUnchecked(int maxActivityCount) {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        boolean defaultShown = defaultActivityButton.getVisibility() == VISIBLE;
        boolean showFooter = maxActivityCount != Integer.MAX_VALUE
            && adapter.getActivityCount() > maxActivityCount + (defaultShown ? 1 : 0);
        adapter.setShowFooter(showFooter);
        adapter.setMaxActivityCount(showFooter ? maxActivityCount - 1 : maxActivityCount);
        ListPopupWindow listPopup = getListPopupWindow();
        if (!listPopup.isShowing()) {
            // While picking the default, or with no default button, the list holds every entry.
            if (isSelectingDefaultActivity || !defaultShown) {
                adapter.setDefaultActivityFlags(true, defaultShown);
            } else {
                adapter.setDefaultActivityFlags(false, false);
            }
            listPopup.setContentWidth(adapter.measureContentWidth());
            listPopup.show();
            if (provider != null) {
                provider.subUiVisibilityChanged(true);
            }
        }
    }

    /** Dismisses the popup. */
    final boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
            ViewTreeObserver observer = getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeGlobalOnLayoutListener(layoutListener);
            }
        }
        return true;
    }

    /** True while the popup shows. */
    final boolean isShowingPopup() {
        return getListPopupWindow().isShowing();
    }

    final ListPopupWindow getListPopupWindow() {
        if (popup == null) {
            popup = new ListPopupWindow(context);
            popup.setAdapter(adapter);
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setOnItemClickListener(clickListener);
            popup.setOnDismissListener(clickListener);
        }
        return popup;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActivityChooserModel model = adapter.getDataModel();
        if (model != null) {
            model.registerObserver(modelDataSetObserver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityChooserModel model = adapter.getDataModel();
        if (model != null) {
            model.unregisterObserver(modelDataSetObserver);
        }
        dismissPopup();
    }
}
