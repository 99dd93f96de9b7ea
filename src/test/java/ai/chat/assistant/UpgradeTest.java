package ai.chat.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.TestFirestore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;

import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.ui.activity.MainActivity;
import ai.chat.assistant.ui.activity.ShortcutViewerActivity;
import ai.chat.assistant.ui.activity.UpgradeActivity;
import ai.chat.assistant.util.PremiumChecker;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * Holds the remote config file the first test writes; it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * No component is set, so the intent only carries the MAIN/LAUNCHER action and category into
     * the screen it is built with.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static Intent fromSource() {
        return new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class).putExtra("source", "menu_upgrade");
    }

    /**
     * Runs the full lifecycle and idles so billing queries and database work finish. The
     * controller is not kept, so these screens stay alive.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        TestSupport.idle();
        return activity;
    }

    /**
     * Takes the next started intent off the screen's shadow, so a second call on the same screen
     * looks at a later start.
     */
    private static void assertStarted(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    private static View plan(Activity upgrade, int position) {
        RecyclerView list = upgrade.findViewById(R.id.rvPurchaseItems);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String line(Activity upgrade, int position, int id) {
        return ((TextView) plan(upgrade, position).findViewById(id)).getText().toString();
    }

    /**
     * Exactly the plan at the given index must be selected, both the row and its check mark; plans
     * 0 to 2 are checked.
     */
    private static void assertSelectedOnly(Activity upgrade, int selected) {
        for (int i = 0; i < 3; i++) {
            assertEquals(i == selected, plan(upgrade, i).isSelected());
            assertEquals(i == selected, plan(upgrade, i).findViewById(R.id.premium_check).isSelected());
        }
    }

    // The first open of the app, closed with the close button once the plans are shown.
    private static void openFirstTime() throws Exception {
        // Waiting 600 ms lets the plans and the close button appear before closing; the close
        // records that the first open happened.
        UpgradeActivity first = start(UpgradeActivity.class, launcher());
        TestSupport.idleFor(600);
        first.findViewById(R.id.ivClose).performClick();
        // Drains the MainActivity start that the close caused.
        shadowOf(first).getNextStartedActivity();
    }

    @Test
    public void firstOpenShowsMaskAndPlansThenCloseGoesToMainAndLaterStartsSkipIt() throws Exception {
        File server = folder.newFile("remote.properties");
        try (FileWriter out = new FileWriter(server)) {
            out.write("app_url=https://example.com/app\n");
        }
        // The app reads its remote config from this file. reset clears the property, so it holds
        // only for this test.
        System.setProperty("remote_config.file", server.getPath());

        // Only create() runs, so the mask can be checked before the screen starts and resumes.
        ActivityController<UpgradeActivity> controller = Robolectric.buildActivity(UpgradeActivity.class, launcher()).create();
        UpgradeActivity upgrade = controller.get();
        View mask = upgrade.findViewById(R.id.firstOpenMask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        controller.start().postCreate(null).resume().visible();
        TestSupport.idle();
        // The app URL comes from the file written above.
        assertEquals("https://example.com/app", PremiumChecker.getAppUrl(upgrade));
        assertEquals("Lifetime for $19.99", line(upgrade, 0, R.id.tvLine1));
        assertEquals("3-day free trial, then $2.99 per week", line(upgrade, 1, R.id.tvLine1));
        assertEquals("Only $0.57 per week, billed yearly", line(upgrade, 2, R.id.tvLine2));
        // Plan 2 is selected by default, and the upgrade button is enabled with that default.
        assertSelectedOnly(upgrade, 2);
        assertTrue(upgrade.findViewById(R.id.btnUpgrade).isEnabled());

        // After 600 more ms the mask is gone and the close button shows its picture.
        TestSupport.idleFor(600);
        assertEquals(View.GONE, mask.getVisibility());
        TestSupport.assertShowsWord(upgrade.findViewById(R.id.ivClose));
        upgrade.findViewById(R.id.ivClose).performClick();
        assertStarted(upgrade, MainActivity.class);
        assertTrue(upgrade.isFinishing());

        // A second launcher start skips the upgrade screen, going straight to MainActivity and
        // finishing.
        UpgradeActivity later = Robolectric.buildActivity(UpgradeActivity.class, launcher()).setup().get();
        assertStarted(later, MainActivity.class);
        assertTrue(later.isFinishing());
    }

    /**
     * On first open back goes to MainActivity. Opened from a source, back finishes without
     * starting anything.
     */
    @Test
    public void backOnFirstOpenGoesToMainButFromSourceOnlyCloses() throws Exception {
        UpgradeActivity first = start(UpgradeActivity.class, launcher());
        first.onBackPressed();
        assertStarted(first, MainActivity.class);
        assertTrue(first.isFinishing());

        UpgradeActivity upgrade = start(UpgradeActivity.class, fromSource());
        upgrade.onBackPressed();
        assertNull(shadowOf(upgrade).getNextStartedActivity());
        assertTrue(upgrade.isFinishing());
    }

    @Test
    public void upgradeFromSourceLaunchesBillingForTappedPlanAndRecordsUnpaidFailure() throws Exception {
        openFirstTime();
        UpgradeActivity upgrade = start(UpgradeActivity.class, fromSource());
        assertEquals(View.GONE, upgrade.findViewById(R.id.firstOpenMask).getVisibility());
        // Each tap moves the selection, so plan 0 (premium_lifetime) is the one billed.
        plan(upgrade, 1).performClick();
        assertSelectedOnly(upgrade, 1);
        plan(upgrade, 0).performClick();
        assertSelectedOnly(upgrade, 0);
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        TestSupport.idle();

        // The response-code field's key is a string resource, not a fixed literal.
        String code = upgrade.getString(R.string.event_billing_param_response_code);
        List<Object> failures = TestFirestore.documents("purchases_other");
        assertEquals(1, failures.size());
        assertEquals("BILLING_UNAVAILABLE", ((Map<?, ?>) failures.get(0)).get(code));
        assertEquals("premium_lifetime", ((Map<?, ?>) failures.get(0)).get("sku"));
        assertFalse(upgrade.isFinishing());
        assertFalse(PremiumChecker.isPremium(upgrade));
        assertTrue(TestFirestore.documents("purchases").isEmpty());

        // sku and type extras launch billing for that product as soon as the screen starts; the
        // weekly failure is the second record.
        start(UpgradeActivity.class, fromSource().putExtra("sku", "premium_weekly").putExtra("type", "subs"));
        failures = TestFirestore.documents("purchases_other");
        assertEquals(2, failures.size());
        boolean weekly = false;
        // The test does not rely on record order, so it searches all records for the weekly sku.
        for (Object record : failures) {
            weekly |= "premium_weekly".equals(((Map<?, ?>) record).get("sku"));
        }
        assertTrue(weekly);
        // A product the store does not know launches nothing.
        start(UpgradeActivity.class, fromSource().putExtra("sku", "premium_monthly").putExtra("type", "subs"));
        assertEquals(2, TestFirestore.documents("purchases_other").size());
    }

    @Test
    public void ownedPurchaseIsAcknowledgedStoredRecordedAndRemovesAds() throws Exception {
        openFirstTime();
        MainActivity main = start(MainActivity.class, new Intent());
        TestSupport.idleFor(600);
        View adArea = main.findViewById(R.id.layoutAdArea);
        assertEquals(View.VISIBLE, adArea.getVisibility());

        // With premium_yearly owned, the default selection (plan 2) is bought on upgrade.
        TestStore.own("premium_yearly");
        UpgradeActivity upgrade = start(UpgradeActivity.class, fromSource());
        upgrade.findViewById(R.id.btnUpgrade).performClick();
        TestSupport.idle();

        // The purchase is acknowledged, thanked with a toast, marked premium and published as
        // status 1. It is recorded in purchases with no failure record, and the upgrade screen
        // finishes.
        assertTrue(TestStore.acknowledged("premium_yearly"));
        assertEquals(upgrade.getString(R.string.message_thanks_for_your_support), ShadowToast.getTextOfLatestToast());
        assertTrue(PremiumChecker.isPremium(upgrade));
        assertEquals(Integer.valueOf(1), ChatEventHub.getPremiumStatus().getValue());
        List<Object> purchases = TestFirestore.documents("purchases");
        assertEquals(1, purchases.size());
        assertEquals("premium_yearly", ((Map<?, ?>) purchases.get(0)).get("sku"));
        assertTrue(TestFirestore.documents("purchases_other").isEmpty());
        assertTrue(upgrade.isFinishing());
        // The ad area of the main screen opened earlier hides without a restart.
        assertEquals(View.GONE, adArea.getVisibility());
    }

    /**
     * After 100 ms the ad area and its remove-ads close button show, while the AdView is still
     * INVISIBLE. After 500 ms more the AdView is visible, and the close button opens the upgrade
     * screen.
     */
    private static void assertBannerOpensUpgrade(Activity screen) throws Exception {
        TestSupport.idleFor(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutAdArea).getVisibility());
        ViewGroup container = screen.findViewById(R.id.layoutAdViewContainer);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertEquals(View.INVISIBLE, container.getChildAt(0).getVisibility());
        View close = screen.findViewById(R.id.ivRemoveAdsClose);
        assertEquals(View.VISIBLE, close.getVisibility());
        TestSupport.assertShowsWord(close);
        TestSupport.idleFor(500);
        assertEquals(View.VISIBLE, container.getChildAt(0).getVisibility());
        close.performClick();
        assertStarted(screen, UpgradeActivity.class);
    }

    private static Intent viewer() {
        // The shortcut is passed in the "shortcut" extra, which the viewer reads.
        ShortcutItem item = new ShortcutItem("Title", "Message", System.currentTimeMillis(), false);
        return new Intent(RuntimeEnvironment.getApplication(), ShortcutViewerActivity.class).putExtra("shortcut", item);
    }

    @Test
    public void freeUsersSeeBannerWithRemoveAdsOnHomeAndViewer() throws Exception {
        assertBannerOpensUpgrade(start(MainActivity.class, new Intent()));
        assertBannerOpensUpgrade(start(ShortcutViewerActivity.class, viewer()));
    }

    /**
     * With lifetime owned, a launcher start goes straight to MainActivity and finishes, and the
     * user is premium. Main and viewer screens then keep their ad areas GONE after 600 ms.
     */
    @Test
    public void premiumUsersSeeNoAdArea() throws Exception {
        TestStore.own("premium_lifetime");
        UpgradeActivity first = start(UpgradeActivity.class, launcher());
        assertStarted(first, MainActivity.class);
        assertTrue(first.isFinishing());
        start(MainActivity.class, new Intent());
        assertTrue(PremiumChecker.isPremium(first));

        MainActivity main = start(MainActivity.class, new Intent());
        TestSupport.idleFor(600);
        assertEquals(View.GONE, main.findViewById(R.id.layoutAdArea).getVisibility());
        ShortcutViewerActivity viewer = start(ShortcutViewerActivity.class, viewer());
        TestSupport.idleFor(600);
        assertEquals(View.GONE, viewer.findViewById(R.id.layoutAdArea).getVisibility());
    }
}
