// Stand-in for a Firestore SDK row mapper: the cursor's current row as a value.
package com.google.firebase.firestore.u8836u9c45u7675;

import android.database.Cursor;

final class u8836u9dd9u9f47u9dd9u77e1 {

    static Object access$200(Cursor cursor) {
        return cursor.getString(0);
    }

    static Object access$300(Cursor cursor) {
        return cursor.getLong(0);
    }
}
