/*
 * Robolectric tests that drive the shortcut screens (the main screen's home and shortcuts tabs,
 * the creator, the viewer and the upgrade screen) against the app's real database. They check
 * default seeding, ordering and pinning, creation limits, editing, deleting, paste and copy, and
 * handing a message to the chat. Each test begins with TestSupport.reset. Screens opened through
 * start() are recorded so tearDown can destroy them. Rows are written and read on
 * AppDatabase.databaseWriteExecutor and each call waits on get(). TestSupport.idle drains that
 * executor and the main looper so the screens show stored data before anything is asserted.
 */
package ai.chat.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.ui.activity.MainActivity;
import ai.chat.assistant.ui.activity.ShortcutCreatorActivity;
import ai.chat.assistant.ui.activity.ShortcutViewerActivity;
import ai.chat.assistant.ui.activity.UpgradeActivity;
import ai.chat.assistant.util.DateFormatter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.TestStore;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * Controllers of every screen opened through start(), in the order they were opened; tearDown
     * walks this list from the end.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Context app;
    private ClipboardManager clipboard;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        // Shared by the paste test, which fills and clears it, and the viewer test, which reads
        // what the copy button put there.
        clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @After
    public void tearDown() {
        // Live screens would go on observing ChatEventHub and reopen this test's database.
        for (int i = screens.size() - 1; i >= 0; i--) {
            // Walking backwards closes the newest screen first, for example a viewer before the
            // main screen that opened it; each controller goes through pause, stop and destroy in
            // lifecycle order.
            screens.get(i).pause().stop().destroy();
        }
    }

    /**
     * Each title becomes one row whose message is the title plus " text". Each insert is awaited,
     * so the row exists before the next step.
     */
    private void insert(boolean pinned, String... titles) throws Exception {
        for (String title : titles) {
            // The time comes from the title's first letter, counted from '@': "A" gives 1 * 1000 =
            // 1000 and "D" gives 4 * 1000 = 4000, so later letters sort as newer.
            long time = 1000 * (title.charAt(0) - '@');
            AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getDatabase(app).shortcutDao()
                    .insert(new ShortcutItem(title, title + " text", time, pinned))).get();
        }
    }

    /**
     * Reads every row on the database executor and waits for it. The tests compare the result with
     * orders such as C, B, A for times 3000, 2000 and 1000.
     */
    private List<ShortcutItem> stored() throws Exception {
        return AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getDatabase(app).shortcutDao().getAll()).get();
    }

    private List<String> storedTitles() throws Exception {
        List<String> titles = new ArrayList<>();
        for (ShortcutItem item : stored()) {
            titles.add(item.title);
        }
        return titles;
    }

    /**
     * setup() takes the screen through create, start, resume and visible. The controller is
     * recorded for tearDown, and idling lets the screen's database load and posted UI work finish
     * before it is returned.
     */
    private <A extends Activity> A start(Class<A> screen, Intent intent) throws Exception {
        ActivityController<A> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        TestSupport.idle();
        return controller.get();
    }

    private MainActivity startMain() throws Exception {
        return start(MainActivity.class, null);
    }

    private ShortcutCreatorActivity creator() throws Exception {
        return start(ShortcutCreatorActivity.class, new Intent(app, ShortcutCreatorActivity.class));
    }

    /**
     * Reads the tvTitle text of each child currently laid out, in child order; for a RecyclerView
     * that is only the rows it has attached.
     */
    private static List<String> titles(ViewGroup list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    private static ViewGroup home(MainActivity main) {
        return main.findViewById(R.id.layoutShortcutList);
    }

    /**
     * Selecting the bottom navigation item switches the shown tab; idling lets that tab's list
     * load before it is read.
     */
    private static void tab(MainActivity main, int item) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(item);
        TestSupport.idle();
    }

    private static RecyclerView shortcutsTab(MainActivity main) throws Exception {
        tab(main, R.id.navigation_shortcuts);
        return main.findViewById(R.id.rvShortcuts);
    }

    /**
     * Clicks the row and requires that the click started the expected screen for a result with
     * request code 2001. It then builds that screen from the same intent so its extras, such as
     * the shortcut, carry over; the new screen is tracked for tearDown.
     */
    private <A extends Activity> A openFrom(Activity from, View row, Class<A> screen) throws Exception {
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(2001, started.requestCode);
        return start(screen, started.intent);
    }

    /**
     * Idles after the click so any database write it queued and the UI updates that follow have
     * finished.
     */
    private static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    /**
     * Both the creator and the viewer's edit mode use etTitle and etMessage, so one helper fills
     * either.
     */
    private static void fill(Activity activity, String title, String message) {
        ((EditText) activity.findViewById(R.id.etTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.etMessage)).setText(message);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertToast(int message) {
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The three default shortcuts, in the order the database and the home list are expected to
     * return them after seeding.
     */
    private static final List<String> DEFAULTS = Arrays.asList("Love Song", "Roleplay", "Adventure Game");

    /**
     * Starting the upgrade screen first seeds the defaults, and a later main screen does not add
     * them again. After the tables are cleared, neither screen seeds again, so seeding does not
     * run a second time even when the table is empty.
     */
    @Test
    public void seedsDefaultsOnceWhenUpgradeStartsFirst() throws Exception {
        start(UpgradeActivity.class, null);
        assertEquals(DEFAULTS, storedTitles());
        startMain();
        assertEquals(DEFAULTS, storedTitles());
        AppDatabase.databaseWriteExecutor.submit(() -> AppDatabase.getDatabase(app).clearAllTables()).get();
        startMain();
        start(UpgradeActivity.class, null);
        assertEquals(0, stored().size());
    }

    /**
     * Starting the main screen first seeds the same three defaults and shows them on home, and a
     * later upgrade screen adds nothing.
     */
    @Test
    public void seedsDefaultsOnceWhenMainStartsFirst() throws Exception {
        MainActivity main = startMain();
        assertEquals(DEFAULTS, storedTitles());
        assertEquals(DEFAULTS, titles(home(main)));
        start(UpgradeActivity.class, null);
        assertEquals(DEFAULTS, storedTitles());
    }

    /**
     * Times are A=1000, D=4000, B=2000 and pinned C=3000. Home takes the three newest by time
     * whatever their pin, so it shows D, C, B and drops A. Row 1 is C, and the viewer opened from
     * it shows C.
     */
    @Test
    public void homeShowsThreeNewestAndOpensViewer() throws Exception {
        insert(false, "A", "D", "B");
        insert(true, "C");
        MainActivity main = startMain();
        assertEquals(Arrays.asList("D", "C", "B"), titles(home(main)));
        assertEquals("C", text(openFrom(main, home(main).getChildAt(1), ShortcutViewerActivity.class), R.id.tvTitle));
    }

    /**
     * On the shortcuts tab the pinned B comes first, then the unpinned rows newest first: C
     * (3000), then A (1000). The star's selected state follows the pin.
     */
    @Test
    public void shortcutsTabPinsFirstAndStoresStar() throws Exception {
        insert(false, "A", "C");
        insert(true, "B");
        MainActivity main = startMain();
        RecyclerView list = shortcutsTab(main);
        assertEquals(Arrays.asList("B", "C", "A"), titles(list));
        assertEquals(View.GONE, main.findViewById(R.id.tvNoShortcuts).getVisibility());
        View starA = list.getChildAt(2).findViewById(R.id.ivFavorite);
        View starB = list.getChildAt(0).findViewById(R.id.ivFavorite);
        assertTrue(starB.isSelected());
        // The pinned and unpinned stars must each show a picture that fits inside the view's
        // padding, and the two pictures must differ.
        assertNotSame(TestSupport.assertShowsWord(starA), TestSupport.assertShowsWord(starB));
        // Both stars are clicked before idling: A becomes pinned and B unpinned, and the selected
        // states follow once the writes are done.
        starA.performClick();
        starB.performClick();
        TestSupport.idle();
        assertTrue(starA.isSelected());
        assertFalse(starB.isSelected());

        // A freshly started main screen reloads from the database, which shows that the star
        // changes were stored and not only drawn. The order expected there is A, the only pinned
        // row, then B, then C.
        list = shortcutsTab(startMain());
        assertEquals(Arrays.asList("A", "B", "C"), titles(list));
        assertTrue(list.getChildAt(0).findViewById(R.id.ivFavorite).isSelected());
        assertFalse(list.getChildAt(1).findViewById(R.id.ivFavorite).isSelected());
    }

    /**
     * The creator is opened from the add action of a main screen that is already showing both
     * tabs. Saving finishes the creator, and that same main screen shows the new row first on both
     * tabs without being restarted.
     */
    @Test
    public void createsTrimmedShortcutShownOnBothTabs() throws Exception {
        insert(false, "A", "B");
        MainActivity main = startMain();
        RecyclerView list = shortcutsTab(main);
        ShortcutCreatorActivity creator = openFrom(main, main.findViewById(R.id.action_add_shortcut),
                ShortcutCreatorActivity.class);
        TestSupport.assertShowsWord(creator.findViewById(R.id.ivNavigateUp));
        // The leading and trailing spaces and newlines are expected to be stripped from both
        // fields before saving.
        fill(creator, "  New one ", "\n Say hi  ");
        click(creator, R.id.btnCreate);
        assertTrue(creator.isFinishing());
        // The new shortcut is the newest row, so it is first in the stored order.
        assertEquals("Say hi", stored().get(0).message);
        assertEquals(Arrays.asList("New one", "B", "A"), storedTitles());
        assertEquals(Arrays.asList("New one", "B", "A"), titles(home(main)));
        assertEquals(Arrays.asList("New one", "B", "A"), titles(list));
    }

    /**
     * A title of spaces and a message of whitespace are each refused with their toast, and neither
     * starts a screen. With three rows stored, a free user is sent to UpgradeActivity, nothing is
     * saved and the creator stays open.
     */
    @Test
    public void creatorRefusesEmptyFieldsAndCapsOnlyFreeUser() throws Exception {
        insert(false, "A", "B", "C");
        ShortcutCreatorActivity creator = creator();
        fill(creator, "   ", "Hello");
        click(creator, R.id.btnCreate);
        assertToast(R.string.message_title_empty);
        fill(creator, "Title", " \n ");
        click(creator, R.id.btnCreate);
        assertToast(R.string.message_message_empty);
        assertNull(shadowOf(creator).getNextStartedActivity());
        fill(creator, "Title", "Hello");
        click(creator, R.id.btnCreate);
        assertEquals(UpgradeActivity.class.getName(),
                shadowOf(creator).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("C", "B", "A"), storedTitles());
        assertFalse(creator.isFinishing());

        TestStore.own("premium_lifetime");
        startMain();
        creator = creator();
        fill(creator, "D", "Hello");
        click(creator, R.id.btnCreate);
        assertEquals(Arrays.asList("D", "C", "B", "A"), storedTitles());
        assertTrue(creator.isFinishing());
    }

    /**
     * Detaching and attaching fragments[0] rebuilds its view, while oldRows still points at the
     * first view's list. Publishing an empty list must leave that old list at three rows, and the
     * new view shows none.
     */
    @Test
    public void homeViewMadeAgainLeavesTheOldOneAlone() throws Exception {
        insert(false, "A", "B", "C");
        MainActivity main = startMain();
        ViewGroup oldRows = home(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        fragments.beginTransaction().detach(main.fragments[0]).commitNow();
        fragments.beginTransaction().attach(main.fragments[0]).commitNow();
        ChatEventHub.getInstance().publish(new ArrayList<>());
        assertEquals(3, oldRows.getChildCount());
        assertEquals(0, home(main).getChildCount());
        // Lets work queued by the publish finish before tearDown destroys the screen.
        TestSupport.idle();
    }

    /**
     * A task waiting on the latch sits on the database executor, so loads queued by the main
     * screen and its shortcuts tab cannot run until the gate opens.
     */
    @Test
    public void tabsLeftBeforeTheirLoadRunStillPublishTheStoredList() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        AppDatabase.databaseWriteExecutor.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Built directly rather than through start(), because start() would idle through the
        // database executor that the gate is holding up.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.navigation_shortcuts).performClick();
        // Only the main looper is drained here; the executor's queued loads stay behind the gate.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The screen is destroyed before its loads run. It is not in the screens list, so tearDown
        // does not touch it.
        main.pause().stop().destroy();
        List<ArrayList<ShortcutItem>> published = new ArrayList<>();
        // observeForever hands over the hub's current value at once; nulls, such as the one reset
        // publishes, are skipped so only lists count.
        ChatEventHub.getInstance().observeForever(items -> {
            if (items != null) {
                published.add(items);
            }
        });
        gate.countDown();
        TestSupport.idle();
        // Once the gate opens, both queued loads are expected to publish a list even though their
        // screen is gone.
        assertEquals(2, published.size());
    }

    /**
     * The selection 1..3 of "abcd" is "bc". Pasting "XY" over it gives "a" + "XY" + "d" = "aXYd",
     * and the cursor lands after the pasted text at 1 + 2 = 3.
     */
    @Test
    public void pasteReplacesSelectionWithClipboardText() throws Exception {
        ShortcutCreatorActivity creator = creator();
        EditText message = creator.findViewById(R.id.etMessage);
        message.setText("abcd");
        message.setSelection(1, 3);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "XY"));
        click(creator, R.id.btnPaste);
        assertEquals("aXYd", message.getText().toString());
        assertEquals(3, message.getSelectionStart());
        // With an empty clipboard, paste only shows the empty-clipboard toast and leaves the text
        // as it was.
        clipboard.clearPrimaryClip();
        click(creator, R.id.btnPaste);
        assertToast(R.string.message_clipboard_empty);
        assertEquals("aXYd", message.getText().toString());
    }

    /**
     * Row 1 of the shortcuts tab is A, because B (2000) is newer than A (1000), so the viewer
     * shows A's time of 1000 through DateFormatter.
     */
    @Test
    public void viewerShowsEditsAndCopies() throws Exception {
        insert(false, "A", "B");
        MainActivity main = startMain();
        RecyclerView list = shortcutsTab(main);
        ShortcutViewerActivity viewer = openFrom(main, list.getChildAt(1), ShortcutViewerActivity.class);
        assertEquals("A", text(viewer, R.id.tvTitle));
        assertEquals("A text", text(viewer, R.id.tvMessage));
        assertEquals(DateFormatter.format(1000), text(viewer, R.id.tvTime));
        for (int button : new int[] {R.id.ivNavigateUp, R.id.ivRemove}) {
            TestSupport.assertShowsWord(viewer.findViewById(button));
        }
        // The first edit click switches to edit mode and changes the icon. Later clicks try to
        // save and are refused while either field is blank.
        Bitmap edit = TestSupport.assertShowsWord(viewer.findViewById(R.id.ivEdit));
        click(viewer, R.id.ivEdit);
        assertNotSame(edit, TestSupport.assertShowsWord(viewer.findViewById(R.id.ivEdit)));
        fill(viewer, " ", "A text");
        click(viewer, R.id.ivEdit);
        assertToast(R.string.message_title_empty);
        fill(viewer, " A2 ", "");
        click(viewer, R.id.ivEdit);
        assertToast(R.string.message_message_empty);
        // After the two refused saves, the stored rows are unchanged.
        assertEquals(Arrays.asList("B", "A"), storedTitles());
        // A valid save trims both fields. The edited row is then expected first in the stored
        // order, on home and on the shortcuts tab of the still-open main screen.
        fill(viewer, " A2 ", " new text ");
        click(viewer, R.id.ivEdit);
        assertEquals("new text", text(viewer, R.id.tvMessage));
        assertEquals("new text", stored().get(0).message);
        assertEquals(Arrays.asList("A2", "B"), storedTitles());
        assertEquals(Arrays.asList("A2", "B"), titles(home(main)));
        assertEquals(Arrays.asList("A2", "B"), titles(list));
        // Copy puts the current, edited message on the clipboard.
        click(viewer, R.id.btnCopyMessage);
        assertEquals("new text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void viewerDeletesFromBothLists() throws Exception {
        insert(false, "A");
        MainActivity main = startMain();
        // The shortcuts tab is visited first so its list exists, and a reference is kept before
        // switching back to home.
        RecyclerView list = shortcutsTab(main);
        tab(main, R.id.navigation_home);
        ShortcutViewerActivity viewer = openFrom(main, home(main).getChildAt(0), ShortcutViewerActivity.class);
        // Removing shows a toast and finishes the viewer. It empties the database and both lists,
        // and shows the empty-list text.
        click(viewer, R.id.ivRemove);
        assertToast(R.string.message_item_removed);
        assertTrue(viewer.isFinishing());
        assertEquals(0, stored().size());
        assertEquals(0, home(main).getChildCount());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoShortcuts).getVisibility());
    }

    /**
     * Home lists B before A. Row 1 therefore hands over "A text", and row 0, after going back to
     * home, hands over "B text".
     */
    @Test
    public void startChatPutsMessageInChatInput() throws Exception {
        insert(false, "A", "B");
        MainActivity main = startMain();
        startChat(main, 1);
        assertEquals("A text", text(main, R.id.etMessage));
        tab(main, R.id.navigation_home);
        startChat(main, 0);
        assertEquals("B text", text(main, R.id.etMessage));
    }

    /**
     * The viewer finishes with RESULT_OK, and its result is handed to main by hand through main's
     * shadow. receiveResult matches it to the pending request by the viewer's starting intent, and
     * main is then expected on tab index 1.
     */
    private void startChat(MainActivity main, int row) throws Exception {
        ShortcutViewerActivity viewer = openFrom(main, home(main).getChildAt(row), ShortcutViewerActivity.class);
        click(viewer, R.id.btnStartChat);
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        shadowOf(main).receiveResult(viewer.getIntent(), Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        TestSupport.idle();
        assertEquals(1, main.currentTab);
    }
}
