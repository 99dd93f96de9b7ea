/*
 * Wraps one private SharedPreferences file with typed getters and setters, each reading or writing
 * a single key. Keys that were never written return fixed defaults: 0 for the two times and the
 * open count, false for the flags, "y" for the plan, and the store page for the app URL. Setters
 * use apply(), so later reads see the value at once while the disk write happens in the
 * background.
 */
package ai.chat.assistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored state: first launch and open times, open count, premium flag, dialog and voice
 * chat flags, and the plan and app URL that Remote Config gives.
 */
public class PremiumChecker {

    private static final String PREFS = "premium_checker";

    /**
     * Looked up on each call; Android keeps one instance per file name, so every method here sees
     * the same values.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static long getFirstLaunchTime(Context context) {
        // 0 means the time was never stored; the same holds for getFirstOpenTime.
        return prefs(context).getLong("first_launch_time", 0);
    }

    public static void setFirstLaunchTime(Context context, long time) {
        prefs(context).edit().putLong("first_launch_time", time).apply();
    }

    public static long getFirstOpenTime(Context context) {
        return prefs(context).getLong("first_open_time", 0);
    }

    public static void setFirstOpenTime(Context context, long time) {
        prefs(context).edit().putLong("first_open_time", time).apply();
    }

    public static int getOpenCount(Context context) {
        return prefs(context).getInt("open_count", 0);
    }

    public static void setOpenCount(Context context, int count) {
        prefs(context).edit().putInt("open_count", count).apply();
    }

    public static boolean isPremium(Context context) {
        return prefs(context).getBoolean("premium", false);
    }

    public static void setPremium(Context context, boolean premium) {
        prefs(context).edit().putBoolean("premium", premium).apply();
    }

    public static boolean isInfoDialogPending(Context context) {
        return prefs(context).getBoolean("info_dialog_pending", false);
    }

    public static void setInfoDialogPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("info_dialog_pending", pending).apply();
    }

    public static boolean isAutoVoiceChatEnabled(Context context) {
        return prefs(context).getBoolean("auto_voice_chat", false);
    }

    public static void setAutoVoiceChatEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("auto_voice_chat", enabled).apply();
    }

    // "l" lifetime, "w" weekly or "y" yearly: the plan the upgrade screen preselects.
    public static String getPlanPreference(Context context) {
        // The "y" default holds only while the key is absent; a stored empty string comes back
        // empty.
        return prefs(context).getString("plan_preference", "y");
    }

    public static void setPlanPreference(Context context, String plan) {
        prefs(context).edit().putString("plan_preference", plan).apply();
    }

    // With no stored URL, the link is the app's store page.
    public static String getAppUrl(Context context) {
        String url = prefs(context).getString("app_url", "");
        // A missing key reads as "" and takes the same path as an empty stored URL, building the
        // link from the running app's package name.
        if (url.isEmpty()) {
            return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        }
        return url;
    }

    public static void setAppUrl(Context context, String url) {
        prefs(context).edit().putString("app_url", url).apply();
    }
}
