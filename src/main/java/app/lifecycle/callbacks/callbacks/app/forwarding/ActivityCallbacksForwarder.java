/*
 * Turns each Android activity lifecycle callback into a task object posted to a dispatcher, so the
 * work runs however that dispatcher runs it rather than inline. Each task carries this forwarder
 * and the activity. Saving instance state alone blocks the calling thread briefly to collect a
 * result from its task.
 */
package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityCallbacksForwarder
        implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once in the constructor and used by every callback, so a null dispatcher fails on the
     * first lifecycle event.
     */
    final ActivityTaskDispatcher dispatcher;

    ActivityCallbacksForwarder(final ActivityTaskDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public final void onActivityCreated(final Activity activity,
                                        final Bundle bundle) {
        // The bundle is null when the activity is created fresh rather than restored, so the task
        // may receive null.
        dispatcher.post(new ActivityCreatedTask(this, bundle, activity));
    }

    @Override
    public final void onActivityDestroyed(final Activity activity) {
        dispatcher.post(new ActivityDestroyedTask(this, activity));
    }

    @Override
    public final void onActivityPaused(final Activity activity) {
        dispatcher.post(new ActivityPausedTask(this, activity));
    }

    @Override
    public final void onActivityResumed(final Activity activity) {
        dispatcher.post(new ActivityResumedTask(this, activity));
    }

    @Override
    public final void onActivitySaveInstanceState(final Activity activity,
                                                  final Bundle outState) {
        // A new collector per call lets the posted task hand a bundle back to this waiting thread.
        final BundleCollector future = new BundleCollector();
        dispatcher.post(new ActivitySaveStateTask(this, activity, future));

        // Wait briefly for the dispatched task to supply the state to save.
        final Bundle bundle = future.getBundle(50L);

        // A null result leaves outState as the platform passed it; otherwise all entries are
        // copied in, replacing any with the same keys.
        if (bundle != null) {
            outState.putAll(bundle);
        }
    }

    @Override
    public final void onActivityStarted(final Activity activity) {
        dispatcher.post(new ActivityStartedTask(this, activity));
    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        dispatcher.post(new ActivityStoppedTask(this, activity));
    }
}
