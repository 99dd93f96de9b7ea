/*
 * Holds an activity and its saved-state bundle so the created callback can be posted as a
 * Runnable. The constructor takes the bundle before the activity, while onActivityCreated takes
 * them the other way round.
 */
package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.app.Activity;
import android.os.Bundle;

final class ActivityCreatedTask implements Runnable {

    private final ActivityCallbacksForwarder forwarder;
    private final Bundle bundle;
    private final Activity activity;

    ActivityCreatedTask(final ActivityCallbacksForwarder forwarder, final Bundle bundle,
                        final Activity activity) {
        this.forwarder = forwarder;
        this.bundle = bundle;
        this.activity = activity;
    }

    @Override
    public void run() {
        forwarder.dispatcher.callbacks.onActivityCreated(activity, bundle);
    }
}
