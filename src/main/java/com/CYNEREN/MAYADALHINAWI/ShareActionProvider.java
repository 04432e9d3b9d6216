package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * Action provider of the share menu item: its view offers the activities that take the share
 * intent, the most used first, as the history file records them.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String historyFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(context);
        view.setActivityChooserModel(ActivityChooserModel.getInstance(context, historyFileName));
        view.provider = this;
        return view;
    }

    /** Sets the file that keeps the history of choices. */
    final void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /** Sets the intent the chosen activity is started with. */
    final void setShareIntent(Intent shareIntent) {
        ActivityChooserModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }
}
