package ai.chat.assistant.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "shortcuts")
public class ShortcutItem implements Parcelable {

    /**
     * Room generates this id on insert when it is 0, which is what the public constructor leaves
     * it at.
     */
    @PrimaryKey(autoGenerate = true)
    public long shortcutId;

    public String title;
    public String message;
    public long timestamp;
    public boolean pinned;

    /**
     * Builds a not-yet-saved item; shortcutId stays 0 until Room assigns one.
     */
    public ShortcutItem(String title, String message, long timestamp, boolean pinned){
        this.title = title;
        this.message = message;
        this.timestamp = timestamp;
        this.pinned = pinned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (id, title, message, timestamp, pinned) must match the reads in the
        // Parcel constructor, or later fields come back mixed up.
        dest.writeLong(this.shortcutId);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeLong(this.timestamp);
        // The boolean is stored as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
    }

    /**
     * Only reached through CREATOR when an item is rebuilt from a Parcel.
     */
    protected ShortcutItem(Parcel in) {
        this.shortcutId = in.readLong();
        this.title = in.readString();
        this.message = in.readString();
        this.timestamp = in.readLong();
        this.pinned = in.readByte() != 0;
    }

    public static final Creator<ShortcutItem> CREATOR = new Creator<ShortcutItem>() {
        @Override
        public ShortcutItem createFromParcel(Parcel source) {
            return new ShortcutItem(source);
        }

        @Override
        public ShortcutItem[] newArray(int size) {
            return new ShortcutItem[size];
        }
    };
}
