/*
 * Shows the premium purchase screen and runs the Google Play Billing flow for one lifetime in-app
 * product and two subscriptions. onCreate decides whether this is the app's first launch, meaning
 * no first-open time was stored. On a first launch it also seeds remote config and default
 * shortcuts; on a later launch from the launcher it forwards straight to MainActivity. It then
 * connects a BillingClient, queries the in-app and subscription details one after the other, and
 * hands the three results to onSkuDetailsLoaded, which fills PlanAdapter and enables the upgrade
 * button. Tapping a row sets selectedSku, the button copies it to pendingSku and launches billing,
 * and results flow through the purchases listener into handlePurchase for acknowledgement,
 * analytics, a Firestore record and the premium flag. The firstOpen flag, fixed in onCreate,
 * changes transitions, exits and analytics across the class.
 */
package ai.chat.assistant.ui.activity;

import ai.chat.assistant.AppDatabase;
import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.database.dao.ShortcutDao;
import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.util.AppFeedbackUtils;
import ai.chat.assistant.util.BillingUtils;
import ai.chat.assistant.util.DateFormatter;
import ai.chat.assistant.util.PremiumChecker;
import ai.chat.assistant.util.RemoteConfigHelper;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.TimeUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UpgradeActivity extends AppCompatActivity {

    /**
     * Holds the activity itself so the anonymous listeners below can pass it wherever a Context is
     * needed.
     */
    Context context = this;
    /**
     * Analytics source label. It stays empty unless the launching intent carries a source extra,
     * and on first launch it is overwritten with the first-open source string.
     */
    public String source = "";
    FirebaseAnalytics analytics;
    /**
     * onCreate gives this list two slots. Index 0 receives a map of in-app product details keyed
     * by product id, and index 1 the subscription map. Both slots stay null until the matching
     * queries succeed.
     */
    List<Map<String, SkuDetails>> skuDetailsMaps = new ArrayList<>();
    public BillingClient billingClient;
    public Button upgradeButton;
    private ProgressBar progressBar;
    private RecyclerView plansList;
    private PlanAdapter planAdapter;
    private NestedScrollView scrollView;
    private ProgressBar firstOpenProgress;
    private View firstOpenMask;
    private BillingClientStateListener billingStateListener;
    /**
     * The plan the user last tapped or that was preselected from the stored preference. It is null
     * until then, and the upgrade button ignores clicks while it is null.
     */
    public SkuDetails selectedSku;
    /**
     * The product handed to the most recent billing flow, set either by the upgrade button or by
     * launchPurchaseFromIntent. handlePurchase and the purchases listener read it to build the
     * Firestore record, so it is assigned before launchBillingFlow.
     */
    public SkuDetails pendingSku;
    /**
     * True when no first-open time had been stored before this onCreate ran.
     */
    boolean firstOpen = false;
    /**
     * True when the intent carried a source extra. Outside first launch, it selects the upgrade
     * slide transitions in onCreate and finish.
     */
    boolean fromSourceExtra = false;
    /**
     * True when the activity was started as the launcher entry, with ACTION_MAIN plus categories.
     */
    boolean launchedAsMain = false;
    /**
     * Set only by onSkuDetailsLoaded once all three products are present. The delayed first-open
     * checks read it to choose between hiding the mask and leaving the screen.
     */
    boolean skuDetailsLoaded = false;

    /**
     * Turns a free-trial period into a day count string by reading the single character at index 1
     * and scaling it by the unit letter. For example "P3D" gives "3", "P1W" gives 1 × 7 = "7", and
     * "P1M" gives 1 × 30 = "30". Any other ending, such as "P1Y", returns "". The callers pass
     * only periods of exactly three characters, which keeps the digit at index 1.
     */
    private String parseTrialDays(String trialPeriod) {
        String result = "";

        if (trialPeriod.endsWith("D")) {
            result = trialPeriod.substring(1, 2);
        } else if (trialPeriod.endsWith("W")) {
            int number = Integer.valueOf(trialPeriod.substring(1, 2));
            result = String.valueOf(number * 7);
        } else if (trialPeriod.endsWith("M")) {
            int number = Integer.valueOf(trialPeriod.substring(1, 2));
            result = String.valueOf(number * 30);
        }

        return result;
    }

    /**
     * Divides the product price in micros by weeksPerPeriod and then by 1,000,000, and formats the
     * result as currency. For example, 26,089,286 micros with the yearly divisor used in
     * onBindViewHolder gives about 500,000 micros, shown as $0.50 for USD under a US locale.
     */
    private String formatWeeklyPrice(SkuDetails skuDetails, double weeksPerPeriod) {
        long priceMicros = skuDetails.getPriceAmountMicros();
        double weeklyPriceMicros = (double) priceMicros / weeksPerPeriod;
        Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
        // Grouping and symbol placement follow the device's default locale, while the currency
        // itself comes from the product, so the shown amount keeps the store currency.
        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
        numberFormat.setCurrency(currency);
        return numberFormat.format(weeklyPriceMicros / 1000000);
    }

    /**
     * Only a PURCHASED purchase that is not yet acknowledged goes through acknowledgement and the
     * premium grant; an already acknowledged PURCHASED purchase does nothing here. PENDING shows a
     * toast and logs an event, and UNSPECIFIED_STATE only logs.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                // The acknowledgement callback is moved onto the UI thread because it shows
                // toasts, reads resources, may start an activity and finishes this one.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Bundle params = new Bundle();
                                params.putString(getString(R.string.event_billing_param_response_code), BillingUtils.getResponseCodeString(billingResult.getResponseCode(), context));
                                analytics.logEvent(getString(R.string.event_acknowledge_purchase), params);

                                // Premium is granted only after Play confirms the acknowledgement.
                                // On any other code, only the response-code event above is logged
                                // and the screen stays open.
                                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                                    Toast.makeText(UpgradeActivity.this.context, getString(R.string.message_thanks_for_your_support), Toast.LENGTH_LONG).show();

                                    Bundle analyticsParams = new Bundle();
                                    // Reports the first product id listed on the purchase.
                                    analyticsParams.putString(getString(R.string.event_key_sku), purchase.getSkus().get(0));
                                    analyticsParams.putString(getString(R.string.event_key_source), source);
                                    analyticsParams.putString(getString(R.string.event_key_position), getString(R.string.event_upgrade_activity));

                                    // Elapsed time since first open, reported in three units with
                                    // caps on the first two. For example, 90 minutes gives minutes
                                    // ">60", hours "1" and days "0". A negative interval fails all
                                    // three >= 0 checks, so none of the keys is added.
                                    long purchaseInterval = System.currentTimeMillis() - PremiumChecker.getFirstOpenTime(context);
                                    long purchaseIntervalMinutes = purchaseInterval / 1000 / 60;
                                    long purchaseIntervalHours = purchaseInterval / 1000 / 60 / 60;
                                    long purchaseIntervalDays = purchaseInterval / 1000 / 60 / 60 / 24;

                                    if (purchaseIntervalMinutes >= 0) {
                                        String value = purchaseIntervalMinutes > 60 ? ">60" : String.valueOf(purchaseIntervalMinutes);
                                        analyticsParams.putString(getString(R.string.event_key_purchase_interval_minutes), value);
                                    }

                                    if (purchaseIntervalHours >= 0) {
                                        String value = purchaseIntervalHours > 72 ? ">72" : String.valueOf(purchaseIntervalHours);
                                        analyticsParams.putString(getString(R.string.event_key_purchase_interval_hours), value);
                                    }

                                    if (purchaseIntervalDays >= 0) {
                                        String value = String.valueOf(purchaseIntervalDays);
                                        analyticsParams.putString(getString(R.string.event_key_purchase_interval_days), value);
                                    }

                                    analytics.logEvent(getString(R.string.event_purchase_complete), analyticsParams);

                                    // Writes the completed-purchase record for pendingSku.
                                    // logPurchaseToFirestore writes nothing when pendingSku is
                                    // null.
                                    logPurchaseToFirestore(pendingSku, purchase, 0);

                                    // Persists the premium flag first, then publishes 1 so
                                    // observers of the premium status update.
                                    PremiumChecker.setPremium(context, true);
                                    ChatEventHub.getPremiumStatus().setValue(1);

                                    // On first launch no other screen sits behind this one, so
                                    // MainActivity is started with the first_open_upgrade extra. A
                                    // failure to start it is swallowed so that finish still runs.
                                    if (firstOpen) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString(getString(R.string.event_key_type), getString(R.string.type_purchase_complete));
                                        analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), bundle);

                                        try {
                                            context.startActivity(new Intent(context, MainActivity.class).putExtra("first_open_upgrade", true));
                                        } catch (Exception ignore) {

                                        }
                                    }

                                    finish();
                                }

                            }
                        });

                    }
                });

            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            showPendingToast(purchase);
            analytics.logEvent(getString(R.string.event_purchase_pending), null);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            analytics.logEvent(getString(R.string.event_purchase_unspecified_state), null);
        }
    }


    /**
     * The purchase argument is not read; the toast text is fixed.
     */
    private void showPendingToast(Purchase purchase) {
        Toast.makeText(UpgradeActivity.this.context, getString(R.string.message_purchase_pending), Toast.LENGTH_LONG).show();
    }

    /**
     * Entry point the purchases listener uses for each purchase it receives.
     */
    private void processPurchase(Purchase purchase) {
        handlePurchase(purchase);
    }

    /**
     * Fades the first-open mask to transparent over 500 ms and sets it to GONE at the end so it
     * stops covering the plans. It does nothing if the mask is absent or already not visible, so
     * repeated calls from the delayed checks and onSkuDetailsLoaded are harmless.
     */
    private void hideFirstOpenMask() {
        if (firstOpenMask != null && firstOpenMask.getVisibility() == View.VISIBLE) {
            firstOpenMask.animate().alpha(0.0f).setDuration(500).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    firstOpenMask.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Expects an array of three: index 0 lifetime, 1 weekly, 2 yearly. The first null slot is
     * logged with its 1-based index and the method returns, leaving the button disabled and the
     * spinner visible. Otherwise it shows the plans, enables the button and only then tries an
     * intent-driven purchase, so such a purchase never starts before the plans load.
     */
    final void onSkuDetailsLoaded(SkuDetails[] skusDetails) {

        Bundle bundle;

        if (skusDetails[0] == null) {
            bundle = new Bundle();
            bundle.putString(getString(R.string.event_key_index), "1");
            analytics.logEvent(getString(R.string.event_sku_details_null), bundle);
            return;
        }

        if (skusDetails[1] == null) {
            bundle = new Bundle();
            bundle.putString(getString(R.string.event_key_index), "2");
            analytics.logEvent(getString(R.string.event_sku_details_null), bundle);
            return;
        }

        if (skusDetails[2] == null) {
            bundle = new Bundle();
            bundle.putString(getString(R.string.event_key_index), "3");
            analytics.logEvent(getString(R.string.event_sku_details_null), bundle);
            return;
        }

        skuDetailsLoaded = true;

        if (firstOpen) {
            bundle = new Bundle();
            bundle.putString(getString(R.string.event_key_type), "true");
            analytics.logEvent(getString(R.string.key_first_open_upgrade_available), bundle);
        }

        if (firstOpen && firstOpenMask != null) {
            hideFirstOpenMask();
        }

        // Arrays.asList wraps the array, so adapter positions match the slot indexes the adapter's
        // binding code relies on.
        planAdapter.setSkus(Arrays.asList(skusDetails));

        upgradeButton.setEnabled(true);

        progressBar.setVisibility(View.INVISIBLE);

        analytics.logEvent(getString(R.string.event_premium_plans_visible), null);

        launchPurchaseFromIntent();
    }

    /**
     * Writes one Firestore document per purchase attempt. With a purchase, it goes to the
     * completed collection with the raw purchase JSON and the time from first open to the purchase
     * time. Without one, it goes to the other collection with the response code and the time from
     * first open to now. A null skuDetails writes nothing, write results are ignored, and thrown
     * exceptions are sent to Crashlytics, so logging never interrupts purchase handling.
     */
    final void logPurchaseToFirestore(SkuDetails skuDetails, Purchase purchase, int responseCode) {
        if (skuDetails == null) {
            return;
        }

        try {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();

            Map<String, Object> record = new HashMap<>();

            String sku = skuDetails.getSku();
            String locale = Locale.getDefault().toString();
            String currencyCode = skuDetails.getPriceCurrencyCode();
            String price = skuDetails.getPrice();
            String time = DateFormatter.now();
            long firstOpenTime = PremiumChecker.getFirstOpenTime(this);
            String firstOpen = DateFormatter.format(firstOpenTime);
            String version = "105 (1.0.2.4)";

            record.put(getString(R.string.event_key_sku), sku);
            record.put(getString(R.string.field_name_locale), locale);
            record.put(getString(R.string.field_name_currency_code), currencyCode);
            record.put(getString(R.string.field_name_price), price);
            record.put(context.getString(R.string.field_name_time), time);
            record.put(getString(R.string.event_key_first_open), firstOpen);
            record.put(getString(R.string.field_name_version), version);

            if (purchase != null) {
                record.put(getString(R.string.field_name_json), purchase.getOriginalJson());
                StringBuilder interval = new StringBuilder();
                // formatDuration appends a readable duration built from the millisecond difference
                // into the builder.
                TimeUtils.formatDuration(purchase.getPurchaseTime() - firstOpenTime, interval);
                record.put(getString(R.string.field_name_interval), interval.toString());
                record.put(context.getString(R.string.event_key_type), getString(R.string.purchase_type_completed));
                firestore
                        .collection(getString(R.string.collection_name_purchases))
                        .add(record)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                // ignore
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // ignore
                            }
                        });
            } else {
                StringBuilder interval = new StringBuilder();
                TimeUtils.formatDuration(System.currentTimeMillis() - firstOpenTime, interval);
                record.put(getString(R.string.field_name_interval), interval.toString());
                record.put(context.getString(R.string.event_billing_param_response_code), BillingUtils.getResponseCodeString(responseCode, this));
                firestore
                        .collection(getString(R.string.collection_name_purchases_other))
                        .add(record)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                // ignore
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // ignore
                            }
                        });
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Lets a caller start a purchase directly. When the intent has "sku", it queries that one
     * product under the "type" extra ("inapp" or "subs") and launches billing if the first
     * returned product has the same id. Any other type value, or a client that is not ready,
     * launches nothing.
     */
    private void launchPurchaseFromIntent() {
        if (getIntent() != null && getIntent().hasExtra("sku")) {

            String sku = getIntent().getStringExtra("sku");

            String type = getIntent().getStringExtra("type");

            if (billingClient.isReady()) {
                List<String> skuIds = new ArrayList<>();
                skuIds.add(sku);

                if (type.equals("inapp")) {
                    SkuDetailsParams params =
                            SkuDetailsParams.newBuilder()
                                    .setSkusList(skuIds)
                                    .setType(BillingClient.SkuType.INAPP)
                                    .build();

                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                            // Comparing the id ensures that only the requested product is ever
                            // sent to the billing flow.
                            if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty() && skuDetailsList.get(0).getSku().equals(sku)) {
                                // Stored before launching so that the listener's Firestore logging
                                // refers to this product.
                                pendingSku = skuDetailsList.get(0);
                                BillingFlowParams flowParams
                                        = BillingFlowParams.newBuilder()
                                        .setSkuDetails(pendingSku)
                                        .build();
                                billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
                            }
                        }
                    });
                } else if (type.equals("subs")) {
                    SkuDetailsParams params = SkuDetailsParams.newBuilder()
                            .setSkusList(skuIds)
                            .setType(BillingClient.SkuType.SUBS).build();

                    billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                            // Same checks as the in-app branch, applied to the subscription query.
                            if (billingResult.getResponseCode() == BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty() && skuDetailsList.get(0).getSku().equals(sku)) {
                                pendingSku = skuDetailsList.get(0);
                                BillingFlowParams flowParams
                                        = BillingFlowParams.newBuilder()
                                        .setSkuDetails(pendingSku)
                                        .build();
                                billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
                            }
                        }
                    });
                }
            }

        }
    }

    /**
     * The transitions are set after super.finish so they apply to this close. First launch takes
     * precedence over a source extra; with neither, the default transition is kept.
     */
    @Override
    public void finish() {
        super.finish();
        if (firstOpen) {
            overridePendingTransition(R.anim.fade_in_close_enter, R.anim.fade_out_close_exit);
        } else if (fromSourceExtra) {
            overridePendingTransition(R.anim.upgrade_close_enter, R.anim.upgrade_close_exit);
        }
    }

    /**
     * Fragments are popped first. On first launch, back opens MainActivity rather than leaving the
     * app with no screen behind, and logs the back-pressed exit.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (firstOpen) {
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.event_key_type), getString(R.string.type_back_pressed));
                analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), bundle);
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Ends the billing connection opened in onCreate. It is null-checked because onCreate can
     * return early, before the client is built.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A source extra both labels analytics and selects the upgrade slide transitions.
        if (getIntent() != null && getIntent().hasExtra("source")) {
            source = getIntent().getStringExtra("source");
            fromSourceExtra = true;
        }

        // Marks a start from the launcher, which on later launches redirects to MainActivity
        // below.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getCategories() != null && (getIntent().getAction().equals(Intent.ACTION_MAIN))) {
            launchedAsMain = true;
        }

        analytics = FirebaseAnalytics.getInstance(context);

        // A stored time of 0 means first launch. The time is written right after, so every later
        // onCreate sees firstOpen as false.
        firstOpen = PremiumChecker.getFirstOpenTime(this) == 0;

        AppFeedbackUtils.checkForUpdate(this);

        if (firstOpen) {
            PremiumChecker.setFirstOpenTime(this, System.currentTimeMillis());
            source = getString(R.string.source_first_open);
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
            // The minimum fetch interval for this first-launch fetch comes from an integer
            // resource in seconds.
            long firebaseCache = getResources().getInteger(R.integer.seconds_firebase_cache_first_open);
            settingsBuilder.setMinimumFetchIntervalInSeconds(firebaseCache);
            remoteConfig.setConfigSettingsAsync(settingsBuilder.build());
            remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
            // The completion listener is scoped to this activity; on success, the fetched values
            // are applied through RemoteConfigHelper.
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            if (task.isSuccessful()) {
                                RemoteConfigHelper.applyConfig(context, remoteConfig);
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // This failure listener is not tied to the activity, so it checks
                            // isDestroyed before using resources and analytics.
                            if (!isDestroyed()) {
                                analytics.logEvent(getString(R.string.event_remote_config_error), null);
                            }
                        }
                    });

            // Seed the default shortcuts on first launch
            AppDatabase.databaseWriteExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Context appContext = UpgradeActivity.this.getApplicationContext();
                    AppDatabase db = AppDatabase.getDatabase(appContext);
                    ShortcutDao dao = db.shortcutDao();

                    // Runs on the database write executor thread. Shortcuts are seeded only when
                    // the table has no rows, so existing entries are never duplicated.
                    List<ShortcutItem> shortcutItems = dao.getAll();

                    if (shortcutItems.isEmpty()) {

                        long time = System.currentTimeMillis();

                        // Titles and bodies pair up by index, and the loop below reads exactly
                        // three of each, so both arrays must keep that length.
                        String[] defTitle = {"Adventure Game", "Roleplay", "Love Song"};
                        String[] defBody = {
                                "I want you to act as a text adventure game. The setting is a fantasy adventure world in this game. I want you to only reply with the game output inside one unique code block. Do not write any explanations. Do not type commands unless I instruct you to do so. When I want to give you commands outside the context of the game, I will do so by putting text inside curly brackets {like this}.",
                                "I want you to act as {Role}. Whatever I say you will respond and act like {Role}. Do not write any explanations. My first sentence is \"Hello\".",
                                "Write a romantic love song"
                        };

                        ShortcutItem[] items = new ShortcutItem[3];

                        for (int i = 0; i < 3; i++) {
                            items[i] = new ShortcutItem(
                                    defTitle[i],
                                    defBody[i],
                                    time,
                                    false
                            );

                            // Each item's timestamp is one millisecond later than the previous
                            // one, giving the three items distinct, ordered times.
                            time += 1;
                        }

                        dao.insertAll(items);

                        // The insert ran off the main thread; the publish is posted back to the
                        // main looper so subscribers react on the UI thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ChatEventHub.getInstance().publish(null);
                            }
                        });
                    }
                }
            });
        } else if (launchedAsMain) {
            // On a later launch from the launcher, this screen is skipped. The method returns
            // before any layout or billing setup, so those fields stay null, which onDestroy
            // allows for.
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        if (firstOpen) {
            // First launch fades in with the mask covering the plans and its spinner hidden, so
            // nothing loading shows for the first second.
            overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
            setContentView(R.layout.activity_upgrade);
            firstOpenMask = findViewById(R.id.firstOpenMask);
            firstOpenProgress = findViewById(R.id.firstOpenMaskProgressBar);
            firstOpenMask.setVisibility(View.VISIBLE);
            firstOpenProgress.setVisibility(View.GONE);

            // At 1 s, the mask is hidden if the plans have loaded; otherwise the mask's spinner is
            // shown.
            firstOpenMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (skuDetailsLoaded) {
                        hideFirstOpenMask();
                    } else {
                        firstOpenMask.setVisibility(View.VISIBLE);
                        firstOpenProgress.setVisibility(View.VISIBLE);
                    }
                }
            }, 1000);

            // At 3 s, if the plans have still not loaded, the screen gives up and opens
            // MainActivity so first launch does not stall on an empty plan list. A failure to
            // start is swallowed.
            firstOpenMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (skuDetailsLoaded) {
                        hideFirstOpenMask();
                    } else {
                        try {
                            startActivity(new Intent(UpgradeActivity.this, MainActivity.class));
                            UpgradeActivity.this.finish();
                        } catch (Exception ignore) {

                        }
                    }
                }
            }, 3000);
        } else {
            if (!fromSourceExtra) {
                overridePendingTransition(R.anim.fade_in_open_enter, R.anim.fade_out_open_exit);
            } else {
                overridePendingTransition(R.anim.upgrade_open_enter, R.anim.upgrade_open_exit);
            }
            setContentView(R.layout.activity_upgrade);
        }

        View root = findViewById(R.id.root);
        // Fits system windows only above API level M.
        root.setFitsSystemWindows(Build.VERSION.SDK_INT > Build.VERSION_CODES.M);
        root.setClipToOutline(true);

        // Logs the screen view with the source, which on first launch is the first-open label set
        // above.
        Bundle eventParams = new Bundle();
        eventParams.putString(getString(R.string.event_key_source), source);
        analytics.logEvent(getString(R.string.event_upgrade_activity), eventParams);

        upgradeButton = findViewById(R.id.btnUpgrade);

        // The button and spinner stay in the loading state until onSkuDetailsLoaded changes them.
        upgradeButton.setEnabled(false);

        progressBar = findViewById(R.id.progressBar);

        progressBar.setVisibility(View.VISIBLE);

        plansList = findViewById(R.id.rvPurchaseItems);

        plansList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // The adapter starts empty; setSkus later replaces its list with the three loaded
        // products.
        planAdapter = new PlanAdapter(new ArrayList<>());

        plansList.setAdapter(planAdapter);

        // The subscriptions and the lifetime product need separate queries because a details query
        // takes a single product type.
        List<String> skuList = new ArrayList<>();
        List<String> lifetimeSkuList = new ArrayList<>();

        skuList.add(getString(R.string.sku_premium_weekly));

        skuList.add(getString(R.string.sku_premium_yearly));

        lifetimeSkuList.add(getString(R.string.sku_premium_lifetime));

        // Resets the two map slots so that set(0) and set(1) in the query callback are valid
        // indexes.
        skuDetailsMaps.clear();
        skuDetailsMaps.add(null);
        skuDetailsMaps.add(null);

        SkuDetailsParams subsParams = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS).build();

        SkuDetailsParams inappParams = SkuDetailsParams.newBuilder()
                .setSkusList(lifetimeSkuList)
                .setType(BillingClient.SkuType.INAPP).build();

        // The purchases listener moves each result onto the UI thread. Only OK with a non-null
        // list passes purchases on to processPurchase. Three codes show a toast, and every code is
        // logged as a billing event. enablePendingPurchases lets the library deliver PENDING
        // purchases, which handlePurchase handles.
        billingClient = BillingClient
                .newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Bundle params = new Bundle();

                                String code = BillingUtils.getResponseCodeString(billingResult.getResponseCode(), UpgradeActivity.this.context);
                                params.putString(getString(R.string.event_billing_param_response_code), code);

                                switch (billingResult.getResponseCode()) {
                                    case BillingResponseCode.ERROR:
                                        break;
                                    case BillingResponseCode.ITEM_ALREADY_OWNED:
                                        break;
                                    case BillingResponseCode.OK:
                                        if (purchases != null) {
                                            for (Purchase purchase : purchases) {
                                                processPurchase(purchase);
                                            }
                                        }
                                        break;
                                    case BillingResponseCode.ITEM_UNAVAILABLE:
                                        break;
                                    case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                        break;
                                    case BillingResponseCode.SERVICE_DISCONNECTED:
                                        Toast.makeText(UpgradeActivity.this.context, getString(R.string.message_response_code_service_disconnected), Toast.LENGTH_LONG).show();
                                        onPurchaseFlowFinished(false);
                                        break;
                                    case BillingResponseCode.SERVICE_UNAVAILABLE:
                                        Toast.makeText(UpgradeActivity.this.context, getString(R.string.message_response_code_service_unavailable), Toast.LENGTH_LONG).show();
                                        break;
                                    case BillingResponseCode.BILLING_UNAVAILABLE:
                                        break;
                                    case BillingResponseCode.DEVELOPER_ERROR:
                                        break;
                                    case BillingResponseCode.USER_CANCELED:
                                        break;
                                    case BillingResponseCode.SERVICE_TIMEOUT:
                                        Toast.makeText(UpgradeActivity.this.context, getString(R.string.message_response_code_service_timeout), Toast.LENGTH_LONG).show();
                                        break;
                                    default:
                                        break;
                                }

                                // Failed attempts are recorded in the other collection against
                                // pendingSku, except user cancels. An OK result is recorded by
                                // handlePurchase after acknowledgement.
                                if (billingResult.getResponseCode() != BillingResponseCode.OK && billingResult.getResponseCode() != BillingResponseCode.USER_CANCELED) {
                                    logPurchaseToFirestore(UpgradeActivity.this.pendingSku, null, billingResult.getResponseCode());
                                }

                                // Events from this listener are tagged with direct set to false.
                                params.putString(getString(R.string.event_key_direct), getString(R.string.event_value_false));
                                analytics.logEvent(getString(R.string.event_billing), params);
                            }
                        });

                    }
                }).enablePendingPurchases().build();

        // After connecting with OK and a ready client, the in-app query runs first, and only if it
        // returns OK does the subscription query run. The nesting keeps both lists in scope when
        // the UI runnable builds the array. Any non-OK result stops silently, leaving the screen
        // in its loading state.
        billingStateListener = new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {

                    final SkuDetails[] skusDetails = new SkuDetails[3];

                    if (billingClient.isReady()) {

                        // On first launch, an account that BillingUtils reports as already
                        // purchased skips this screen and goes to MainActivity, with the exit
                        // logged.
                        if (firstOpen && BillingUtils.getPurchaseStatus(billingClient, UpgradeActivity.this) == Purchase.PurchaseState.PURCHASED) {
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.event_key_type), getString(R.string.type_already_purchased));
                            analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), bundle);
                            startActivity(new Intent(UpgradeActivity.this, MainActivity.class));
                            UpgradeActivity.this.finish();
                            return;
                        }

                        billingClient.querySkuDetailsAsync(inappParams, new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(@NonNull BillingResult inappResult, @Nullable final List<SkuDetails> inappList) {
                                if (inappResult.getResponseCode() == BillingResponseCode.OK) {
                                    billingClient.querySkuDetailsAsync(subsParams, new SkuDetailsResponseListener() {
                                        @Override
                                        public void onSkuDetailsResponse(@NonNull BillingResult subsResult, @Nullable final List<SkuDetails> subsList) {
                                            if (subsResult.getResponseCode() == BillingResponseCode.OK) {

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // A null list logs the null-details event and stops
                                                        // before anything is shown.
                                                        if (subsList == null || inappList == null) {
                                                            analytics.logEvent(getString(R.string.event_sku_details_null), null);
                                                            return;
                                                        }

                                                        // Requires exactly one in-app result and two
                                                        // subscription results. Any other count returns with
                                                        // no event, and the screen stays loading.
                                                        if (!(inappList.size() == 1 && subsList.size() == 2)) {
                                                            return;
                                                        }

                                                        Map<String, SkuDetails> inappMap = new HashMap<>();

                                                        for (SkuDetails skuDetails : inappList) {
                                                            inappMap.put(skuDetails.getSku(), skuDetails);

                                                            // Places each product in its fixed slot by id, so
                                                            // the order of the returned list does not matter.
                                                            if (skuDetails.getSku().equals(getString(R.string.sku_premium_lifetime))) {
                                                                skusDetails[0] = skuDetails;
                                                            }
                                                        }

                                                        skuDetailsMaps.set(0, inappMap);

                                                        Map<String, SkuDetails> subsMap = new HashMap<>();

                                                        for (SkuDetails skuDetails : subsList) {
                                                            subsMap.put(skuDetails.getSku(), skuDetails);

                                                            // Weekly goes to slot 1 and yearly to slot 2,
                                                            // matching the positions PlanAdapter uses when
                                                            // binding.
                                                            if (skuDetails.getSku().equals(getString(R.string.sku_premium_weekly))) {
                                                                skusDetails[1] = skuDetails;
                                                            } else if (skuDetails.getSku().equals(getString(R.string.sku_premium_yearly))) {
                                                                skusDetails[2] = skuDetails;
                                                            }
                                                        }

                                                        skuDetailsMaps.set(1, subsMap);

                                                        // An expected id that was not returned leaves its
                                                        // slot null, and onSkuDetailsLoaded reports which
                                                        // slot it was.
                                                        onSkuDetailsLoaded(skusDetails);
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                onPurchaseFlowFinished(true);
            }

        };

        // Starts the connection asynchronously. The click listeners below are attached whether or
        // not it succeeds, and the button stays disabled until the plans load.
        billingClient.startConnection(billingStateListener);

        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is launched until a plan row is selected, either by a tap or by the
                // stored preference.
                if (selectedSku == null) {
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.event_key_sku), selectedSku.getSku());
                analytics.logEvent(getString(R.string.event_click_upgrade), bundle);

                // The chosen plan is copied to pendingSku so that the results handled later in the
                // listener are logged against it.
                pendingSku = selectedSku;
                BillingFlowParams flowParams
                        = BillingFlowParams.newBuilder()
                        .setSkuDetails(pendingSku)
                        .build();
                billingClient.launchBillingFlow(UpgradeActivity.this, flowParams);
            }
        });

        ImageView ivClose = findViewById(R.id.ivClose);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On first launch, closing goes to MainActivity and logs a close-button exit;
                // otherwise the activity just finishes.
                if (firstOpen) {
                    Bundle bundle = new Bundle();
                    bundle.putString(getString(R.string.event_key_type), getString(R.string.type_close_button));
                    analytics.logEvent(getString(R.string.event_first_open_upgrade_exit), bundle);
                    startActivity(new Intent(UpgradeActivity.this.context, MainActivity.class));
                }

                finish();
            }
        });

        scrollView = findViewById(R.id.scrollView);

        // Posted so the scroll happens after layout, keeping the screen at its top once the views
        // have sizes.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });

    }

    public void onPurchaseFlowFinished(boolean billingTimeout) {

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows three plan rows in fixed order: lifetime, weekly, yearly. It keeps each bound row's
     * holder in holders by position so that selectPlan can toggle all three together.
     */
    class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanViewHolder> {

        private List<SkuDetails> skus;
        /**
         * Sized for exactly the three plan positions; a holder is stored only when its position is
         * bound.
         */
        private PlanViewHolder[] holders = new PlanViewHolder[3];

        public PlanAdapter(List<SkuDetails> skus) {
            this.skus = skus;
        }

        @Override
        public int getItemCount() {
            return skus.size();
        }

        @Override
        public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_purchase, parent, false);
            return new PlanViewHolder(view);
        }

        /**
         * Sets selectedSku from the list and marks the chosen row and its check mark as selected
         * while clearing the other two. It reads all three holders, so every position must have
         * been bound first. Positions outside 0 to 2 change only selectedSku.
         */
        public void selectPlan(int position) {
            UpgradeActivity.this.selectedSku = skus.get(position);

            if (position == 0) {
                holders[0].root.setSelected(true);
                holders[1].root.setSelected(false);
                holders[2].root.setSelected(false);

                holders[0].check.setSelected(true);
                holders[1].check.setSelected(false);
                holders[2].check.setSelected(false);
            } else if (position == 1) {
                holders[0].root.setSelected(false);
                holders[1].root.setSelected(true);
                holders[2].root.setSelected(false);

                holders[0].check.setSelected(false);
                holders[1].check.setSelected(true);
                holders[2].check.setSelected(false);
            } else if (position == 2) {
                holders[0].root.setSelected(false);
                holders[1].root.setSelected(false);
                holders[2].root.setSelected(true);

                holders[0].check.setSelected(false);
                holders[1].check.setSelected(false);
                holders[2].check.setSelected(true);
            }
        }

        @Override
        public void onBindViewHolder(PlanViewHolder holder, int position) {
            // The position decides the text: 0 shows the lifetime price, 1 the weekly price, and 2
            // the yearly price with its weekly equivalent from formatWeeklyPrice.
            SkuDetails skuDetails = skus.get(position);

            if (position == 0) {
                holders[0] = holder;

                holder.line1.setText(getString(R.string.premium_plan_lifetime_line_1, skuDetails.getPrice()));
                holder.line2.setText(getString(R.string.premium_plan_lifetime_line_2));
            } else if (position == 1) {
                holders[1] = holder;

                // A trial is mentioned only when the period has exactly three characters, the form
                // parseTrialDays reads.
                if (skuDetails.getFreeTrialPeriod() != null && skuDetails.getFreeTrialPeriod().length() == 3) {
                    holder.line1.setText(getString(R.string.premium_plan_subs_line_1_weekly_with_free_trial, skuDetails.getPrice(), parseTrialDays(skuDetails.getFreeTrialPeriod())));
                    holder.line2.setText(getString(R.string.premium_plan_subs_line_2_weekly, skuDetails.getPrice()));
                } else {
                    holder.line1.setText(getString(R.string.premium_plan_subs_line_1_weekly_without_free_trial, skuDetails.getPrice()));
                    holder.line2.setText(getString(R.string.premium_plan_subs_line_2_weekly, skuDetails.getPrice()));
                }
            } else if (position == 2) {
                holders[2] = holder;

                // The yearly row applies the same three-character trial rule.
                if (skuDetails.getFreeTrialPeriod() != null && skuDetails.getFreeTrialPeriod().length() == 3) {
                    holder.line1.setText(getString(R.string.premium_plan_subs_line_1_yearly_with_free_trial, skuDetails.getPrice(), parseTrialDays(skuDetails.getFreeTrialPeriod())));
                    holder.line2.setText(getString(R.string.premium_plan_subs_line_2_yearly, formatWeeklyPrice(skuDetails, 52.17857142857143)));
                } else {
                    holder.line1.setText(getString(R.string.premium_plan_subs_line_1_yearly_without_free_trial));
                    holder.line2.setText(getString(R.string.premium_plan_subs_line_2_yearly, formatWeeklyPrice(skuDetails, 52.17857142857143)));
                }

                // When the last row is bound, the row matching the stored preference ("l", "w" or
                // "y") is preselected. Any other value leaves no row selected and selectedSku null
                // until the user taps a row.
                String plan = PremiumChecker.getPlanPreference(UpgradeActivity.this);

                if (plan.equals("l")) {
                    selectPlan(0);
                } else if (plan.equals("w")) {
                    selectPlan(1);
                } else if (plan.equals("y")) {
                    selectPlan(2);
                }

            }
        }

        class PlanViewHolder extends RecyclerView.ViewHolder {
            View root;
            TextView line1;
            TextView line2;
            ImageView check;

            public PlanViewHolder(View view) {
                super(view);
                root = view;
                line1 = view.findViewById(R.id.tvLine1);
                line2 = view.findViewById(R.id.tvLine2);
                check = view.findViewById(R.id.premium_check);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's current adapter position picks the plan, so the selection
                        // follows the row's present position in the list.
                        selectPlan(getAdapterPosition());
                    }
                });
            }
        }

        /**
         * Replaces the whole list and redraws every row, which rebinds position 2 and reapplies
         * the stored plan preference.
         */
        public void setSkus(List<SkuDetails> skus) {
            this.skus = skus;

            notifyDataSetChanged();
        }
    }
}
