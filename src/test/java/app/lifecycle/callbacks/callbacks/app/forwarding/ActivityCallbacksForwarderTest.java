/*
 * Checks that ActivityCallbacksForwarder hands each activity lifecycle callback, through an
 * ActivityTaskDispatcher, to the callbacks it serves, and that state the served callback saves
 * ends up in the caller's outState bundle. The first test runs the dispatched work on a
 * single-thread executor and waits for it to drain before asserting. The second test uses an
 * executor that only collects tasks, so the save task never runs and the bundle must come back as
 * it was given.
 */
package app.lifecycle.callbacks.callbacks.app.forwarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ActivityCallbacksForwarderTest {

    /**
     * Filled by the served callbacks on the executor's thread and read only after that executor
     * has terminated, so the worker's writes are visible to the test thread.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each lifecycle method records its name in calls, and the created entry also carries the
     * bundle's "k" value, so the assert proves the bundle got through; the save method writes into
     * out instead, which is how the tests observe saved state.
     */
    private final Application.ActivityLifecycleCallbacks served = new Application.ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity a, Bundle b) { calls.add("created " + b.getString("k")); }
        public void onActivityStarted(Activity a) { calls.add("started"); }
        public void onActivityResumed(Activity a) { calls.add("resumed"); }
        public void onActivityPaused(Activity a) { calls.add("paused"); }
        public void onActivityStopped(Activity a) { calls.add("stopped"); }
        public void onActivityDestroyed(Activity a) { calls.add("destroyed"); }
        public void onActivitySaveInstanceState(Activity a, Bundle out) { out.putString("draft", "hello"); }
    };

    @Test
    public void callbacksReachServedCallbacksAndSavedStateReachesOutState() throws Exception {
        // One worker thread runs tasks in submission order, and the exact order checked in the
        // first assert depends on that.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        ActivityCallbacksForwarder forwarder =
                new ActivityCallbacksForwarder(new ActivityTaskDispatcher(served, executor));
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bundle created = new Bundle();
        created.putString("k", "v");

        forwarder.onActivityCreated(activity, created);
        forwarder.onActivityStarted(activity);
        forwarder.onActivityResumed(activity);
        forwarder.onActivityPaused(activity);
        forwarder.onActivityStopped(activity);
        forwarder.onActivityDestroyed(activity);
        Bundle outState = new Bundle();
        forwarder.onActivitySaveInstanceState(activity, outState);
        // Shutdown followed by awaitTermination lets every queued task finish before the asserts
        // read calls and outState.
        executor.shutdown();
        executor.awaitTermination(5, TimeUnit.SECONDS);

        assertEquals("[created v, started, resumed, paused, stopped, destroyed]", calls.toString());
        assertEquals("hello", outState.getString("draft"));
    }

    @Test
    public void saveThatDoesNotArriveInTimeLeavesOutStateUnchanged() {
        List<Runnable> neverRun = new ArrayList<>();
        ActivityCallbacksForwarder forwarder =
                new ActivityCallbacksForwarder(new ActivityTaskDispatcher(served, neverRun::add));
        Bundle outState = new Bundle();
        outState.putString("kept", "yes");

        // A null activity is passed here, and the call has to return even though its save task
        // never runs.
        forwarder.onActivitySaveInstanceState(null, outState);

        assertEquals(1, outState.size());
        assertEquals("yes", outState.getString("kept"));
        // The first collected task is an ActivitySaveStateTask, which shows the save was
        // dispatched to the executor rather than run inline.
        assertSame(ActivitySaveStateTask.class, neverRun.get(0).getClass());
    }
}
