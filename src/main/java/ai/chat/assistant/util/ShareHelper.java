/*
 * Opens the system share chooser with the app link from PremiumChecker.getAppUrl as plain text,
 * then logs an analytics share event tagged with the caller's source.
 */
package ai.chat.assistant.util;

import ai.chat.assistant.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Shares the app's link through the system share chooser.
 */
public class ShareHelper {

    public static void shareApp(Activity activity, String source) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, PremiumChecker.getAppUrl(activity));
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app_chooser_title)));

        Bundle bundle = new Bundle();
        // Logged as soon as the chooser is launched, whether or not the user then picks a target.
        bundle.putString(activity.getString(R.string.event_key_source), source);
        FirebaseAnalytics.getInstance(activity).logEvent(activity.getString(R.string.event_share_chooser), bundle);
    }
}
