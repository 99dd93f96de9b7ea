package ai.chat.assistant;

import ai.chat.assistant.model.ShortcutItem;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

/**
 * Tells the screens that the shortcut list changed: a published list is shown as it is, and a
 * published null means "reload from the database". Premium status travels separately, 1 meaning
 * premium.
 */
public class ChatEventHub extends MutableLiveData<ArrayList<ShortcutItem>> {

    private static final ChatEventHub instance = new ChatEventHub();

    private static final MutableLiveData<Integer> premiumStatus = new MutableLiveData<>();

    public static ChatEventHub getInstance() {
        return instance;
    }

    public static MutableLiveData<Integer> getPremiumStatus() {
        return premiumStatus;
    }

    /**
     * Must be called on the main thread.
     */
    public void publish(ArrayList<ShortcutItem> shortcuts) {
        setValue(shortcuts);
    }
}
