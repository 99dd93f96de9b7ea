/*
 * Static helpers that an activity calls for outward actions: opening URLs and the store page,
 * running an immediate in-app update, building a banner ad view, asking for a rating on a set open
 * of the app, and collecting feedback text that goes out as an email. The methods keep no state
 * between calls. The rating dialog's rate button reuses openStorePage, which goes through openUrl
 * and falls back from the store app's scheme to the web page.
 */
package ai.chat.assistant.util;

import ai.chat.assistant.R;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Links, store pages, in-app updates, banners, the rating prompt and the feedback dialog.
 */
public class AppFeedbackUtils {

    private static final String TAG = "AppFeedbackUtils";

    // The rating prompt shows on this open of the app, once.
    private static final int RATING_OPEN_COUNT = 3;

    /**
     * Passed to startUpdateFlowForResult; the update flow's result comes back to the activity's
     * onActivityResult with this code.
     */
    private static final int UPDATE_REQUEST_CODE = 1100;

    // Indexed by feedback type: 0 feedback, 1 report issues, 2 suggest features.
    private static final int[] FEEDBACK_TITLES = {
            R.string.feedback_dialog_title_feedback,
            R.string.feedback_dialog_title_report_issues,
            R.string.feedback_dialog_title_suggest_features
    };
    /**
     * Mail subjects in the same order as FEEDBACK_TITLES, so one type index picks a matching title
     * and subject.
     */
    private static final int[] FEEDBACK_SUBJECTS = {
            R.string.feedback_subject_feedback,
            R.string.feedback_subject_report_issues,
            R.string.feedback_subject_suggest_features
    };

    // Throws ActivityNotFoundException when no app opens the URL; callers decide.
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // The store app's page for the app id, or the web store page when no store app is there.
    public static void openStorePage(Context context, String appId) {
        try {
            openUrl(context, "market://details?id=" + appId);
        } catch (ActivityNotFoundException e) {
            // If the web URL has no handler either, this second ActivityNotFoundException
            // propagates to the caller.
            openUrl(context, "https://play.google.com/store/apps/details?id=" + appId);
        }
    }

    // Starts an immediate update when Play has one. Without Play Store the check fails and is logged.
    public static void checkForUpdate(final Activity activity) {
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.getAppUpdateInfo()
                .addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                    @Override
                    public void onSuccess(AppUpdateInfo info) {
                        // Both checks are needed: an update can be available yet allow only the
                        // flexible type, and then nothing starts.
                        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                                && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                            try {
                                appUpdateManager.startUpdateFlowForResult(info, activity,
                                        AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), UPDATE_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException e) {
                                Log.w(TAG, "Update flow not started", e);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.i(TAG, "Update check failed: " + e.getMessage());
                    }
                });
    }

    public static AdView createAdView(String unitId, Activity activity) {
        // No ad is requested here; the returned view stays empty until the caller places it and
        // calls loadAd on it.
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        return adView;
    }

    public static void maybeShowRating(final Activity activity) {
        // Exact match against the stored open count: with counts 2 or 4 the method returns at once
        // without a dialog.
        if (PremiumChecker.getOpenCount(activity) != RATING_OPEN_COUNT) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rating_dialog_title)
                .setMessage(R.string.rating_dialog_message)
                .setPositiveButton(R.string.rating_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage(activity, activity.getPackageName());
                    }
                })
                .setNegativeButton(R.string.rating_dialog_later, null)
                .show();
    }

    /**
     * type picks the title and the mail subject and must be 0, 1 or 2; any other value throws
     * ArrayIndexOutOfBoundsException while the dialog is built.
     */
    public static void showFeedbackDialog(final Activity activity, final int type) {
        final EditText editText = new EditText(activity);
        editText.setHint(R.string.feedback_dialog_hint);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(FEEDBACK_TITLES[type])
                .setView(editText)
                .setPositiveButton(R.string.feedback_dialog_send, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();

        // Set after show() so that an empty text keeps the dialog open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = editText.getText().toString().trim();
                if (text.isEmpty()) {
                    Toast.makeText(activity, R.string.feedback_message_empty, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The mailto URI combined with ACTION_SENDTO offers only mail apps; the address
                // comes from R.string.feedback_email.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + activity.getString(R.string.feedback_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(FEEDBACK_SUBJECTS[type]));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                activity.startActivity(intent);
                // Dismissed by hand, because the listener set above replaces the button's default
                // behavior of closing the dialog.
                dialog.dismiss();
            }
        });
    }
}
