/*
 * Wraps one activity's paused event as a Runnable; run hands the activity to onActivityPaused on
 * the dispatcher's callbacks.
 */
package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.app.Activity;

final class ActivityPausedTask implements Runnable {

    private final ActivityCallbacksForwarder forwarder;
    private final Activity activity;

    ActivityPausedTask(final ActivityCallbacksForwarder forwarder, final Activity activity) {
        this.forwarder = forwarder;
        this.activity = activity;
    }

    @Override
    public void run() {
        forwarder.dispatcher.callbacks.onActivityPaused(activity);
    }
}
