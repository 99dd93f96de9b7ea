/*
 * Drives the home screen, which lists the first few stored shortcuts, offers a quick-summon switch
 * and card that lead to setup or to an upgrade screen, and shows a banner ad to non-premium users.
 * Shortcut data flows from a background database read, through a ChatEventHub publish on the main
 * thread, to an observer that rebuilds the list. The quickSummonEnabled flag is shared state:
 * PremiumChecker sets it at view creation, then billing checks and the premium-status observer
 * update it, and it is read by onResume and by the ad decision. onResume relies on onViewCreated
 * having already assigned quickSummonSwitch.
 */
package ai.chat.assistant.shortcuts.fragment;

import ai.chat.assistant.AppDatabase;
import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.ui.activity.MainActivity;
import ai.chat.assistant.ui.activity.QuickSummonSetupActivity;
import ai.chat.assistant.ui.activity.ShortcutViewerActivity;
import ai.chat.assistant.ui.activity.UpgradeActivity;
import ai.chat.assistant.util.AppFeedbackUtils;
import ai.chat.assistant.util.BillingUtils;
import ai.chat.assistant.util.PremiumChecker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Limits the rendered rows: with 5 stored shortcuts renderShortcuts shows 3, and with 2 it
     * shows 2.
     */
    private int maxShortcuts = 3;

    private ViewGroup rootView;

    private FirebaseAnalytics analytics;

    private SwitchMaterial quickSummonSwitch;

    /**
     * Once this is true, the ad area is hidden and onResume syncs the switch with the system
     * assistant setting.
     */
    private boolean quickSummonEnabled;

    /**
     * True on API 22 and below; on those versions a premium user's switch is simply shown checked
     * and the system assistant setting is never read.
     */
    private boolean isLegacyAndroid(){
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        analytics.logEvent(getString(R.string.event_home_fragment), null);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the assistant setting on every resume so that the switch reflects any change
        // made while this screen was in the background. On legacy versions the switch is left as
        // it is.
        if (quickSummonEnabled){
            if (!isLegacyAndroid()) {
                // The setting is read right away, and the captured value is applied 1000 ms later.
                boolean isSelected = isAssistantSelected();

                // Apply the assistant state after a delay
                quickSummonSwitch.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay.
                        if (getActivity() == null){
                            return;
                        }

                        quickSummonSwitch.setChecked(isSelected);
                    }
                }, 1000);
            }

        } else {
            // For non-premium users the switch always shows unchecked.
            quickSummonSwitch.setChecked(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayout layout = view.findViewById(R.id.layoutShortcutList);

        // Bound to the view lifecycle. A null list means the publisher sent no data, so the list
        // is reloaded from the database on the executor and rendered back on the main thread,
        // where views may be touched.
        ChatEventHub.getInstance().observe(getViewLifecycleOwner(), new Observer<ArrayList<ShortcutItem>>() {
            @Override
            public void onChanged(ArrayList<ShortcutItem> shortcutItemArrayList) {
                if (getActivity() == null){
                    return;
                }

                if (shortcutItemArrayList == null){
                    AppDatabase.databaseWriteExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The DAO call blocks, which is why it runs on the executor and not
                            // the main thread.
                            final ArrayList<ShortcutItem> shortcuts = (ArrayList<ShortcutItem>) AppDatabase.getDatabase(view.getContext().getApplicationContext()).shortcutDao().getAll();

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    renderShortcuts(layout, shortcuts);
                                }
                            });
                        }
                    });
                } else {
                    renderShortcuts(layout, shortcutItemArrayList);
                }
            }
        });

        // The initial load is published through the hub instead of being rendered directly, so the
        // observer above draws it and any other observers receive the same list.
        AppDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ShortcutItem> shortcuts = (ArrayList<ShortcutItem>) AppDatabase.getDatabase(view.getContext().getApplicationContext()).shortcutDao().getAll();

                new Handler(Looper.getMainLooper()).post(
                        () -> ChatEventHub.getInstance().publish(shortcuts));
            }
        });

        quickSummonSwitch = view.findViewById(R.id.switchQuickSummon);

        // This is the initial premium state; touch, card click and the premium-status observer
        // overwrite it later.
        quickSummonEnabled = PremiumChecker.isPremium(getActivity());

        if (quickSummonEnabled){
            if (isLegacyAndroid()){
                quickSummonSwitch.setChecked(true);

            } else {
                boolean isSelected = isAssistantSelected();
                quickSummonSwitch.setChecked(isSelected);
            }
        }

        // The cast requires the host activity to be MainActivity; any other host throws
        // ClassCastException here.
        BillingClient billingClient = ((MainActivity) getActivity()).billingClient;

        // Returning true consumes every touch, so the switch never toggles itself and changes only
        // through setChecked. On ACTION_DOWN a purchase status of 1 opens setup, and any other
        // status opens the upgrade screen.
        quickSummonSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    int status = BillingUtils.getPurchaseStatus(billingClient, getActivity());
                    quickSummonEnabled = (status == 1);

                    if (quickSummonEnabled) {
                        getActivity().startActivity(new Intent(getActivity(), QuickSummonSetupActivity.class));
                    } else {
                        getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class)
                                .putExtra("source", getActivity().getString(R.string.upgrade_source_quick_summon)));
                    }
                }

                return true;
            }
        });

        quickSummonSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            }
        });

        view.findViewById(R.id.cardQuickSummon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same choice as the switch touch, so tapping the card and touching the switch
                // behave alike.
                quickSummonEnabled = BillingUtils.getPurchaseStatus(billingClient, getActivity()) == 1;

                if (quickSummonEnabled) {
                    getActivity().startActivity(new Intent(getActivity(), QuickSummonSetupActivity.class));
                } else {
                    getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class)
                            .putExtra("source", getActivity().getString(R.string.upgrade_source_quick_summon)));
                }

            }
        });


        // The ad view is created up front but is attached only for non-premium users.
        final ViewGroup adContainer = view.findViewById(R.id.layoutAdViewContainer);
        final AdView adView = AppFeedbackUtils.createAdView(getActivity().getString(R.string.ad_unit_id_home_banner), getActivity());

        final ViewGroup adArea = view.findViewById(R.id.layoutAdArea);
        final ImageView close = view.findViewById(R.id.ivRemoveAdsClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), UpgradeActivity.class)
                        .putExtra("source", getString(R.string.upgrade_source_in_situ_remove_ads_home)));
            }
        });

        // This decision uses the PremiumChecker result read above; a later premium update can only
        // hide the area.
        if (!quickSummonEnabled){

            // The ad is attached 50 ms later, after checking that the fragment is still attached.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null){
                        return;
                    }
                    adContainer.removeAllViews();
                    adContainer.addView(adView);

                    adArea.setVisibility(View.VISIBLE);
                    // The close button stays hidden until an ad loads. On load, the ad is hidden
                    // and shown again 500 ms later, while the close button appears at once.
                    close.setVisibility(View.INVISIBLE);

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            adView.setVisibility(View.INVISIBLE);

                            adView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    adView.setVisibility(View.VISIBLE);

                                }
                            }, 500);

                            close.setVisibility(View.VISIBLE);
                        }
                    });

                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }
            }, 50);


        } else {
            adArea.setVisibility(View.GONE);
        }

        // Only a status of 1 has an effect: it marks the user premium and hides the ad area. Other
        // values neither re-show the ads nor clear the flag.
        ChatEventHub.getPremiumStatus().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer quickSummonState) {

                if (getActivity() == null){
                    return;
                }

                if (quickSummonState == 1){
                    quickSummonEnabled = true;

                    adArea.setVisibility(View.GONE);
                }
            }
        });

        // Offers the rating prompt 500 ms after setup if the fragment is still attached.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null){
                    return;
                }

                AppFeedbackUtils.maybeShowRating(getActivity());
            }
        }, 500);

    }

    /**
     * Reads the "assistant" secure setting as a flattened component name and returns true only
     * when its package is this app's. A missing setting gives false, and an unparseable one is
     * reported to Crashlytics and also gives false.
     */
    public boolean isAssistantSelected() {
        String assistant = Settings.Secure.getString(getActivity().getContentResolver(), "assistant");
        if (assistant != null) {
            ComponentName cn = ComponentName.unflattenFromString(assistant);
            if (cn != null) {
                if (cn.getPackageName().equals(getActivity().getPackageName())) {
                    return true;
                }
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Throwable("ComponentName null: [" + assistant + "]"));
                return false;
            }
        }
        return false;
    }

    /**
     * Clears the layout before adding rows, so repeated publishes replace the list instead of
     * appending to it.
     */
    final void renderShortcuts(ViewGroup layout, final ArrayList<ShortcutItem> allShortcuts){
        int count = Math.min(maxShortcuts, allShortcuts.size());

        layout.removeAllViews();

        for (int i = 0; i < count; i++){

            // If the fragment detaches partway through, the rows added so far stay and the rest
            // are skipped.
            if (getActivity() == null){
                return;
            }

            View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_shortcut_home, null);

            final TextView title = row.findViewById(R.id.tvTitle);
            final TextView message = row.findViewById(R.id.tvMessage);

            title.setText(allShortcuts.get(i).title);
            message.setText(allShortcuts.get(i).message);

            layout.addView(row, i);

            // Copied to a final local so that each click listener keeps its own row index.
            final int index = i;

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Because this starts through the activity with request code 2001, the result
                    // goes to the activity's onActivityResult rather than to this fragment. The
                    // Parcelable item travels as the "shortcut" extra.
                    getActivity().startActivityForResult(new Intent(getActivity(), ShortcutViewerActivity.class)
                            .putExtra("shortcut", allShortcuts.get(index))
                            .putExtra("source", getActivity().getString(R.string.source_shortcuts_home)), 2001);
                }
            });
        }
    }
}
