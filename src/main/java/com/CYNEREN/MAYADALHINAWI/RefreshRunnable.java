/*
 * Each run resets the host's target and then refreshes it, always in that order.
 */
package com.CYNEREN.MAYADALHINAWI;

final class RefreshRunnable implements Runnable {

    final RefreshHost host;

    RefreshRunnable(RefreshHost owner) {
        host = owner;
    }

    @Override
    public final void run() {
        host.target.reset();
        host.target.refresh();
    }
}
