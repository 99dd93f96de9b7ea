// Stand-in for a Firestore SDK loader: reads cursor rows (their first column) into a list.
package com.google.firebase.firestore.u8836u9c45u7675;

import android.database.Cursor;

import java.util.List;
import java.util.Set;

final class u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 {

    static void access$000(u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 loader, List rows, Cursor cursor) {
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
    }

    // Only rows whose first-column value is not yet in the set; each such value joins the set.
    static void access$100(u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 loader, Set seen, List rows, Cursor cursor) {
        while (cursor.moveToNext()) {
            String value = cursor.getString(0);
            if (seen.add(value)) {
                rows.add(value);
            }
        }
    }
}
