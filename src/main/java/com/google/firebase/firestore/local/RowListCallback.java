package com.google.firebase.firestore.local;

import android.database.Cursor;

import java.util.List;

/**
 * Callback bound to one loader and one row list; each cursor it receives is handed to the loader's
 * addRows together with that list.
 */
final class RowListCallback
        implements com.google.firebase.firestore.util.Consumer {
    private final RowLoader loader;

    private final List rows;

    private RowListCallback(RowLoader loader, List rows) {
        this.loader = loader;
        this.rows = rows;
    }

    public static com.google.firebase.firestore.util.Consumer create(
            RowLoader loader, List rows) {
        return new RowListCallback(loader, rows);
    }

    @Override
    public void accept(Object o) {
        // The cast assumes every value passed in is a Cursor; anything else throws
        // ClassCastException before the loader runs.
        RowLoader.addRows(loader, rows, (Cursor) o);
    }
}
