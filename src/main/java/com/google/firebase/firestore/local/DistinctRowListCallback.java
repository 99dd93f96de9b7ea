package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.List;
import java.util.Set;

/**
 * Like the row-list callback, but also carries a set, so addNewRows gets the loader, that set, the
 * list and the cursor in that order.
 */
final class DistinctRowListCallback
        implements com.google.firebase.firestore.util.Consumer {
    private final RowLoader loader;

    private final Set columns;

    private final List rows;

    private DistinctRowListCallback(RowLoader loader, Set columns, List rows) {
        this.loader = loader;
        this.columns = columns;
        this.rows = rows;
    }

    public static com.google.firebase.firestore.util.Consumer create(
            RowLoader loader, Set columns, List rows) {
        return new DistinctRowListCallback(loader, columns, rows);
    }

    @Override
    public void accept(Object o) {
        // Any non-Cursor argument fails the cast before addNewRows is reached.
        RowLoader.addNewRows(loader, columns, rows, (Cursor) o);
    }
}
