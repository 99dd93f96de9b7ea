/*
 * Shows the settings screen: share and copy-link rows, an upgrade button, and a nested preference
 * list. onCreateView inflates the layout, wires click handlers that log analytics events, and sets
 * the upgrade button's visibility from the premium state. It also subscribes to the premium-status
 * stream so the button can be hidden later. onViewCreated then places a SettingsPreferenceFragment
 * into the layout's settings container.
 */
package ai.chat.assistant.shortcuts.fragment;

import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.ui.activity.UpgradeActivity;
import ai.chat.assistant.util.AppLinkHelper;
import ai.chat.assistant.util.PremiumChecker;
import ai.chat.assistant.util.ShareHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SettingsFragment extends Fragment {

    private ViewGroup rootView;
    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set before any listener is attached, because the click handlers read this field when
        // they run.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_settings, container, false);
        rootView.findViewById(R.id.layoutSendApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The settings source string is passed along so the share can be attributed to
                // this screen.
                ShareHelper.shareApp(getActivity(), getString(R.string.source_settings));
                Bundle bundle = new Bundle();
                // Share and copy-link log the same event name and differ only by the type value,
                // so analytics tells them apart by that parameter.
                bundle.putString(getString(R.string.event_key_type),
                        getString(R.string.type_share_app_url));
                analytics.logEvent(getString(R.string.event_share_app), bundle);
            }
        });
        rootView.findViewById(R.id.layoutCopyAppLink).setOnClickListener(new
                View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The copied text is the app URL from PremiumChecker, not a string
                        // resource of this screen.
                        AppLinkHelper.copyToClipboard(
                                getActivity(),
                                PremiumChecker.getAppUrl(getActivity()));
                        Toast.makeText(getActivity(),
                                getString(R.string.message_copied_to_clipboard),
                                Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.event_key_type),
                                getString(R.string.type_copy_app_url));
                        analytics.logEvent(getString(R.string.event_share_app), bundle);
                    }
                });
        // Premium state is read once, when the view is built; a later change reaches the button
        // only through the premium-status observer below.
        boolean isPremium = PremiumChecker.isPremium(getActivity());
        final Button upgradeButton = rootView.findViewById(R.id.btnUpgrade);
        upgradeButton.setVisibility(isPremium ? View.GONE : View.VISIBLE);
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launch carries the settings-upgrade-button string under the "source" extra.
                startActivity(new Intent(getActivity(), UpgradeActivity.class)
                        .putExtra(
                                "source",
                                getString(R.string.upgrade_source_settings_upgrade_button)));
            }
        });

        // Observed with the fragment's view as owner, so the observer ends with this view.
        ChatEventHub.getPremiumStatus().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer event) {
                // Returns early once the fragment is detached, so the captured button is not
                // touched with no host activity.
                if (getActivity() == null) {
                    return;
                }

                // Event value 1 hides the upgrade button
                if (event.intValue() == 1) {
                    // No branch makes the button visible again, so once hidden it stays hidden for
                    // the life of this view.
                    upgradeButton.setVisibility(View.GONE);
                }
            }
        });

        // The child preference fragment is not added here but in onViewCreated, after the
        // container view exists.
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The child fragment manager owns the preference fragment, so it lives and is restored with
        // this fragment and its container. replace() swaps out any earlier instance on recreation.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.settingsContainer, new SettingsPreferenceFragment());
        transaction.commit();
    }
}
