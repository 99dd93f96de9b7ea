package ai.chat.assistant.util;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The step that keeps what a Remote Config fetch gives.
 */
public class RemoteConfigHelper {

    // Stores the plan the upgrade screen preselects and the app URL that sharing uses.
    public static void applyConfig(Context context, FirebaseRemoteConfig remoteConfig) {
        PremiumChecker.setPlanPreference(context, remoteConfig.getString("plan_preference"));
        PremiumChecker.setAppUrl(context, remoteConfig.getString("app_url"));
    }
}
