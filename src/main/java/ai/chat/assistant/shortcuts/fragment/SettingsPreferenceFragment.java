/*
 * Builds the preference list from R.xml.preferences inside the settings screen. The framework
 * calls onCreatePreferences first, which logs a screen event, loads the XML and attaches click
 * handlers and a summary. It calls onCreateRecyclerView when building the list, to adjust
 * scrolling, and onViewCreated afterwards to style the dividers. Each handler passes the host
 * activity to AppFeedbackUtils and returns true.
 */
package ai.chat.assistant.shortcuts.fragment;

import ai.chat.assistant.R;
import ai.chat.assistant.util.AppFeedbackUtils;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsPreferenceFragment extends PreferenceFragmentCompat {
    private FirebaseAnalytics analytics;

    @Override
    public RecyclerView onCreateRecyclerView(LayoutInflater inflater, ViewGroup parent,
                                             Bundle savedInstanceState) {
        // The superclass builds the list; only its scrolling behaviour is changed here.
        RecyclerView recyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState);

        // Nested scrolling is enabled so the list can cooperate with a nested-scrolling parent in
        // the host layout.
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The divider goes on the list, which exists once the view is created.
        setDivider(new ColorDrawable(getResources().getColor(R.color.grey_100)));
        // The height comes from a dimension resource and is converted to whole pixels.
        setDividerHeight(getResources()
                .getDimensionPixelSize(R.dimen.settings_divider_height));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        analytics = FirebaseAnalytics.getInstance(getActivity());
        // onCreatePreferences runs on each creation of the fragment, so this event is logged again
        // when the fragment is recreated.
        analytics.logEvent(getString(R.string.event_settings_fragment), null);

        // Must run before the findPreference calls below; without a loaded hierarchy they return
        // null.
        setPreferencesFromResource(R.xml.preferences, rootKey);

        // findPreference returns null for a key missing from the XML, and the chained call would
        // then throw, so every key used here must exist there.
        findPreference(getString(R.string.key_report_issues)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Report issues, suggest features and send feedback all open the same
                        // dialog and differ only by the integer passed.
                        AppFeedbackUtils.showFeedbackDialog(getActivity(), 1);

                        // Returning true marks the click as handled.
                        return true;
                    }
                });

        findPreference(getString(R.string.key_suggest_new_features)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppFeedbackUtils.showFeedbackDialog(getActivity(), 2);

                        return true;
                    }
                });

        findPreference(getString(R.string.key_send_feedback)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppFeedbackUtils.showFeedbackDialog(getActivity(), 0);

                        return true;
                    }
                });

        findPreference(getString(R.string.key_privacy_policy)).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {

                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // The privacy link is read from a string resource and handed to the helper
                        // to open.
                        AppFeedbackUtils.openUrl(getActivity(),
                                getString(R.string.privacy_policy_link));

                        return true;
                    }
                });

        findPreference(getString(R.string.key_app_version)).
                setSummaryProvider(
                        new Preference.SummaryProvider() {

                            @Override
                            public CharSequence provideSummary(Preference preference) {
                                // The same literal is returned on every call, so this summary
                                // never depends on the preference's stored value.
                                return "1.0.2.4";
                            }
                        });
    }
}
