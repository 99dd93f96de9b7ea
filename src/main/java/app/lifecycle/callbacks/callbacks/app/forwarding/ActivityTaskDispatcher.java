package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.app.Application;

import java.util.concurrent.Executor;

/**
 * Runs each posted task on its own executor. The tasks hand their callbacks on to the lifecycle
 * callbacks that this dispatcher serves.
 */
final class ActivityTaskDispatcher {

    final Application.ActivityLifecycleCallbacks callbacks;

    private final Executor executor;

    ActivityTaskDispatcher(final Application.ActivityLifecycleCallbacks callbacks,
                           final Executor executor) {
        this.callbacks = callbacks;
        this.executor = executor;
    }

    void post(final Runnable task) {
        executor.execute(task);
    }
}
