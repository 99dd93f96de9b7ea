package com.google.firebase.firestore.local;

import android.database.Cursor;

/**
 * Stateless singleton; every call returns the same instance, which maps a cursor to a value via
 * readLong.
 */
final class LongColumnFunction implements com.google.firebase.firestore.util.Function {
    private static final LongColumnFunction INSTANCE = new LongColumnFunction();

    private LongColumnFunction() {
    }

    public static com.google.firebase.firestore.util.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) {
        return RowReader.readLong((Cursor) o);
    }
}
