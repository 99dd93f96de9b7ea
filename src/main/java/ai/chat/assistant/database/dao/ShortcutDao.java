/*
 * Room data access for the shortcuts table: it reads every row newest first or just the row count,
 * and inserts, updates or deletes ShortcutItem rows. Room generates the implementation, and the
 * builder in AppDatabase doesn't allow main-thread queries, so calls belong on
 * databaseWriteExecutor.
 */
package ai.chat.assistant.database.dao;

import ai.chat.assistant.model.ShortcutItem;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface ShortcutDao {

    /**
     * Newest first. Room fills an ArrayList, which callers cast to.
     */
    @Query("SELECT * FROM shortcuts ORDER BY timestamp DESC")
    List<ShortcutItem> getAll();

    @Query("SELECT COUNT(*) FROM shortcuts")
    int getCount();

    @Insert
    void insert(ShortcutItem shortcut);

    @Insert
    void insertAll(ShortcutItem... shortcuts);

    @Update
    void update(ShortcutItem shortcut);

    @Delete
    void delete(ShortcutItem shortcut);
}
