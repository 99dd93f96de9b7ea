/*
 * Setup screen for quick summon. Its button opens the system voice input settings, and a switch
 * stores the auto voice chat flag through PremiumChecker. DirectChatActivity reads that flag in
 * onNewIntent to decide whether to start voice input. The back arrow closes the screen with the
 * same exit animation as finish().
 */
package ai.chat.assistant.ui.activity;

import ai.chat.assistant.R;
import ai.chat.assistant.util.PremiumChecker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;

public class QuickSummonSetupActivity extends AppCompatActivity {

    private Context context = this;

    @Override
    public void finish() {

        super.finish();

        // Exit animation that pairs with the open animation applied in onCreate.
        overridePendingTransition(R.anim.none, R.anim.upgrade_close_exit);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(context);

        getIntent().getStringExtra("source");

        PremiumChecker.isPremium(context);

        overridePendingTransition(R.anim.upgrade_open_enter, R.anim.none);

        setContentView(R.layout.activity_quick_summon_setup);

        View btnSetup = findViewById(R.id.btnSetup);

        btnSetup.setOnClickListener(

            new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // Any exception from launching the voice input settings, such as no
                        // activity handling the action, is caught and ignored, so the tap just
                        // does nothing.
                        startActivity(new Intent("android.settings.VOICE_INPUT_SETTINGS"));

                    } catch (Exception e) {
                    }

                }

            }

        );

        SwitchMaterial switchMaterial = findViewById(R.id.switchAutoVoiceChat);

        // The switch shows the stored value before its listener is attached, so this initial
        // setChecked does not write the value back.
        switchMaterial.setChecked(PremiumChecker.isAutoVoiceChatEnabled(this));

        switchMaterial.setOnCheckedChangeListener(

            new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Each toggle is stored right away; there is no save step.
                    PremiumChecker.setAutoVoiceChatEnabled(QuickSummonSetupActivity.this, isChecked);

                }

            }

        );

        View backView = findViewById(R.id.ivNavigateUp);

        backView.setOnClickListener(

            new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    finish();

                }

            }

        );

    }

    @Override
    protected void onResume() {

        super.onResume();

    }

}
