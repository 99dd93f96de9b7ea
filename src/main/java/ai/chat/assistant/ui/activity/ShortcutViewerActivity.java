/*
 * Shows one saved shortcut (title, message and timestamp passed in the launching intent under
 * "shortcut") and lets the user edit, delete or copy its message, or send it back to the caller.
 * onCreate wires all behaviour: one edit button toggles between a read layout and an edit layout.
 * Saving and deleting run on AppDatabase's write executor and then post back to the main thread,
 * where a null event is published on ChatEventHub. Non-premium users get a banner ad loaded
 * shortly after layout, and the ad area is hidden once the shared premium status reports 1.
 */
package ai.chat.assistant.ui.activity;

import ai.chat.assistant.AppDatabase;
import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.database.dao.ShortcutDao;
import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.util.AppFeedbackUtils;
import ai.chat.assistant.util.AppLinkHelper;
import ai.chat.assistant.util.DateFormatter;
import ai.chat.assistant.util.PremiumChecker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class ShortcutViewerActivity extends AppCompatActivity {

    /**
     * True while the edit layout is showing; when set, the start-chat and copy buttons read from
     * the edit fields instead of the read-only views.
     */
    private boolean editMode;
    private TextView titleView;
    private TextView messageView;
    private EditText titleEdit;
    private EditText messageEdit;
    private TextView timeView;
    private View editLayout;
    private View readLayout;
    private ShortcutItem shortcut;
    private ImageView editButton;
    private FirebaseAnalytics analytics;
    /**
     * Launch origin, taken from the "source" extra and logged with the screen-view analytics
     * event.
     */
    private String source;
    /**
     * Set from PremiumChecker in onCreate and set to true again when the premium status changes to
     * 1.
     */
    private boolean adsRemoved;

    /**
     * The activity itself, used as the Context for analytics, toasts and starting the upgrade
     * screen.
     */
    private Context context = ShortcutViewerActivity.this;

    public ShortcutViewerActivity() {
        source = "";
        editMode = false;
    }

    @Override
    public void finish() {
        // Every close path in this activity goes through here, so each gets the slide-out-right
        // exit unless a caller overrides the transition afterwards, as finishWithoutAnimation
        // does.
        super.finish();
        overridePendingTransition(R.anim.none, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(context);

        // Replaces the empty default from the constructor; it is null when the launcher sets no
        // "source" extra.
        source = getIntent().getStringExtra("source");

        // Log analytics event
        Bundle bundle = new Bundle();
        bundle.putString(getString(R.string.event_key_source), source);
        analytics.logEvent(getString(R.string.event_shortcut_viewer_activity), bundle);

        // The enter animation slides in from the right and pairs with the right_out exit set in
        // finish.
        overridePendingTransition(R.anim.right_in, R.anim.none);

        setContentView(R.layout.activity_shortcut_viewer);
        editLayout = findViewById(R.id.layoutEditMode);
        readLayout = findViewById(R.id.layoutReadMode);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        titleEdit = findViewById(R.id.etTitle);
        messageEdit = findViewById(R.id.etMessage);
        timeView = findViewById(R.id.tvTime);
        editButton = findViewById(R.id.ivEdit);
        ImageView removeButton = findViewById(R.id.ivRemove);
        Button startChatButton = findViewById(R.id.btnStartChat);
        Button copyButton = findViewById(R.id.btnCopyMessage);

        // The screen starts in read mode, with the read-only views filled from the Parcelable
        // shortcut extra.
        editLayout.setVisibility(View.GONE);
        readLayout.setVisibility(View.VISIBLE);
        shortcut = getIntent().getParcelableExtra("shortcut");
        titleView.setText(shortcut.title);
        messageView.setText(shortcut.message);
        timeView.setText(DateFormatter.format(shortcut.timestamp));
        editMode = false;

        // The edit icon also acts as save. The first tap copies the displayed text into the edit
        // fields and swaps layouts. The second tap validates the text and stores it.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editMode) {

                    String title = titleEdit.getText().toString().trim();
                    String message = messageEdit.getText().toString().trim();

                    // Both fields must be non-empty after trimming. Otherwise a toast names the
                    // first empty one (the title is checked before the message) and edit mode
                    // stays on.
                    if (!title.isEmpty() && !message.isEmpty()) {
                        editLayout.setVisibility(View.GONE);
                        readLayout.setVisibility(View.VISIBLE);
                        // The write runs off the main thread. The shortcut object is changed in
                        // place with the trimmed text and a fresh timestamp, and that same
                        // instance is later passed to delete.
                        AppDatabase.databaseWriteExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ShortcutDao dao = AppDatabase.getDatabase(getApplicationContext()).shortcutDao();
                                long timestamp = System.currentTimeMillis();
                                shortcut.title = title;
                                shortcut.message = message;
                                shortcut.timestamp = timestamp;
                                dao.update(shortcut);
                                // Views may only be touched on the main thread, so the refreshed
                                // text and formatted time are posted back there. A null event is
                                // then published on ChatEventHub once the update is stored.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        titleView.setText(shortcut.title);
                                        messageView.setText(shortcut.message);
                                        timeView.setText(DateFormatter.format(shortcut.timestamp));
                                        ChatEventHub.getInstance().publish(null);
                                    }
                                });
                            }
                        });
                        // The layout switch and icon reset happen at once, before the background
                        // save completes. Until the posted refresh runs, the read views still show
                        // the previous text.
                        editButton.setImageResource(R.drawable.ic_edit);
                        editMode = false;
                    } else {
                        if (title.isEmpty()) {
                            Toast.makeText(context, getString(R.string.message_title_empty), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.message_message_empty), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    editMode = true;
                    editLayout.setVisibility(View.VISIBLE);
                    readLayout.setVisibility(View.GONE);
                    editButton.setImageResource(R.drawable.ic_done);
                    // The edit fields start from the text on screen, not from the shortcut object.
                    titleEdit.setText(titleView.getText());
                    messageEdit.setText(messageView.getText());
                }
            }
        });

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion also runs on the write executor. After the row is deleted, the toast,
                // finish and null event run on the UI thread.
                AppDatabase.databaseWriteExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (shortcut != null) {
                            ShortcutDao dao = AppDatabase.getDatabase(getApplicationContext()).shortcutDao();
                            dao.delete(shortcut);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, getString(R.string.message_item_removed), Toast.LENGTH_SHORT).show();
                                    finish();
                                    ChatEventHub.getInstance().publish(null);
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });
            }
        });

        // Hands the message back to the calling activity with RESULT_OK under the "message" extra
        // and closes with no animation. In edit mode the trimmed text from the edit field is used,
        // so edits do not need to be saved first.
        startChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if (editMode) {
                    message = messageEdit.getText().toString().trim();
                } else {
                    message = messageView.getText().toString();
                }
                if (!message.isEmpty()) {
                    analytics.logEvent(getString(R.string.event_key_shortcut_start_chat), null);
                    Intent intent = new Intent().putExtra("message", message);
                    setResult(RESULT_OK, intent);
                    finishWithoutAnimation();
                } else {
                    Toast.makeText(context, getString(R.string.message_message_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Uses the same text choice as start-chat; only the message is copied, never the title.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if (editMode) {
                    message = messageEdit.getText().toString().trim();
                } else {
                    message = messageView.getText().toString();
                }
                if (!message.isEmpty()) {
                    AppLinkHelper.copyToClipboard(ShortcutViewerActivity.this, message);
                    Toast.makeText(context, getString(R.string.message_copied_to_clipboard), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, getString(R.string.message_message_empty), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Navigate up button
        findViewById(R.id.ivNavigateUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ViewGroup adViewContainer = findViewById(R.id.layoutAdViewContainer);
        // The banner is created up front but only attached to the layout if the user is not
        // premium.
        AdView adView = AppFeedbackUtils.createAdView(getString(R.string.ad_unit_id_shortcut_viewer_banner), this);

        ViewGroup adArea = findViewById(R.id.layoutAdArea);
        ImageView adRemoveClose = findViewById(R.id.ivRemoveAdsClose);

        // The close icon on the ad area opens UpgradeActivity, tagged with a source string
        // specific to this screen.
        adRemoveClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, UpgradeActivity.class)
                        .putExtra("source", getString(R.string.upgrade_source_in_situ_remove_ads_shortcut_viewer)));
            }
        });

        adsRemoved = PremiumChecker.isPremium(context);
        if (!adsRemoved) {
            // Ad insertion is posted on the decor view with a 50 ms delay. The ad area becomes
            // visible, but the close icon stays invisible until an ad has loaded.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    adViewContainer.removeAllViews();
                    adViewContainer.addView(adView);
                    adArea.setVisibility(View.VISIBLE);
                    adRemoveClose.setVisibility(View.INVISIBLE);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // A loaded ad is kept invisible for 500 ms before it appears, while
                            // the close icon shows at once. The isDestroyed check keeps the
                            // delayed task from changing the view after the activity is gone.
                            adView.setVisibility(View.INVISIBLE);
                            adView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isDestroyed()) {
                                        adView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, 500);
                            adRemoveClose.setVisibility(View.VISIBLE);
                        }
                    });
                    // Start loading AdMob ad
                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    adView.loadAd(adRequest);
                }
            }, 50);
        } else {
            adArea.setVisibility(View.GONE);
        }

        // The premium status is shared LiveData observed for this activity's lifecycle. A value of
        // 1 hides the ad area even if an ad is already showing; any other value leaves it as it
        // is.
        ChatEventHub.getPremiumStatus().observe(this, new androidx.lifecycle.Observer<Integer>() {
            @Override
            public void onChanged(Integer premium) {
                if (isDestroyed() || isFinishing()) return;
                if (premium == 1) {
                    adsRemoved = true;
                    adArea.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Called by the start-chat button. finish sets the slide-out transition, and the following
     * overridePendingTransition(0, 0) replaces it, so the activity closes instantly.
     */
    public void finishWithoutAnimation() {
        finish();
        overridePendingTransition(0, 0);
    }
}
