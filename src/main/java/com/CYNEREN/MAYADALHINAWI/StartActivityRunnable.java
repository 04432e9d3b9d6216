/*
 * Wraps a startActivity call so it can be posted and run later. The context and intent are fixed
 * at construction and used unchanged on each run.
 */
package com.CYNEREN.MAYADALHINAWI;

import android.content.Context;
import android.content.Intent;

public final class StartActivityRunnable implements Runnable {
    private final Context context;
    private final Intent intent;

    public StartActivityRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        context.startActivity(this.intent);
    }
}
