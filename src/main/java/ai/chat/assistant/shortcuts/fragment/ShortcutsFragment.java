/*
 * Shows the stored shortcuts as a list with pinned ones first, and keeps that list in step with
 * ChatEventHub. onCreateView sets up an adapter over an empty list and subscribes to the hub. It
 * then reads every shortcut from the database on a background executor and publishes the result to
 * the hub on the main thread. The observer sorts each list the hub delivers and hands it to the
 * adapter. Tapping a row opens ShortcutViewerActivity, and tapping the star flips the pin and
 * writes it back to the database.
 */
package ai.chat.assistant.shortcuts.fragment;

import ai.chat.assistant.AppDatabase;
import ai.chat.assistant.ChatEventHub;
import ai.chat.assistant.R;
import ai.chat.assistant.database.dao.ShortcutDao;
import ai.chat.assistant.model.ShortcutItem;
import ai.chat.assistant.ui.activity.ShortcutViewerActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ShortcutsFragment extends Fragment {

    /**
     * Kept as a field because the background runnables use its context to reach the database.
     */
    private ViewGroup rootView;
    public RecyclerView shortcutsList;
    public TextView noShortcutsView;

    private FirebaseAnalytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shortcuts, container, false);

        analytics = FirebaseAnalytics.getInstance(getActivity());
        // The event is logged with no parameters, once for each time the view is created.
        analytics.logEvent(getString(R.string.event_shortcuts_fragment), null);

        noShortcutsView = rootView.findViewById(R.id.tvNoShortcuts);
        shortcutsList = rootView.findViewById(R.id.rvShortcuts);
        shortcutsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list starts empty, so nothing is shown until the hub delivers a list.
        ArrayList<ShortcutItem> sampleItems = new ArrayList<>();
        ShortcutAdapter adapter = new ShortcutAdapter(sampleItems);

        shortcutsList.setAdapter(adapter);

        // The observer is tied to the fragment's view, so it stops when that view is destroyed.
        ChatEventHub.getInstance().observe(getViewLifecycleOwner(), new Observer<ArrayList<ShortcutItem>>() {
            @Override
            public void onChanged(ArrayList<ShortcutItem> items) {
                // Deliveries can still reach the observer when no activity is attached, and
                // getActivity() would be needed by the row listeners.
                if (getActivity() == null) {
                    // Fragment is not attached to an activity.
                    return;
                }
                if (items != null) {
                    // An empty list shows the placeholder text and a non-empty one hides it.
                    noShortcutsView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    // The adapter receives a new sorted list, so the delivered list keeps its own
                    // order.
                    adapter.replaceItems(ShortcutsFragment.this.sortFavoritesFirst(items));
                    return;
                }

                // No list published yet: load stored shortcuts from the database.
                AppDatabase.databaseWriteExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The query runs on the executor thread, and its result is posted back to
                        // the main looper because Android views may only be changed on the main
                        // thread.
                        ArrayList<ShortcutItem> storedShortcuts =
                                (ArrayList<ShortcutItem>)AppDatabase.getDatabase(
                                        rootView.getContext().getApplicationContext()).shortcutDao().getAll();
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        noShortcutsView.setVisibility(
                                                storedShortcuts.isEmpty() ? View.VISIBLE : View.GONE);
                                        adapter.replaceItems(sortFavoritesFirst(storedShortcuts));
                                    }
                                });
                    }
                });
            }
        });

        // Load stored shortcuts from database and publish them.
        AppDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<ShortcutItem> storedShortcuts =
                        (ArrayList<ShortcutItem>)AppDatabase.getDatabase(
                                rootView.getContext().getApplicationContext()).shortcutDao().getAll();
                new Handler(Looper.getMainLooper()).post(() -> ChatEventHub.getInstance().publish(storedShortcuts));
            }
        });

        return rootView;
    }

    /**
     * Does a stable split into pinned and unpinned items and does not reorder the input. For
     * example, [A, B*, C, D*] (* = pinned) becomes [B*, D*, A, C]. An empty input gives an empty
     * list.
     */
    final ArrayList<ShortcutItem> sortFavoritesFirst(ArrayList<ShortcutItem> originalItems) {
        ArrayList<ShortcutItem> pinnedItems = new ArrayList<>();
        ArrayList<ShortcutItem> regularItems = new ArrayList<>();

        // Split the items into pinned and unpinned lists
        for (ShortcutItem item : originalItems) {
            if (item.pinned) {
                pinnedItems.add(item);
            } else {
                regularItems.add(item);
            }
        }

        // Combine the lists: pinned first, then others
        pinnedItems.addAll(regularItems);

        return pinnedItems;
    }

    class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {

        private List<ShortcutItem> items;

        public ShortcutAdapter(List<ShortcutItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shortcut, parent, false);
            return new ShortcutViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
            ShortcutItem itemData = items.get(position);
            // Holders are recycled, so this reference must be reset on each bind or the click
            // listeners would act on another row's shortcut.
            holder.shortcut = itemData; // Keep reference to the shortcut item

            holder.titleView.setText(itemData.title);
            holder.messageView.setText(itemData.message);
            // The selected state drives how the star icon looks and is what the star toggle later
            // reads.
            holder.favoriteIcon.setSelected(itemData.pinned);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void replaceItems(List<ShortcutItem> items) {
            // Keeps the given list itself, not a copy, so later changes to those items show on the
            // next redraw.
            this.items = items;

            // Redraws every row, because nothing tracks which positions changed.
            notifyDataSetChanged();
        }

        class ShortcutViewHolder extends RecyclerView.ViewHolder {
            View rowView;
            TextView titleView;
            TextView messageView;
            ImageView favoriteIcon;
            ShortcutItem shortcut;

            public ShortcutViewHolder(@NonNull View itemView) {
                super(itemView);
                this.rowView = itemView;
                this.titleView = itemView.findViewById(R.id.tvTitle);
                this.messageView = itemView.findViewById(R.id.tvMessage);
                this.favoriteIcon = itemView.findViewById(R.id.ivFavorite);

                this.rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity's own startActivityForResult is used, so the result for
                        // request code 2001 goes to the hosting activity, not to this fragment.
                        getActivity().startActivityForResult(
                                new Intent(getActivity(), ShortcutViewerActivity.class)
                                        .putExtra("shortcut", shortcut)
                                        .putExtra("source", getActivity().getString(R.string.source_shortcuts_history)),
                                2001);
                    }
                });

                favoriteIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggle icon's selection
                        favoriteIcon.setSelected(!favoriteIcon.isSelected());

                        // Update favorite on database
                        AppDatabase.databaseWriteExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                ShortcutDao aiChatDao = AppDatabase.getDatabase(
                                        v.getContext().getApplicationContext()).shortcutDao();
                                // This changes the same object that the adapter's list holds, so
                                // the row keeps the new pin state without a reload. The list is
                                // not re-sorted until the hub delivers again.
                                shortcut.pinned = favoriteIcon.isSelected();
                                // Each toggle stamps the shortcut with the current time in
                                // milliseconds.
                                shortcut.timestamp = System.currentTimeMillis();

                                // Only the database is updated and nothing is published to the
                                // hub, so other observers see the change only when a list is next
                                // published.
                                aiChatDao.update(shortcut);
                            }
                        });
                    }
                });
            }
        }
    }
}
