/*
 * Turns an ActivityChooserModel into list rows for ActivityChooserView: one row per activity, with
 * the default activity optionally hidden, the count capped, and an optional footer row at the end.
 * The flag setters call notifyDataSetChanged only when a value really changes. measureContentWidth
 * drives getCount and getView to find the widest row, and setDataModel moves the view's observer
 * from the old model to the new one.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {

    private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;

    private static final int ITEM_VIEW_TYPE_FOOTER = 1;

    private static final int ITEM_VIEW_TYPE_COUNT = 3;

    private ActivityChooserModel dataModel;

    private boolean showDefaultActivity;
    private int maxActivityCount;
    private boolean highlightDefault;
    private boolean showFooter;

    final ActivityChooserView chooserView;

    private ChooserAdapter(ActivityChooserView view) {
        // Defaults: at most 4 activity rows, with the default activity shown.
        maxActivityCount = 4;
        showDefaultActivity = true;
        chooserView = view;
    }

    /**
     * The byte argument is ignored and only selects this constructor.
     */
    ChooserAdapter(ActivityChooserView view, byte marker) {
        this(view);
    }

    public final int measureContentWidth() {
        int savedMaxActivityCount = maxActivityCount;
        // Raising the cap to Integer.MAX_VALUE makes getCount include every activity, so the width
        // also covers rows the cap would hide; the saved cap is restored afterwards.
        maxActivityCount = 0x7fffffff;
        int maxWidth = 0;
        // Both specs are UNSPECIFIED with size 0, which lets each row take its natural width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int itemCount = getCount();
        View itemView = null;
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
            // The previous row is passed back as convertView so getView can reuse it instead of
            // inflating a new view for every position.
            itemView = getView(itemIndex, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, itemView.getMeasuredWidth());
        }        maxActivityCount = savedMaxActivityCount;
        return maxWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ActivityChooserModel dataModel) {
        // The old model is read through chooserView.adapter rather than this.dataModel.
        ActivityChooserModel oldDataModel = chooserView.adapter.dataModel;
        // Observer registration is tied to the view being shown. An IllegalStateException from
        // unregistering an observer that was never registered is swallowed.
        if (oldDataModel != null && chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(chooserView.modelDataSetObserver);
            }
            catch (IllegalStateException e) {
            }
        }
        this.dataModel = dataModel;
        if (dataModel != null && chooserView.isShown()) {
            dataModel.registerObserver(chooserView.modelDataSetObserver);
        }
        notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooter) {
        if (this.showFooter != showFooter) {
            this.showFooter = showFooter;
            notifyDataSetChanged();
        }
    }

    public final void setDefaultActivityFlags(boolean showDefaultActivity, boolean highlightDefault) {
        if (this.showDefaultActivity != showDefaultActivity || this.highlightDefault != highlightDefault) {
            this.showDefaultActivity = showDefaultActivity;
            this.highlightDefault = highlightDefault;
            notifyDataSetChanged();
        }
    }

    public final ResolveInfo getDefaultActivity() {
        return dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return maxActivityCount;
    }

    public final ActivityChooserModel getDataModel() {
        return dataModel;
    }

    public final boolean isShowDefaultActivity() {
        return showDefaultActivity;
    }

    @Override
    public final int getCount() {
        // Example: 6 activities with the default hidden gives 5, the cap of 4 cuts that to 4, and
        // a footer makes 5 rows.
        int ncount = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            ncount--;
        }
        ncount = Math.min(ncount, maxActivityCount);
        if (showFooter) {
            ncount++;
        }
        return ncount;
    }

    @Override
    public final Object getItem(int position) {
        switch (getItemViewType(position)) {
        case ITEM_VIEW_TYPE_ACTIVITY:
            // When the default is hidden the position shifts by one, so row 0 shows activity 1 and
            // activity 0 is skipped.
            if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                position++;
            }
            return dataModel.getActivity(position);
        case ITEM_VIEW_TYPE_FOOTER:
            return null;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only the last row is the footer, and only while showFooter is set.
        return showFooter && position == getCount() - 1
            ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ACTIVITY;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        switch (getItemViewType(position)) {
        case ITEM_VIEW_TYPE_ACTIVITY:
            // A recycled view is reused only if its id matches the activity row id. A view
            // carrying another id, such as a footer, is replaced by a fresh inflation.
            if (convertView == null
                    || convertView.getId() != R.id.abs__list_item) {
                convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                        R.layout.abs__activity_chooser_view_list_item, parent, false);
            }
            PackageManager packageManager = chooserView.context.getPackageManager();
            ImageView iconView = (ImageView) convertView
                    .findViewById(R.id.abs__icon);
            ResolveInfo activity = (ResolveInfo) getItem(position);
            iconView.setImageDrawable(activity.loadIcon(packageManager));
            TextView titleView = (TextView) convertView
                    .findViewById(R.id.abs__title);
            titleView.setText(activity.loadLabel(packageManager));
            // The activated highlight goes to row 0 only, when the default is shown and
            // highlighting is on, and only where the view supports the activated state.
            if (ActivityChooserView.SUPPORTS_ACTIVATED_STATE) {
                if (showDefaultActivity && position == 0 && highlightDefault) {
                    convertView.setActivated(true);
                } else {
                    convertView.setActivated(false);
                }
            }
            return convertView;
        case ITEM_VIEW_TYPE_FOOTER:
            // The footer is marked with id 1 (ITEM_VIEW_TYPE_FOOTER). A recycled view with that id
            // is returned as is, keeping the see-all title it got when inflated.
            if (convertView == null || convertView.getId() != 1) {
                convertView = LayoutInflater.from(chooserView.getContext()).inflate(
                        R.layout.abs__activity_chooser_view_list_item, parent, false);
                convertView.setId(ITEM_VIEW_TYPE_FOOTER);
                titleView = (TextView) convertView
                        .findViewById(R.id.abs__title);
                titleView.setText(chooserView.context
                        .getString(R.string.activity_chooser_view_see_all));
            }
            return convertView;
        }

        throw new IllegalArgumentException();
    }

    @Override
    public final int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }
}
