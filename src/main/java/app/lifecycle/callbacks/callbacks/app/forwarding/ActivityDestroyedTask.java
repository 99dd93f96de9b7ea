/*
 * Wraps one activity's destroyed event as a Runnable; when run, it calls onActivityDestroyed on
 * the callbacks held by the forwarder's dispatcher.
 */
package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.app.Activity;

final class ActivityDestroyedTask implements Runnable {

    private final ActivityCallbacksForwarder forwarder;
    private final Activity activity;

    ActivityDestroyedTask(final ActivityCallbacksForwarder forwarder, final Activity activity) {
        this.forwarder = forwarder;
        this.activity = activity;
    }

    @Override
    public void run() {
        forwarder.dispatcher.callbacks.onActivityDestroyed(activity);
    }
}
