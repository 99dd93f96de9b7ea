/*
 * Runnable that has the lifecycle callbacks behind the forwarder's dispatcher fill a fresh Bundle
 * with the activity's saved state, then hands that Bundle to the collector for a waiting thread to
 * take.
 */
package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.app.Activity;
import android.os.Bundle;

final class ActivitySaveStateTask implements Runnable {

    private final ActivityCallbacksForwarder forwarder;
    private final Activity activity;
    private final BundleCollector collector;

    ActivitySaveStateTask(final ActivityCallbacksForwarder forwarder, final Activity activity,
                          final BundleCollector collector) {
        this.forwarder = forwarder;
        this.activity = activity;
        this.collector = collector;
    }

    @Override
    public void run() {
        final Bundle state = new Bundle();
        forwarder.dispatcher.callbacks.onActivitySaveInstanceState(activity, state);
        // The Bundle is handed over only after the callback returns, so the waiting thread never
        // gets it half filled.
        collector.setBundle(state);
    }
}
