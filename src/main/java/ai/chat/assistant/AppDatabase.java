package ai.chat.assistant;

import ai.chat.assistant.database.dao.ShortcutDao;
import ai.chat.assistant.model.ShortcutItem;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Room database of saved shortcuts. All database work runs on databaseWriteExecutor, one
 * thread, so seeding, writes and reads run in the order they were posted.
 */
@Database(entities = {ShortcutItem.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final ExecutorService databaseWriteExecutor = Executors.newSingleThreadExecutor();

    private static volatile AppDatabase instance;

    public abstract ShortcutDao shortcutDao();

    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "app_database").build();
                }
            }
        }
        return instance;
    }
}
