package com.CYNEREN.MAYADALHINAWI;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

/** This is a wrapper class that implements click and long press listeners. */
final class ChooserClickListener implements View.OnClickListener, View.OnLongClickListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    final ActivityChooserView chooserView;

    ChooserClickListener(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override
    public final void onClick(View view) {
        // Any view other than h or f is rejected with IllegalArgumentException.
        if (view == chooserView.defaultActivityButton) {
            chooserView.dismissPopup();
            ResolveInfo defaultActivity = chooserView.adapter.getDefaultActivity();
            // The index is looked up from the default entry, and the intent is fetched at
            // that index. A null intent launches nothing.
            final int index = chooserView.adapter.getDataModel().getActivityIndex(defaultActivity);
            Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(index);
            if (launchIntent != null) {
                chooserView.context.startActivity(launchIntent);
            }
        } else if (view == chooserView.expandActivityOverflowButton) {
            // Show the pop-up activity chooser.
            chooserView.isSelectingDefaultActivity = false;
            chooserView.showPopupUnchecked(chooserView.initialActivityCount);
        } else {
            throw new IllegalArgumentException();
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only view types 0 and 1 are expected, and any other type throws.
        switch (((ChooserAdapter) adapterView.getAdapter())
                .getItemViewType(position)) {
            case 0: {
                chooserView.dismissPopup();
                if (chooserView.isSelectingDefaultActivity) {
                    // The item at position zero is the default already.
                    if (position > 0) {
                        chooserView.adapter.getDataModel().setDefaultActivity(position);
                    }
                } else {
                    // If the default target is not shown in the list, the first
                    // item in the model is default action => adjust index
                    final int index = chooserView.adapter.isShowDefaultActivity() ? position : position + 1;
                    // For example, with the default not shown, position 0 launches index 1.
                    Intent launchIntent = chooserView.adapter.getDataModel().chooseActivity(index);
                    if (launchIntent != null) {
                        chooserView.context.startActivity(launchIntent);
                    }
                }
            } break;

            case 1: {
                // View type 1 passes Integer.MAX_VALUE instead of p.
                chooserView.showPopupUnchecked(Integer.MAX_VALUE);
            } break;

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view == chooserView.defaultActivityButton) {
            // With no rows nothing opens, but true is still returned, so the long click
            // is consumed.
            if (chooserView.adapter.getCount() > 0) {
                chooserView.isSelectingDefaultActivity = true;
                chooserView.showPopupUnchecked(chooserView.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return true;
    }

    @Override
    public final void onDismiss() {
        // n and a are each called only when non-null.
        if (chooserView.onDismissListener != null) {
            chooserView.onDismissListener.onDismiss();
        }
        if (chooserView.provider != null) {
            chooserView.provider.subUiVisibilityChanged(false);
        }
    }
}
