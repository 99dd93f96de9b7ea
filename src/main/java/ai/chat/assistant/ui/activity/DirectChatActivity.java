/*
 * Shows a chat screen to premium users only, as a panel that slides up over a top area which
 * closes the screen when tapped. onCreate logs an analytics event and checks premium status first.
 * Non-premium users are sent to UpgradeActivity, and this activity closes at once with no
 * animation. For premium users it fades in, animates the container and adds a ChatFragment into
 * it. When a new intent reaches the running instance, onNewIntent may start voice input on that
 * fragment.
 */
package ai.chat.assistant.ui.activity;

import ai.chat.assistant.R;
import ai.chat.assistant.shortcuts.fragment.ChatFragment;
import ai.chat.assistant.util.PremiumChecker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;

public class DirectChatActivity extends AppCompatActivity {

    /**
     * Holds the activity itself, so context and this refer to the same object throughout.
     */
    private Context context = this;
    /**
     * Stays null when onCreate returns early for non-premium users, which is why onNewIntent
     * checks it before use.
     */
    public ChatFragment chatFragment;
    private boolean isUnlocked;
    private FirebaseAnalytics analytics;

    @Override
    public void finish() {

        super.finish();

        // Set after super.finish() so the exit animation applies to this close;
        // finishWithoutAnimation later overrides it with no animation.
        overridePendingTransition(R.anim.none, R.anim.direct_chat_close_exit);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Back presses get the same exit animation as finish().
        overridePendingTransition(R.anim.none, R.anim.direct_chat_close_exit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(context);

        analytics.logEvent(context.getString(R.string.event_direct_chat_activity), null);

        this.isUnlocked = PremiumChecker.isPremium(context);

        // Direct chat is premium-only; other users are sent to the upgrade screen.
        if (!isUnlocked) {

            context.startActivity(new Intent(context, UpgradeActivity.class).putExtra("source", getString(R.string.upgrade_source_direct_chat_activity)));

            // Returning right after this skips setContentView and the fragment setup, so no views
            // are looked up on a screen that is closing.
            finishWithoutAnimation();

            return;

        }

        overridePendingTransition(R.anim.direct_chat_fade_in, R.anim.none);

        setContentView(R.layout.activity_direct_chat);

        View bottomView = findViewById(R.id.container);

        Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.direct_chat_bottom_in);

        bottomView.startAnimation(slideUp);

        chatFragment = ChatFragment.newInstance(getString(R.string.source_direct_chat_page));

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment is added with the tag "10" inside R.id.container, the same view that runs
        // the slide-up animation.
        transaction.add(R.id.container, chatFragment, "10");

        transaction.commit();

        View topBgView = findViewById(R.id.topBgView);

        topBgView.setOnClickListener(

            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();

                }

            }

        );

    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);

        // Voice input starts only when auto voice chat is on, the fragment exists and its speech
        // card is not already shown.
        if (PremiumChecker.isAutoVoiceChatEnabled(this) && (chatFragment != null) && !chatFragment.speechCardVisible) {

            chatFragment.startVoiceInput(false);

        }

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
     * finish() first sets the exit animation; the later call with 0, 0 replaces it so the screen
     * disappears without animation.
     */
    public void finishWithoutAnimation() {

        finish();

        overridePendingTransition(0, 0);

    }

}
