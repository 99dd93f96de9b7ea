/*
 * Robolectric tests of chatting: sending on the chat tab against a chat stub on port 18089, error
 * rows when the service is down or failing, starting a chat from a home shortcut, voice input
 * through the shadow speech recognizer, and the premium-only direct chat panel and quick-summon
 * switch. Replies arrive from a background thread, so reply checks go through row, which polls
 * until the expected row count shows.
 */
package ai.chat.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import ai.chat.assistant.shortcuts.fragment.ChatFragment;
import ai.chat.assistant.ui.activity.*;
import ai.chat.assistant.util.PremiumChecker;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import chatservice.ChatServiceStub;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Set only by tests that need a chat server and null otherwise, hence the check in tearDown.
     */
    private HttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees port 18089 for the next test that binds it.
        if (server != null) server.stop(0);
    }

    private ActivityController<MainActivity> main() throws Exception {
        // setup runs create, start, postCreate, resume and visible; the idle step then lets posted
        // work run.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        return c;
    }

    private MainActivity chatTab() throws Exception {
        MainActivity a = main().get();
        a.findViewById(R.id.navigation_chat).performClick();
        TestSupport.idle();
        return a;
    }

    private void premium() throws Exception {
        // The purchase must exist before MainActivity starts; the assertion proves that this start
        // left PremiumChecker reporting premium, and the controller is not kept.
        TestStore.own("premium_lifetime");
        main();
        assertTrue(PremiumChecker.isPremium(app));
    }

    private static void send(Activity a, String text) throws Exception {
        ((TextView) a.findViewById(R.id.etMessage)).setText(text);
        a.findViewById(R.id.btnSend).performClick();
        TestSupport.idle();
    }

    /** Text of message row index once count rows show (replies come from a background thread). */
    private static String row(Activity a, int index, int count) throws Exception {
        ViewGroup list = a.findViewById(R.id.layoutMessages);
        // Polls at most 100 times with 50 ms sleeps, about five seconds, idling each time so
        // replies posted from the background thread reach the list.
        for (int i = 0; i < 100 && list.getChildCount() < count; i++) {
            Thread.sleep(50);
            TestSupport.idle();
        }
        // Exact count, so a missing reply or an extra row both fail; row(a, 1, 2) waits for the
        // sent message plus its reply and returns the reply.
        assertEquals(count, list.getChildCount());
        return ((TextView) list.getChildAt(index)).getText().toString();
    }

    private static String input(Activity a) {
        return ((TextView) a.findViewById(R.id.etMessage)).getText().toString();
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static String opened(Activity a) {
        return next(a).getComponent().getClassName();
    }

    private static void hear(String text) {
        Bundle results = new Bundle();
        // A single recognized phrase, delivered to the recognizer created last as if speech had
        // ended.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent lastListen() {
        SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // Null means no recognizer exists yet, which the tests read as not listening.
        return r == null ? null : shadowOf(r).getLastRecognizerIntent();
    }

    @Test
    public void chatTabSendsConversationAndShowsReplies() throws Exception {
        server = ChatServiceStub.start(18089);
        MainActivity a = chatTab();
        // Whitespace-only text counts as empty: the toast shows and no row is added.
        send(a, "  ");
        assertEquals(app.getString(R.string.message_message_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.layoutMessages)).getChildCount());

        send(a, "Hello");
        assertEquals("Hello", row(a, 0, 2));
        assertEquals("", input(a));
        // The expected reply numbers messages across the whole conversation, so after Hello and
        // its reply, Again is message 3.
        assertEquals("You said: Hello (message 1 of the conversation)", row(a, 1, 2));
        send(a, "Again");
        assertEquals("Again", row(a, 2, 4));
        assertEquals("You said: Again (message 3 of the conversation)", row(a, 3, 4));
    }

    @Test
    public void chatServiceDownOrFailingIsShownAndMessageKept() throws Exception {
        String error = app.getString(R.string.message_chat_service_error);
        MainActivity a = chatTab();
        // No server is bound yet, so the request fails and an error row takes the reply slot at
        // index 1.
        send(a, "Anyone there?");
        assertEquals(error, row(a, 1, 2));

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18089), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        send(a, "Still?");
        // A 500 answer gives the same error row as no server, and the user messages stay at rows 0
        // and 2.
        assertEquals(error, row(a, 3, 4));
        assertEquals("Still?", row(a, 2, 4));
        assertEquals("Anyone there?", row(a, 0, 4));
    }

    private static void startChatFromShortcut(MainActivity a, int homeRow) throws Exception {
        ((ViewGroup) a.findViewById(R.id.layoutShortcutList)).getChildAt(homeRow).performClick();
        // The intent from the shortcut row is reused to build the viewer, so the viewer gets
        // whatever extras the row set.
        Intent started = next(a);
        ShortcutViewerActivity viewer = Robolectric.buildActivity(ShortcutViewerActivity.class, started).setup().get();
        viewer.findViewById(R.id.btnStartChat).performClick();
        ShadowActivity sv = shadowOf(viewer);
        assertEquals(Activity.RESULT_OK, sv.getResultCode());
        // The viewer's result code and intent are delivered to MainActivity as the answer to the
        // intent it started, which is how the prompt reaches the chat input.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, sv.getResultIntent());
        TestSupport.idle();
    }

    @Test
    public void shortcutStartChatFillsChatInput() throws Exception {
        MainActivity a = main().get();
        startChatFromShortcut(a, 2);
        // Tab 1 is the chat tab, the same index the mic test reads as ChatFragment.
        assertEquals(1, a.currentTab);
        assertTrue(input(a).startsWith("I want you to act as a text adventure game."));
        assertNull(a.getCurrentSource());

        a.findViewById(R.id.navigation_home).performClick();
        TestSupport.idle();
        // The second start replaces the earlier prompt with row 0's text.
        startChatFromShortcut(a, 0);
        assertEquals("Write a romantic love song", input(a));
    }

    @Test
    public void micListensAfterPermissionAndFillsInput() throws Exception {
        MainActivity a = chatTab();
        ChatFragment chat = (ChatFragment) a.fragments[1];
        a.findViewById(R.id.btnMic).performClick();
        // The first tap only asks for RECORD_AUDIO; nothing listens until the permission result
        // arrives.
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertNull(lastListen());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission is granted first so that the activity's own check agrees with the result
        // delivered here under the recorded request code.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.idle();
        assertTrue(chat.speechCardVisible);
        assertEquals(View.VISIBLE, a.findViewById(R.id.cardSpeech).getVisibility());
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, lastListen().getAction());

        hear("tell me a joke");
        // A heard phrase only fills the input and hides the card; no message is sent, unlike the
        // direct panel with auto voice.
        assertEquals("tell me a joke", input(a));
        assertFalse(chat.speechCardVisible);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.layoutMessages)).getChildCount());

        a.findViewById(R.id.btnMic).performClick();
        // With the permission already held, a second tap shows the card at once without another
        // request.
        assertTrue(chat.speechCardVisible);
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertEquals(View.GONE, a.findViewById(R.id.cardSpeech).getVisibility());
    }

    @Test
    public void directChatSendsFreeUserToUpgrade() throws Exception {
        DirectChatActivity d = Robolectric.buildActivity(DirectChatActivity.class).setup().get();
        Intent started = next(d);
        // A free user is sent to the upgrade screen tagged with the direct-chat source, and the
        // panel finishes itself.
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.upgrade_source_direct_chat_activity), started.getStringExtra("source"));
        assertTrue(d.isFinishing());
    }

    private static void autoVoice(Intent setupIntent, boolean on) {
        QuickSummonSetupActivity setup = Robolectric.buildActivity(QuickSummonSetupActivity.class, setupIntent).setup().get();
        // Each click flips the switch, so callers pass the value they expect next: true, then
        // false.
        setup.findViewById(R.id.switchAutoVoiceChat).performClick();
        assertEquals(on, PremiumChecker.isAutoVoiceChatEnabled(setup));
    }

    @Test
    public void directChatPanelForPremiumWithAutoVoice() throws Exception {
        premium();
        server = ChatServiceStub.start(18089);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Only create runs first, so the container's entry animation can be checked before the
        // rest of the lifecycle.
        ActivityController<DirectChatActivity> c = Robolectric.buildActivity(DirectChatActivity.class).create();
        DirectChatActivity d = c.get();
        assertNotNull(d.findViewById(R.id.container).getAnimation());
        c.start().postCreate(null).resume().visible();
        TestSupport.idle();
        assertFalse(d.isFinishing());
        assertSame(d.chatFragment, d.getSupportFragmentManager().findFragmentById(R.id.container));
        c.newIntent(new Intent(d, DirectChatActivity.class));
        assertNull(lastListen());
        d.findViewById(R.id.topBgView).performClick();
        assertTrue(d.isFinishing());

        // A null intent is enough to build the setup screen; this turns auto voice on before the
        // next panel is built.
        autoVoice(null, true);
        c = Robolectric.buildActivity(DirectChatActivity.class).setup();
        TestSupport.idle();
        d = c.get();
        // With auto voice on, the panel listens as soon as it opens, and a heard phrase is sent,
        // giving the user row and the stub's reply.
        assertTrue(d.chatFragment.speechCardVisible);
        hear("What is the time");
        assertEquals("What is the time", row(d, 0, 2));
        assertEquals("You said: What is the time (message 1 of the conversation)", row(d, 1, 2));
        c.newIntent(new Intent(d, DirectChatActivity.class));
        assertTrue(d.chatFragment.speechCardVisible);
        Intent listening = lastListen();
        c.newIntent(new Intent(d, DirectChatActivity.class));
        // A further new intent while already listening keeps the same recognizer intent, so
        // listening is not restarted.
        assertSame(listening, lastListen());
    }

    @Test
    public void homeQuickSummonOpensSetupForPremiumOnly() throws Exception {
        MainActivity a = main().get();
        View card = a.findViewById(R.id.cardQuickSummon), toggle = a.findViewById(R.id.switchQuickSummon);
        // One ACTION_DOWN at time 0 and position 0,0, reused for both touches on the switch.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        card.performClick();
        Intent started = next(a);
        assertEquals(UpgradeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(app.getString(R.string.upgrade_source_quick_summon), started.getStringExtra("source"));
        toggle.dispatchTouchEvent(down);
        assertEquals(UpgradeActivity.class.getName(), opened(a));

        // Premium is added without restarting MainActivity, and the next clicks already see it.
        TestStore.own("premium_yearly");
        card.performClick();
        assertEquals(QuickSummonSetupActivity.class.getName(), opened(a));
        toggle.dispatchTouchEvent(down);
        started = next(a);
        assertEquals(QuickSummonSetupActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(((CompoundButton) toggle).isChecked());
        QuickSummonSetupActivity setup = Robolectric.buildActivity(QuickSummonSetupActivity.class, started).setup().get();
        TestSupport.assertShowsWord(setup.findViewById(R.id.ivNavigateUp));
        setup.findViewById(R.id.btnSetup).performClick();
        assertEquals("android.settings.VOICE_INPUT_SETTINGS", next(setup).getAction());
        autoVoice(started, true);
        autoVoice(started, false);
    }

    @Test
    public void quickSummonSwitchShowsChosenAssistantForPremium() throws Exception {
        String ours = new ComponentName(app, DirectChatActivity.class).flattenToString();
        Settings.Secure.putString(app.getContentResolver(), "assistant", ours);
        // Our panel is already the chosen assistant, yet a free user's switch stays off after 1100
        // ms of idling.
        CompoundButton toggle = main().get().findViewById(R.id.switchQuickSummon);
        TestSupport.idleFor(1100);
        assertFalse(toggle.isChecked());

        premium();
        Settings.Secure.putString(app.getContentResolver(), "assistant", "com.other.assistant/.Voice");
        ActivityController<MainActivity> c = main();
        toggle = c.get().findViewById(R.id.switchQuickSummon);
        TestSupport.idleFor(1100);
        assertFalse(toggle.isChecked());

        Settings.Secure.putString(app.getContentResolver(), "assistant", ours);
        // After pause and resume the switch is still off right after idling and turns on only
        // after a further 1000 ms, so its check of the assistant setting runs late.
        c.pause().resume();
        TestSupport.idle();
        assertFalse(toggle.isChecked());
        TestSupport.idleFor(1000);
        assertTrue(toggle.isChecked());
    }
}
