package app.lifecycle.callbacks.callbacks.app.forwarding;

import android.os.Bundle;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Hands one Bundle from the task that fills it to the thread that waits for it.
 */
final class BundleCollector {

    private final BlockingQueue<Bundle> result = new ArrayBlockingQueue<>(1);

    void setBundle(final Bundle bundle) {
        result.offer(bundle);
    }

    /**
     * Waits at most timeoutMillis; null when nothing came in that time.
     */
    Bundle getBundle(final long timeoutMillis) {
        try {
            return result.poll(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
