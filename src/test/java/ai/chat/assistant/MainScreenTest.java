/*
 * Robolectric tests of the main screen: bottom-navigation tabs and back handling, the toolbar
 * menu, premium state from test purchases, the settings page, recreation, and dialogs driven by
 * remote config. config writes key=value lines to a temporary file and points the
 * remote_config.file property at it before MainActivity starts. Helpers find recycler rows by
 * text, press dialog buttons, gather view text depth first, and read the next activity started
 * from the application.
 */
package ai.chat.assistant;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.chat.assistant.shortcuts.fragment.SettingsPreferenceFragment;
import ai.chat.assistant.ui.activity.MainActivity;
import ai.chat.assistant.ui.activity.UpgradeActivity;
import ai.chat.assistant.util.PremiumChecker;
import ai.chat.assistant.util.TypefaceHelper;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.android.billingclient.api.TestStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Store page the update and rating dialogs are expected to open.
     */
    private static final String STORE = "market://details?id=ai.chat.assistant";
    /**
     * Link that share and copy use while no app_url is configured.
     */
    private static final String LINK = "https://play.google.com/store/apps/details?id=ai.chat.assistant";
    /**
     * Same order as the expected source names in the menu test, which pairs them by index.
     */
    private static final int[] UPGRADE_ITEMS = {R.id.action_upgrade_icon, R.id.action_upgrade, R.id.action_remove_ads};
    /**
     * Holds the config files; each test gets a fresh folder.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void tabsShowTitlesInBoldFontToolbarHidesOnChatBackGoesHomeThenLeaves() throws Exception {
        MainActivity a = start();
        BottomNavigationView nav = a.findViewById(R.id.nav_view);
        // Each navigation item holds two label TextViews, so texts lists every title twice, each
        // followed by a space.
        assertEquals("Home Home Chat Chat Shortcuts Shortcuts Settings Settings ", texts(nav));
        for (TextView label : views(nav, TextView.class)) {
            assertEquals(TypefaceHelper.resolve(a), label.getTypeface());
        }
        View toolbar = a.findViewById(R.id.toolbar);
        TextView title = a.findViewById(R.id.tvToolbarTitle);
        click(a, R.id.navigation_chat);
        // Hidden on the chat tab and shown again on settings.
        assertEquals(View.GONE, toolbar.getVisibility());
        click(a, R.id.navigation_settings);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // Back from another tab returns to home; only a back press on home finishes the activity.
        a.onBackPressed();
        TestSupport.idle();
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
        assertEquals("Home", title.getText().toString());
        assertTrue(a.fragments[0].isVisible() && !a.fragments[3].isVisible() && !a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuOpensUpgradeWithSourcesSharesLinkAndAddsShortcutsOnShortcutsTabOnly() throws Exception {
        MainActivity a = start();
        Menu menu = menu(a);
        // The toolbar draws its icons at most 32dp wide: these two are pictures of their words.
        assertTrue(menu.findItem(R.id.action_upgrade_icon).getIcon() instanceof BitmapDrawable);
        assertTrue(menu.findItem(R.id.action_add_shortcut).getIcon() instanceof BitmapDrawable);
        String[] sources = {"toolbar_upgrade_icon", "menu_upgrade", "menu_remove_ads"};
        for (int i = 0; i < UPGRADE_ITEMS.length; i++) {
            assertTrue(menu.findItem(UPGRADE_ITEMS[i]).isVisible());
            // performIdentifierAction returns true when the item's action ran; each item must open
            // the upgrade screen with its own source.
            assertTrue(menu.performIdentifierAction(UPGRADE_ITEMS[i], 0));
            assertUpgrade(sources[i]);
        }
        menu.performIdentifierAction(R.id.action_share_this_app, 0);
        assertShare(LINK);
        // Add-shortcut is visible on the shortcuts tab and hidden on home and settings.
        assertFalse(menu.findItem(R.id.action_add_shortcut).isVisible());
        click(a, R.id.navigation_shortcuts);
        assertTrue(menu.findItem(R.id.action_add_shortcut).isVisible());
        click(a, R.id.navigation_settings);
        assertFalse(menu.findItem(R.id.action_add_shortcut).isVisible());
    }

    @Test
    public void billingCheckStoresPremiumFromPurchasesAndPremiumHidesUpgradeEntries() throws Exception {
        // The purchase exists before the start, so the start-up billing check is what records
        // premium.
        TestStore.own("premium_lifetime");
        MainActivity a = start();
        assertTrue(PremiumChecker.isPremium(a));
        // The menu is rebuilt so its items reflect premium.
        a.invalidateOptionsMenu();
        TestSupport.idle();
        for (int id : UPGRADE_ITEMS) {
            assertFalse(menu(a).findItem(id).isVisible());
        }
        click(a, R.id.navigation_settings);
        assertEquals(View.GONE, a.findViewById(R.id.btnUpgrade).getVisibility());
        TestStore.clear();
        // With purchases cleared, a new start turns premium off again.
        assertFalse(PremiumChecker.isPremium(start()));
    }

    @Test
    public void settingsShareCopyUpgradeFeedbackPolicyAndVersion() throws Exception {
        MainActivity a = start();
        click(a, R.id.navigation_settings);
        click(a, R.id.layoutSendApp);
        assertShare(LINK);
        click(a, R.id.layoutCopyAppLink);
        assertEquals(LINK, clipboard());
        assertEquals(a.getString(R.string.message_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
        View upgrade = a.findViewById(R.id.btnUpgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        assertUpgrade("settings_upgrade_button");
        // Posting 1 to the shared premium status hides the button without a restart.
        ChatEventHub.getPremiumStatus().setValue(1);
        TestSupport.idle();
        assertEquals(View.GONE, upgrade.getVisibility());
        RecyclerView list = ((SettingsPreferenceFragment) a.fragments[3].getChildFragmentManager()
                .findFragmentById(R.id.settingsContainer)).getListView();
        // texts joins the row's title and summary with spaces.
        assertEquals("App version 1.0.2.4 ", texts(row(list, "App version")));
        String[] titles = {"Report issues", "Suggest new features", "Send feedback"};
        for (int i = 0; i < titles.length; i++) {
            row(list, titles[i]).performClick();
            TestSupport.idle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(texts(decor(dialog)).contains(titles[i]));
            // Sending an empty box shows a toast and leaves the dialog open.
            press(dialog, BUTTON_POSITIVE);
            assertEquals(a.getString(R.string.feedback_message_empty), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            views(decor(dialog), EditText.class).get(0).setText("Text " + i);
            press(dialog, BUTTON_POSITIVE);
            // With text, the positive button starts a mailto intent carrying it and closes the
            // dialog.
            Intent mail = next();
            assertEquals(Intent.ACTION_SENDTO, mail.getAction());
            assertEquals("mailto:feedback@example.com", mail.getDataString());
            assertEquals("Text " + i, mail.getStringExtra(Intent.EXTRA_TEXT));
            assertFalse(dialog.isShowing());
        }
        row(list, "Privacy policy").performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(a.getString(R.string.privacy_policy_link), view.getDataString());
    }

    @Test
    public void recreatedMainKeepsItsTabsOnceAndShowsHome() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        click(controller.get(), R.id.navigation_shortcuts);
        click(controller.get(), R.id.navigation_settings);
        controller.recreate();
        TestSupport.idle();
        MainActivity a = controller.get();
        // Counts fragments placed in the tab container; only home may be visible.
        int tabs = 0;
        for (Fragment tab : a.getSupportFragmentManager().getFragments()) {
            if (tab.getId() == R.id.container) {
                tabs++;
                assertEquals(tab == a.fragments[0], tab.isVisible());
            }
        }
        // Home, shortcuts and settings were opened before recreating, and exactly three tab
        // fragments remain, so restoring added no second copies.
        assertEquals(3, tabs);
        click(a, R.id.navigation_settings);
        // The restored settings tab still holds its settings list.
        assertNotNull(a.fragments[3].getChildFragmentManager().findFragmentById(R.id.settingsContainer));
        controller.pause().stop().destroy();
    }

    @Test
    public void updateDialogNormalAndForced() throws Exception {
        config("show_update_dialog=true", "update_dialog_title=New version");
        // Without force_update the dialog can be cancelled and its positive button opens the store
        // page.
        AlertDialog dialog = dialogAtStart();
        assertTrue(shadowOf(dialog).isCancelable());
        assertTrue(texts(decor(dialog)).contains("New version"));
        press(dialog, BUTTON_POSITIVE);
        assertEquals(STORE, next().getDataString());
        // Shown again at the next start; the negative button dismisses it and opens nothing.
        dialog = dialogAtStart();
        press(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(next());
        config("show_update_dialog=true", "force_update=true");
        dialog = dialogAtStart();
        // A forced update cannot be cancelled and stays open after the store page opens.
        assertFalse(shadowOf(dialog).isCancelable());
        press(dialog, BUTTON_POSITIVE);
        assertEquals(STORE, next().getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void infoDialogButtonsOpenUrlOrStorePageOrDismiss() throws Exception {
        // one_shot=false lets the dialog show at every start in the loop.
        config("show_info_dialog=true", "info_dialog_one_shot=false", "info_dialog_title=News",
                "info_dialog_positive_button_text=Read", "info_dialog_positive_button_url=https://example.com/news",
                "info_dialog_negative_button_text=Get", "info_dialog_negative_button_app_id=com.other",
                "info_dialog_neutral_button_text=Close");
        int[] buttons = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
        // Expected data per button: the web link, the store page for the configured app id, and
        // nothing for neutral.
        String[] opened = {"https://example.com/news", "market://details?id=com.other", null};
        for (int i = 0; i < buttons.length; i++) {
            AlertDialog dialog = dialogAtStart();
            assertTrue(texts(decor(dialog)).contains("News"));
            press(dialog, buttons[i]);
            Intent intent = next();
            assertEquals(opened[i], intent == null ? null : intent.getDataString());
        }
    }

    @Test
    public void infoDialogByAudienceOneShotAndInfoId() throws Exception {
        // Each info call swaps in a new id; for a free user audience 1 shows nothing while 2 and 0
        // show, and once premium, 2 shows nothing while 1 shows.
        info("a", "1");
        assertNull(dialogAtStart());
        info("b", "2");
        assertNotNull(dialogAtStart());
        // one_shot is unset, and the same id b does not show at a second start.
        assertNull(dialogAtStart());
        info("c", "0");
        assertNotNull(dialogAtStart());
        TestStore.own("premium_yearly");
        assertNull(dialogAtStart());
        info("d", "2");
        assertNull(dialogAtStart());
        info("e", "1");
        assertNotNull(dialogAtStart());
    }

    @Test
    public void remoteConfigPlanAndAppUrlReachUpgradeScreenAndCopiedLink() throws Exception {
        config("plan_preference=w", "app_url=https://example.com/app");
        MainActivity a = start();
        click(a, R.id.navigation_settings);
        click(a, R.id.layoutCopyAppLink);
        // The configured app_url replaces the default link for copying.
        assertEquals("https://example.com/app", clipboard());
        a.findViewById(R.id.btnUpgrade).performClick();
        UpgradeActivity up = Robolectric.buildActivity(UpgradeActivity.class, next()).setup().get();
        TestSupport.idle();
        RecyclerView plans = up.findViewById(R.id.rvPurchaseItems);
        // Of three plans, only index 1 is selected with plan_preference=w.
        assertEquals(3, plans.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 1, plans.getChildAt(i).isSelected());
        }
    }

    @Test
    public void ratingPromptOnThirdOpenAfterDelayOpensStorePage() throws Exception {
        // Opens one and two idle 600 ms and open three idles 400 ms, all without a dialog; 100 ms
        // more then shows it, so the prompt comes on the third open after 400 to 500 ms.
        for (int open = 1; open <= 3; open++) {
            start();
            TestSupport.idleFor(open < 3 ? 600 : 400);
            assertNull(ShadowDialog.getLatestDialog());
        }
        TestSupport.idleFor(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(decor(dialog)).contains("Enjoying the app?"));
        press(dialog, BUTTON_POSITIVE);
        assertEquals(STORE, next().getDataString());
    }

    private static MainActivity start() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return a;
    }

    // Starts MainActivity and returns the dialog it shows, or null.
    private static AlertDialog dialogAtStart() throws Exception {
        if (ShadowDialog.getLatestDialog() != null) {
            // A dialog left from an earlier start is dismissed so it is not mistaken for one this
            // start shows.
            ShadowDialog.getLatestDialog().dismiss();
        }
        start();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private void info(String id, String audience) throws Exception {
        // Each call replaces the whole config; info_dialog_one_shot stays unset.
        config("show_info_dialog=true", "info_dialog_title=News", "info_dialog_neutral_button_text=Close",
                "info_id=" + id, "info_dialog_audience_type=" + audience);
    }

    private void config(String... lines) throws Exception {
        // One key=value per line in a fresh temp file; the property now points at it instead of
        // any earlier file.
        Path file = Files.write(tmp.newFile().toPath(), Arrays.asList(lines));
        System.setProperty("remote_config.file", file.toString());
    }

    private static void click(MainActivity a, int id) throws Exception {
        a.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static Menu menu(MainActivity a) {
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
    }

    private static View row(RecyclerView list, String title) throws Exception {
        // Scrolls one position at a time because the recycler only binds children near the screen;
        // a row matches when its gathered text starts with the title, and no match fails naming
        // the title.
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            TestSupport.idleFor(20);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).startsWith(title)) {
                    return list.getChildAt(i);
                }
            }
        }
        throw new AssertionError(title);
    }

    private static void press(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        TestSupport.idle();
    }

    private static Intent next() {
        // Each call consumes one recorded start, returning null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertUpgrade(String source) {
        Intent intent = next();
        assertEquals(UpgradeActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(source, intent.getStringExtra("source"));
    }

    private static void assertShare(String link) {
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String clipboard() {
        Context app = RuntimeEnvironment.getApplication();
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static View decor(AlertDialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        for (TextView t : views(v, TextView.class)) {
            // A space follows only non-empty text, so Home plus an empty child gives "Home ".
            sb.append(t.getText()).append(t.length() > 0 ? " " : "");
        }
        return sb.toString();
    }

    private static <T> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The root counts when it matches; children are then searched depth first in child order.
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
