// Stand-in for a Firestore SDK loader: reads cursor rows (their first column) into a list.
package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.List;
import java.util.Set;

final class RowLoader {

    static void addRows(RowLoader loader, List rows, Cursor cursor) {
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(0));
        }
    }

    // Only rows whose first-column value is not yet in the set; each such value joins the set.
    static void addNewRows(RowLoader loader, Set seen, List rows, Cursor cursor) {
        while (cursor.moveToNext()) {
            String value = cursor.getString(0);
            if (seen.add(value)) {
                rows.add(value);
            }
        }
    }
}
