/*
 * Lets the user save a shortcut made of a title and a message, with a paste button that inserts
 * clipboard text into the message. On create, both inputs are trimmed and must be non-empty. The
 * shortcut count is then read on the database executor. Free users at the limit are sent to
 * UpgradeActivity. Otherwise the shortcut is inserted, and control returns to the main thread to
 * publish an event, show a toast and close the screen.
 */
package ai.chat.assistant.ui.activity;

import ai.chat.assistant.AppDatabase;
import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.database.dao.ShortcutDao;
import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.util.AppLinkHelper;
import ai.chat.assistant.util.PremiumChecker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

public class ShortcutCreatorActivity extends AppCompatActivity {

    private Context context = this;

    /**
     * Replaced in onCreate by the "source" extra, which getStringExtra returns as null when the
     * intent lacks it.
     */
    private String source = "";

    private FirebaseAnalytics analytics;

    private EditText titleInput;

    private EditText messageInput;

    private boolean isPremium;

    /**
     * Compared with count using >=: with 2 saved shortcuts a free user can add a third, and with 3
     * saved the upgrade screen opens instead.
     */
    private int freeShortcutLimit = 3;

    @Override
    public void finish() {

        super.finish();

        overridePendingTransition(R.anim.none, R.anim.upgrade_close_exit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.analytics = FirebaseAnalytics.getInstance(context);

        // Read once when the screen is created; a purchase made while it is open is not seen until
        // it is recreated.
        this.isPremium = PremiumChecker.isPremium(context);

        this.source = getIntent().getStringExtra("source");

        Bundle params = new Bundle();

        params.putString(getString(R.string.event_key_source), this.source);

        analytics.logEvent(context.getString(R.string.event_shortcut_creator_activity), params);

        overridePendingTransition(R.anim.upgrade_open_enter, R.anim.none);

        setContentView(R.layout.activity_shortcut_creator);

        titleInput = findViewById(R.id.etTitle);

        messageInput = findViewById(R.id.etMessage);

        Button createShortcutButton = findViewById(R.id.btnCreate);

        Button pasteButton = findViewById(R.id.btnPaste);

        createShortcutButton.setOnClickListener(

            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    String title = titleInput.getText().toString().trim();

                    String message = messageInput.getText().toString().trim();

                    // Title is checked before message in the error branches, so when both are
                    // empty only the title toast appears.
                    if (!title.isEmpty() && !message.isEmpty()) {

                        analytics.logEvent(getString(R.string.event_key_create_shortcut), null);

                        // Room queries must not run on the main thread, so the count and the
                        // insert run on the shared write executor.
                        AppDatabase.databaseWriteExecutor.execute(

                            new Runnable() {

                                @Override
                                public void run() {

                                    ShortcutDao shortcutDao = AppDatabase.getDatabase(getApplicationContext()).shortcutDao();

                                    final int count = shortcutDao.getCount();

                                    // Free users may only keep a limited number of shortcuts.
                                    if (!isPremium && (count >= freeShortcutLimit)) {

                                        // Started from the executor thread; this screen stays open
                                        // with its inputs kept, and nothing is saved.
                                        context.startActivity(new Intent(context, UpgradeActivity.class).putExtra("source", getString(R.string.upgrade_source_add_shortcut)));

                                    } else {

                                        long now = System.currentTimeMillis();

                                        shortcutDao.insert(new ShortcutItem(title, message, now, false));

                                        // Toast and finish() touch the UI, so they are posted back
                                        // to the main looper once the insert has returned.
                                        new Handler(Looper.getMainLooper()).post(

                                            new Runnable() {

                                                @Override
                                                public void run() {

                                                    // The event is published before the screen closes.
                                                    ChatEventHub.getInstance().publish(null);

                                                    Toast.makeText(context, getString(R.string.message_shortcut_created), Toast.LENGTH_SHORT).show();

                                                    finish();

                                                }

                                            }

                                        );

                                    }

                                }

                            }

                        );

                    } else if (title.isEmpty()) {

                        Toast.makeText(context, getString(R.string.message_title_empty), Toast.LENGTH_SHORT).show();

                    } else {

                        Toast.makeText(context, getString(R.string.message_message_empty), Toast.LENGTH_SHORT).show();

                    }

                }

            }
        );

        pasteButton.setOnClickListener(

            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Activity activity = ShortcutCreatorActivity.this;

                    String clipboardText = AppLinkHelper.getClipboardText(activity);

                    // A null or empty clipboard only shows a toast and leaves the message text
                    // unchanged.
                    if ((clipboardText == null) || clipboardText.isEmpty()) {

                        Toast.makeText(activity, activity.getString(R.string.message_clipboard_empty), Toast.LENGTH_SHORT).show();

                    } else {

                        // A selection made backwards has start greater than end, so min and max
                        // put the bounds in order before slicing.
                        int start = Math.min(messageInput.getSelectionStart(), messageInput.getSelectionEnd());

                        int end = Math.max(messageInput.getSelectionStart(), messageInput.getSelectionEnd());

                        String existingText = messageInput.getText().toString();

                        String textBeforeSelection = existingText.substring(0, start);

                        String textAfterSelection = existingText.substring(end, existingText.length());

                        // Replaces the selected range, or inserts at the cursor when start equals
                        // end. For example, "hello world" with 6..11 selected and clipboard
                        // "there" becomes "hello there".
                        messageInput.setText(textBeforeSelection + clipboardText + textAfterSelection);

                        // Puts the cursor right after the pasted text, which is index 11 in the
                        // example above.
                        messageInput.setSelection((textBeforeSelection + clipboardText).length());

                    }

                }

            }

        );

        View backView = findViewById(R.id.ivNavigateUp);

        backView.setOnClickListener(

            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Closes through the overridden finish(), so the back arrow also plays the
                    // exit animation.
                    finish();

                }

            }

        );

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

}
