package ai.chat.assistant;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.TestStore;
import com.google.firebase.firestore.TestFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Robolectric keeps static state between tests: this clears the app's and the stand-ins', and
 * lets the database thread and the main looper run until both are idle.
 */
public final class TestSupport {

    public static void reset() throws Exception {
        startProviders();
        // Screens earlier tests left open reload from the database on this publish: let them,
        // then drop the database they reopened.
        ChatEventHub.getInstance().setValue(null);
        ChatEventHub.getPremiumStatus().setValue(0);
        idle();
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        TestStore.clear();
        TestFirestore.clear();
        System.clearProperty("remote_config.file");
    }

    /**
     * The host's part that Robolectric leaves out: creates the content providers that the manifest
     * declares, as Android does when the app's process starts.
     */
    public static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name)
                    .asSubclass(android.content.ContentProvider.class), provider.authority);
        }
    }

    /**
     * Lets that much time pass on the main looper, then drains as idle() does.
     */
    public static void idleFor(long millis) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * An icon button shows its word: a picture (a drawn shape carries none) with room to be shown
     * whole. Gives the picture, so that two states can be told apart.
     */
    public static Bitmap assertShowsWord(View button) {
        Drawable picture = ((ImageView) button).getDrawable().getCurrent();
        assertTrue(picture instanceof BitmapDrawable);
        assertTrue(button.getWidth() - button.getPaddingLeft() - button.getPaddingRight() >= picture.getIntrinsicWidth());
        assertTrue(button.getHeight() - button.getPaddingTop() - button.getPaddingBottom() >= picture.getIntrinsicHeight());
        return ((BitmapDrawable) picture).getBitmap();
    }

    public static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            AppDatabase.databaseWriteExecutor.submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
