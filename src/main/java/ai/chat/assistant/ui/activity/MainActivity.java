/*
 * Runs the app's main screen: four tab fragments sit in one container behind a bottom navigation
 * bar and are switched by hiding and showing them, so each keeps its state once created. On
 * creation it also sets up remote config, whose fetch drives an update dialog, an optional info
 * dialog and further settings. It opens a billing connection that refreshes the stored premium
 * flag, and on the first run it seeds default shortcuts off the main thread. The options menu
 * depends on the current tab and on premium state. A result from the shortcut creator is routed
 * into the chat tab, either straight into the chat fragment or through currentSource.
 */
package ai.chat.assistant.ui.activity;

import ai.chat.assistant.AppDatabase;
import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.database.dao.ShortcutDao;
import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.shortcuts.fragment.ChatFragment;
import ai.chat.assistant.shortcuts.fragment.HomeFragment;
import ai.chat.assistant.shortcuts.fragment.SettingsFragment;
import ai.chat.assistant.shortcuts.fragment.ShortcutsFragment;
import ai.chat.assistant.util.AppFeedbackUtils;
import ai.chat.assistant.util.BillingUtils;
import ai.chat.assistant.util.PremiumChecker;
import ai.chat.assistant.util.RemoteConfigHelper;
import ai.chat.assistant.util.ShareHelper;
import ai.chat.assistant.util.TypefaceHelper;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.List;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class MainActivity extends AppCompatActivity {
  private Context context = this;
  private Toolbar toolbar;
  private TextView titleView;
  private BottomNavigationView bottomNav;

  /**
   * Indexed by tab: 0 home, 1 chat, 2 shortcuts, 3 settings, matching titles and the fragment tags
   * "0" to "3"; a slot stays null until the lookup in onCreate or showFragment fills it.
   */
  public Fragment[] fragments = new Fragment[4];
  /**
   * Within this class only the navigation listener writes it; onPrepareOptionsMenu,
   * onActivityResult and onBackPressed read it to place the Add button, route a shortcut result
   * and choose where back goes.
   */
  public int currentTab = 0;
  private String[] titles;

  public BillingClient billingClient;

  private FirebaseAnalytics analytics;
  private FirebaseRemoteConfig remoteConfig;
  private FragmentManager fragmentManager;
  /**
   * Cached by onPrepareOptionsMenu so that showFragment and the premium observer can toggle them
   * later without rebuilding the menu; both are null until the menu is first prepared, hence the
   * null checks there.
   */
  private MenuItem addShortcutItem, upgradeIconItem;
  /**
   * Holds a shortcut message that could not yet be put into the chat fragment; it is read back
   * through getCurrentSource.
   */
  private String currentSource;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    toolbar = findViewById(R.id.toolbar);
    titleView = toolbar.findViewById(R.id.tvToolbarTitle);

    // set bold font
    titleView.setTypeface(
      Typeface.createFromAsset(getAssets(), getString(R.string.font_bold)));

    setSupportActionBar(toolbar);

    analytics = FirebaseAnalytics.getInstance(context);
    analytics.logEvent(getString(R.string.event_main_activity), null);

    remoteConfig = FirebaseRemoteConfig.getInstance();
    FirebaseRemoteConfigSettings.Builder configSettings
      = new FirebaseRemoteConfigSettings.Builder();
    // With this interval from resources, fetchAndActivate serves cached values while the last
    // fetch is younger than that many seconds.
    configSettings.setMinimumFetchIntervalInSeconds(getResources().getInteger(
      R.integer.seconds_firebase_cache));
    FirebaseRemoteConfigSettings remoteConfigSettings
      = configSettings.build();
    remoteConfig.setConfigSettingsAsync(remoteConfigSettings);
    // These XML defaults answer every getString and getBoolean call until a fetched value has been
    // activated.
    remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    fetchRemoteConfig();

    // Add shortcuts if shortcuts are empty
    long installTime = PremiumChecker.getFirstLaunchTime(this);
    // A stored first-launch time of 0 marks the first run; the time is saved at once, so the
    // seeding below is tried only on that run.
    if (installTime == 0) {
      PremiumChecker.setFirstLaunchTime(this, System.currentTimeMillis());

      // Database work runs on the shared write executor, off the main thread, and the empty check
      // keeps any existing shortcuts from getting duplicates.
      AppDatabase.databaseWriteExecutor.execute(new Runnable() {
        @Override
        public void run() {
          ShortcutDao dao = AppDatabase.getDatabase(getApplicationContext())
            .shortcutDao();
          if (dao.getAll().isEmpty()) {
            // Each seed gets its own time: with t = 1000 the three items get 1000, 1001 and 1002,
            // so their times are distinct and follow the order of the arrays.
            long t = System.currentTimeMillis();
            String[] defaultTitles = {
              "Adventure Game", "Roleplay", "Love Song"
            };
            String[] defaultContents = {
              "I want you to act as a text adventure game. The setting is a fantasy adventure world in this game. I want you to only reply with the game output inside one unique code block. Do not write any explanations. Do not type commands unless I instruct you to do so. When I want to give you commands outside the context of the game, I will do so by putting text inside curly brackets {like this}.",
              "I want you to act as {Role}. Whatever I say you will respond and act like {Role}. Do not write any explanations. My first sentence is \"Hello\".",
              "Write a romantic love song"
            };
            // The size 3 and the loop bound must match the lengths of defaultTitles and
            // defaultContents.
            ShortcutItem[] defaultShortcuts = new ShortcutItem[3];
            for (int i = 0; i < 3; i++) {
              ShortcutItem shortcutItem = new ShortcutItem(
                defaultTitles[i], defaultContents[i], t, false);
              defaultShortcuts[i] = shortcutItem;
              t++;
            }
            dao.insertAll(defaultShortcuts);

            // Notify that the shortcuts changed
            new Handler(Looper.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                // Posted to the main looper, so the hub publishes on the main thread and not on
                // the executor thread.
                ChatEventHub.getInstance().publish(null);
              }
            });
          }
        }
      });
    }

    // Counted on every onCreate, so a recreation such as a rotation also adds one.
    int numberOfOpen = PremiumChecker.getOpenCount(this) + 1;
    PremiumChecker.setOpenCount(context, numberOfOpen);

    BillingClient.Builder builder = BillingClient.newBuilder(context);
    builder.setListener(new PurchasesUpdatedListener() {
      @Override
      public void onPurchasesUpdated(BillingResult billingResult,
        List<Purchase> purchases) {
      }
    });
    builder.enablePendingPurchases();
    billingClient = builder.build();

    billingClient.startConnection(new 
      BillingClientStateListener() {
      @Override
      public void onBillingSetupFinished(BillingResult billingResult) {
        // Status 1 sets the premium flag and 2 clears it; any other value leaves the stored flag
        // as it was. This runs whatever response code billingResult carries.
        int status = BillingUtils.getPurchaseStatus(billingClient, context);
        if (status == 1) {
          PremiumChecker.setPremium(context, true);
        } else if (status == 2) {
          PremiumChecker.setPremium(context, false);
        }
      }

      // Nothing reconnects here, so after a disconnect the premium flag keeps its last stored
      // value.
      @Override
      public void onBillingServiceDisconnected() {
      }
    });

    bottomNav = findViewById(R.id.nav_view);

    titles = new String[4];
    titles[0] = getString(R.string.title_home);
    titles[1] = getString(R.string.title_chat);
    titles[2] = getString(R.string.title_shortcuts);
    titles[3] = getString(R.string.title_more_toolbar);

    ActionBar actionBar = getSupportActionBar();

    // The action bar's own title is hidden; titleView shows the title instead, and showFragment
    // updates it.
    actionBar.setDisplayShowTitleEnabled(false);

    titleView.setText(titles[0]);
    fragmentManager = getSupportFragmentManager();
    // A recreated activity gets back the fragments it had, under their tab index as tag. The home
    // fragment is added under tag "0", which matches the tag showFragment uses for index 0.
    for (int i = 0; i < fragments.length; i++) {
      fragments[i] = fragmentManager.findFragmentByTag(String.valueOf(i));
    }
    // If no fragment came back under tag "0", as on a fresh start, a new HomeFragment is added, so
    // the home slot is filled before any tab is selected.
    if (fragments[0] == null
      || !(fragments[0] instanceof HomeFragment)) {

      fragments[0] = new HomeFragment();
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(R.id.container, fragments[0], "0");
      transaction.commit();
    }

    bottomNav.setOnNavigationItemSelectedListener(new
      BottomNavigationView.OnNavigationItemSelectedListener() {
      @Override
      public boolean onNavigationItemSelected(MenuItem item) {
        // Menu ids map to tab indexes, and unknown ids fall back to home; returning true marks the
        // tapped item as selected.
        int tab;
        switch (item.getItemId()) {
          case R.id.navigation_home:
            tab = 0;
            break;
          case R.id.navigation_chat:
            tab = 1;
            break;
          case R.id.navigation_shortcuts:
            tab = 2;
            break;
          case R.id.navigation_settings:
            tab = 3;
            break;
          default: tab = 0; break;
        }
        currentTab = tab;
        showFragment(fragmentManager, tab);
        return true;
      }
    });

    // Show HomeFragment
    bottomNav.post(new Runnable() {
      @Override
      public void run() {
        // Posting defers the selection until the navigation view has been attached and laid out.
        bottomNav.setSelectedItemId(R.id.navigation_home);
      }
    });

    // prevent re-item reselected
    bottomNav.setOnNavigationItemReselectedListener(new 
      BottomNavigationView.OnNavigationItemReselectedListener() {
      // Once a reselect listener is set, tapping the tab that is already selected no longer runs
      // the selection listener, so that tab is not shown again.
      @Override
      public void onNavigationItemReselected(MenuItem item) {
      }
    });

    TypefaceHelper.apply(bottomNav, 
      TypefaceHelper.resolve(context));

    ChatEventHub.getPremiumStatus().observe(this, 
      new Observer<Integer>() {
      @Override
      public void onChanged(Integer status) {
        // The observer is bound to this activity's lifecycle. Status 1 hides only the toolbar
        // upgrade icon; the other upgrade entries are handled the next time onPrepareOptionsMenu
        // runs.
        if (isDestroyed()) {
          return;
        }
        if (status == 1) {
          if (upgradeIconItem != null) {
            upgradeIconItem.setVisible(false);
          }
        }
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Only inflation happens here; onPrepareOptionsMenu decides which items are visible.
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_main, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    // The three upgrade entries all open UpgradeActivity and differ only in the "source" extra
    // that names the entry point.
    if (itemId == R.id.action_upgrade_icon) {
      context.startActivity(new Intent(context, UpgradeActivity.class)
        .putExtra("source", getString(R.string.upgrade_source_toolbar_upgrade_icon)));
      return true;
    }
    if (itemId == R.id.action_upgrade) {
      context.startActivity(new Intent(context, UpgradeActivity.class)
        .putExtra("source", getString(R.string.upgrade_source_menu_upgrade)));
      return true;
    }
    if (itemId == R.id.action_remove_ads) {
      context.startActivity(new Intent(context, UpgradeActivity.class)
        .putExtra("source", getString(R.string.upgrade_source_menu_removed_ads)));
      return true;
    }
    if (itemId == R.id.action_share_this_app) {
      ShareHelper.shareApp(this, getString(R.string.source_main_menu));
      return true;
    }
    if (itemId == R.id.action_add_shortcut) {
      // Request code 2001 is the one onActivityResult checks to handle what the shortcut creator
      // returns.
      startActivityForResult(new Intent(context, ShortcutCreatorActivity.class)
        .putExtra("source", getString(R.string.source_add_shortcut)), 2001);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Runs before the menu is shown or after it is invalidated. Add shortcut is visible only on tab
   * 2, and the three upgrade entries are shown or hidden together by the premium flag.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    addShortcutItem = menu.findItem(R.id.action_add_shortcut);
    if (currentTab == 2) {
      addShortcutItem.setVisible(true);
    } else {
      addShortcutItem.setVisible(false);
    }
    upgradeIconItem = menu.findItem(R.id.action_upgrade_icon);
    MenuItem upgradeItem = menu.findItem(R.id.action_upgrade);
    MenuItem removeAdsItem = menu.findItem(R.id.action_remove_ads);
    if (PremiumChecker.isPremium(context)) {
      upgradeIconItem.setVisible(false);
      upgradeItem.setVisible(false);
      removeAdsItem.setVisible(false);
    } else {
      upgradeIconItem.setVisible(true);
      upgradeItem.setVisible(true);
      removeAdsItem.setVisible(true);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, 
    Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == RESULT_OK) {
      // Only a result with RESULT_OK from the shortcut creator is handled; the message extra is
      // the text to put into chat.
      if (requestCode == 2001) {
        String message = data.getStringExtra("message");

        if (currentTab == 1) {
          ChatFragment chatFragment = (ChatFragment) fragments[1];
        } else {
          // Selecting chat goes through the navigation listener and showFragment. When the chat
          // fragment is still missing or its isInitialized flag is false, the message is parked in
          // currentSource instead of set as input text.
          bottomNav.setSelectedItemId(R.id.navigation_chat);
          if (fragments[1] != null) {
            ChatFragment chatFragment = (ChatFragment) fragments[1];
            if (chatFragment.isInitialized) {
              chatFragment.setInputText(message);
            } else {
              setCurrentSource(message); // set current source
            }
          } else {
            setCurrentSource(message); // set current source
          }
        }
      }
    }
  }

  /**
   * Fetches and activates remote config; after a successful fetch it may show the update dialog
   * and the info dialog, then applies the config. A failure only logs an analytics event.
   */
  private void fetchRemoteConfig() {
    // Read before the fetch, so it holds the value that was active before this activation; if it
    // was "A" and the fetch brings "B", infoIdLatest is true.
    String previousInfoId = remoteConfig.getString("info_id");

    remoteConfig.fetchAndActivate()
      .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
        // Registered with the activity, so the Tasks API removes this listener when the activity
        // stops and it does not run for a stopped screen.
        @Override
        public void onComplete(Task<Boolean> task) {
          if (task.isSuccessful()) {
            boolean isUpdated = task.getResult();

            // Update dialog
            showUpdateDialog();

            // Nothing in this block runs unless show_info_dialog is true.
            if (remoteConfig.getBoolean("show_info_dialog")) {
              // Should show one shot info dialog
              boolean isOneShot = remoteConfig
                .getBoolean("info_dialog_one_shot");
              // When not one-shot, pending is set to true on every successful fetch, so the info
              // dialog can appear after each one. When one-shot, it appears only if pending was
              // left true earlier or info_id has changed.
              if (!isOneShot) {
                PremiumChecker.setInfoDialogPending(context, true);
              }
              boolean infoDialogPending = PremiumChecker
                .isInfoDialogPending(context);

              boolean infoIdLatest = !previousInfoId.equals(
                remoteConfig.getString("info_id"));

              if (infoDialogPending || infoIdLatest) {
                String audienceType = remoteConfig
                  .getString("info_dialog_audience_type");
                // Audience "0" means every user, "1" only premium users and "2" only others; any
                // other value shows nothing.
                if (audienceType.equals("0")) {
                  // Show info dialog for all users
                  showInfoDialog();
                } else {
                  boolean isPremiumUser = PremiumChecker.isPremium(MainActivity.this);
                  if (audienceType.equals("1") && isPremiumUser) {
                    // Show info dialog for premium users
                    showInfoDialog();
                  } else if (audienceType.equals("2") && !isPremiumUser) {
                    // Show info dialog for non-premium users
                    showInfoDialog();
                  }
                }
                // A one-shot dialog clears the pending flag after the audience check, whether or
                // not that check let the dialog show.
                if (isOneShot) {
                  PremiumChecker.setInfoDialogPending(context, false);
                }
              }
            }

            // Runs only after a successful fetch and after the dialogs have been handled.
            RemoteConfigHelper.applyConfig(context, remoteConfig);
          }
        }
      })
      .addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
          // This failure listener is not bound to the activity and can fire after it is destroyed,
          // so the check guards the getString call.
          if (!isDestroyed()) {
            analytics.logEvent(
              getString(R.string.event_remote_config_error), null);
          }
        }
      });
  }

  /**
   * A button with a title but no URL and no store id only closes the dialog. Otherwise a URL opens
   * in a viewer, with a missing handler ignored, and a store id opens its store page; one button
   * can do both. Titles are never empty here, since showDialogWithButtons only adds buttons that
   * have one.
   */
  private void handleDialogAction(String title, String url,
    String appUrlInput, DialogInterface dialog) {
    if (!title.isEmpty() && url.isEmpty() && appUrlInput.isEmpty()) {
      dialog.dismiss();
    } else {
      if (!url.isEmpty()) {
        try {
          AppFeedbackUtils.openUrl(context, url);
        } catch (ActivityNotFoundException ignored) {
        }
      }
      if (!appUrlInput.isEmpty()) {
        AppFeedbackUtils.openStorePage(context, appUrlInput);
      }
    }
  }

  /**
   * Creates the tab's fragment on first use and adds it under its index as tag, then hides every
   * fragment and shows the chosen one in one transaction. The title, toolbar, bottom bar outline
   * and Add item change only if the commit succeeds.
   */
  private void showFragment(FragmentManager fragmentManager, int index) {
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    if (fragments[index] == null) {
      Fragment fragment;
      if (index == 0) fragment = new HomeFragment();
      else if (index == 1) fragment = ChatFragment.newInstance(
        getString(R.string.source_chat_page_main));
      else if (index == 2) fragment = new ShortcutsFragment();
      else fragment = new SettingsFragment();
      fragments[index] = fragment;
      transaction.add(R.id.container, fragments[index],
        String.valueOf(index));
    }
    // The target is hidden along with the rest, but the show below comes later in the same
    // transaction and so wins.
    for (Fragment fragment : fragments) {
      if (fragment != null) {
        transaction.hide(fragment);
      }
    }
    transaction.show(fragments[index]);
    // Committing after the activity's state has been saved throws IllegalStateException; the UI
    // updates below are then skipped.
    try {
      transaction.commit();

      // Update toolbar title
      titleView.setText(titles[index]);

      // Hide toolbar and bottom nav if current page is Chat
      if (index == 1) {
        // The chat tab uses the full screen: the toolbar is removed from layout and the bottom bar
        // loses its shadow.
        toolbar.setVisibility(View.GONE);
        setOutlineEnabled(bottomNav, false);
      } else {
        toolbar.setVisibility(View.VISIBLE);
        setOutlineEnabled(bottomNav, true);
      }

      // Show Add button if current page is Shortcuts, hide otherwise
      if (index == 2) {
        if (addShortcutItem != null) {
          addShortcutItem.setVisible(true);
        }
      } else {
        if (addShortcutItem != null) {
          addShortcutItem.setVisible(false);
        }
      }
    } catch (IllegalStateException ignored) {
      // A fragment made for the dropped transaction was never added; the next switch makes it anew.
      if (!fragments[index].isAdded()) {
        fragments[index] = null;
      }
    }
  }

  /**
   * An outline from the background gives the view an elevation shadow shaped by its background; a
   * null provider gives it no outline and so no shadow.
   */
  private void setOutlineEnabled(View view, boolean isEnabled) {
    if (isEnabled) {
      view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    } else {
      view.setOutlineProvider(null);
    }
  }

  private void showInfoDialog() {
    // This runs from an asynchronous fetch callback, so the activity may already be closing;
    // building a dialog on it then would fail.
    if (isDestroyed() || isFinishing()) {
      return;
    }

    final String title = remoteConfig
      .getString("info_dialog_title");
    final String message = remoteConfig
      .getString("info_dialog_message");
    final String positiveButtonTitle = remoteConfig
      .getString("info_dialog_positive_button_text");
    final String positiveButtonUrl = remoteConfig
      .getString("info_dialog_positive_button_url");
    final String positiveButtonAppUrl = remoteConfig
      .getString("info_dialog_positive_button_app_id");
    final String negativeButtonTitle = remoteConfig
      .getString("info_dialog_negative_button_text");
    final String negativeButtonUrl = remoteConfig
      .getString("info_dialog_negative_button_url");
    final String negativeButtonAppUrl = remoteConfig
      .getString("info_dialog_negative_button_app_id");
    final String neutralButtonTitle = remoteConfig
      .getString("info_dialog_neutral_button_text");
    final String neutralButtonUrl = remoteConfig
      .getString("info_dialog_neutral_button_url");
    final String neutralButtonAppUrl = remoteConfig
      .getString("info_dialog_neutral_button_app_id");

    // Each value is a remote config string, and an empty string leaves that part out of the
    // dialog.
    showDialogWithButtons(title, message, positiveButtonTitle,
      positiveButtonUrl, positiveButtonAppUrl, negativeButtonTitle,
      negativeButtonUrl, negativeButtonAppUrl, neutralButtonTitle,
      neutralButtonUrl, neutralButtonAppUrl);
  }

  /**
   * Builds the info dialog from the given strings: an empty title or message is skipped, and each
   * button is added only when its title is not empty. Every click runs handleDialogAction for that
   * button and logs its own analytics event.
   */
  private void showDialogWithButtons(String title, String message,
    final String positiveButtonTitle, final String positiveButtonUrl,
    final String positiveButtonAppUrl, final String negativeButtonTitle,
    final String negativeButtonUrl, final String negativeButtonAppUrl,
    final String neutralButtonTitle, final String neutralButtonUrl,
    final String neutralButtonAppUrl) {
    AlertDialog.Builder builder
      = new AlertDialog.Builder(context);

    if (!title.isEmpty()) {
      builder.setTitle(title);
    }
    if (!message.isEmpty()) {
      // Config strings carry a literal backslash and n, so "Line one\nLine two" as typed becomes
      // two lines.
      builder.setMessage(message.replace("\\n", "\n"));
    }

    // Positive button
    if (!positiveButtonTitle.isEmpty()) {
      builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handleDialogAction(positiveButtonTitle, positiveButtonUrl,
            positiveButtonAppUrl, dialog);
          analytics.logEvent(getString(R.string.event_info_dialog_button_positive), null);
        }
      });
    }

    // Negative button
    if (!negativeButtonTitle.isEmpty()) {
      builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handleDialogAction(negativeButtonTitle, negativeButtonUrl,
            negativeButtonAppUrl, dialog);
          analytics.logEvent(getString(R.string.event_info_dialog_button_negative), null);
        }
      });
    }

    // Neutral button
    if (!neutralButtonTitle.isEmpty()) {
      builder.setNeutralButton(neutralButtonTitle, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handleDialogAction(neutralButtonTitle, neutralButtonUrl,
            neutralButtonAppUrl, dialog);
          analytics.logEvent(getString(R.string.event_info_dialog_button_neutral), null);
        }
      });
    }
    AlertDialog dialog = builder.create();
    dialog.show();
    // Turning off all caps shows button titles exactly as configured.
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);
  }

  private void showUpdateDialog() {
    // Called from the fetch callback, so it has the same guard as showInfoDialog.
    if (isDestroyed() || isFinishing()) {
      return;
    }

    boolean isVisible = remoteConfig
      .getBoolean("show_update_dialog");

    final String title = remoteConfig
      .getString("update_dialog_title");
    final String message = remoteConfig
      .getString("update_dialog_message");
    final String positiveText = remoteConfig
      .getString("update_dialog_positive_button_text");
    final String negativeText = remoteConfig
      .getString("update_dialog_negative_button_text");
    final boolean isForceUpdate = remoteConfig
      .getBoolean("force_update");

    // The dialog's content and force mode come only from remote config; buildUpdateDialog does
    // nothing when show_update_dialog is false.
    buildUpdateDialog(isVisible, title, message, positiveText, 
      negativeText, isForceUpdate);
  }

  /**
   * Shows the update dialog when enabled. In normal mode both buttons act and the dialog can be
   * cancelled; in force mode it cannot be cancelled, the negative button exits, and the positive
   * button opens the store but leaves the dialog in place.
   */
  private void buildUpdateDialog(boolean isVisible, String title,
    String message, String positiveText, String negativeText,
    boolean isForceUpdate) {
    // Show dialog only if it is enabled
    if (isVisible) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(title);

      // An empty message is set as null
      if (message.isEmpty()) {
        // A null message leaves the dialog with no message area instead of an empty one.
        builder.setMessage(null);
      } else {
        // Replace "\n" with new line
        builder.setMessage(message.replace("\\n", "\n"));
      }

      if (isForceUpdate) {
        // The positive listener is null on purpose; a listener is set on the shown button further
        // down.
        builder.setCancelable(false).setPositiveButton(positiveText,
            null)
          .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              analytics.logEvent(getString(R.string.event_update_dialog_button_negative), null);
              finish();
              // Exiting the process after finish keeps the app from going on while an update is
              // being forced.
              System.exit(0);
            }
          });
      } else {
        builder.setCancelable(true)
          .setPositiveButton(positiveText, new DialogInterface
            .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Opens the store page of this app's own package name.
              String pkg = context.getPackageName();
              AppFeedbackUtils.openStorePage(context, pkg);
              analytics.logEvent(getString(R.string.event_update_dialog_button_positive), null);
            }
          })
          .setNegativeButton(negativeText, new DialogInterface
            .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              analytics.logEvent(getString(R.string.event_update_dialog_button_negative), null);
            }
          });
      }

      AlertDialog dialog = builder.create();
      dialog.show();

      dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false);
      dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false);
      dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(false);

      // Keep the dialog if isForceUpdate
      if (isForceUpdate) {
        // Replacing the button's click listener after show bypasses the dialog's own handler,
        // which would dismiss it, so in force mode the dialog stays up after the store opens.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              String pkg = context.getPackageName();
              AppFeedbackUtils.openStorePage(context, pkg);
              analytics.logEvent(getString(R.string.event_update_dialog_button_positive), null);
            }
          });

      }
    }
  }

  /**
   * Returns the message parked by onActivityResult, or null when none has been set.
   */
  public String getCurrentSource() {
    return currentSource;
  }

  public void setCurrentSource(String s) {
    currentSource = s;
  }

  /**
   * Pops the fragment back stack first. With an empty stack, back on any tab other than home
   * selects home, and back on home falls through to the default, so from settings it takes two
   * presses to leave.
   */
  @Override
  public void onBackPressed() {
    int count = getSupportFragmentManager().getBackStackEntryCount();
    if (count > 0) {
      getSupportFragmentManager().popBackStack();
    } else {
      if (currentTab == 0) {
        super.onBackPressed();
      } else {
        bottomNav.setSelectedItemId(R.id.navigation_home);
      }
    }
  }
}
