// Stand-in for a Firestore SDK row mapper: the cursor's current row as a value.
package com.google.firebase.firestore.local;

import android.database.Cursor;

final class RowReader {

    static Object readString(Cursor cursor) {
        return cursor.getString(0);
    }

    static Object readLong(Cursor cursor) {
        return cursor.getLong(0);
    }
}
