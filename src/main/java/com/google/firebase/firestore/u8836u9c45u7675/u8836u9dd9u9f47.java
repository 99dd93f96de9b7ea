package com.google.firebase.firestore.u8836u9c45u7675;

import android.database.Cursor;

/**
 * Stateless singleton; every call returns the same instance, which maps a cursor to a value via
 * access$300.
 */
final class u8836u9dd9u9f47 implements com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au9c45 {
    private static final u8836u9dd9u9f47 蠶鬚矡鷙鬚癵 = new u8836u9dd9u9f47();

    private u8836u9dd9u9f47() {
    }

    public static com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au9c45 蠶鬚竈癵颱鼕齇簾() {
        return 蠶鬚矡鷙鬚癵;
    }

    @Override
    public Object 蠶鬚矡鷙鬚癵(Object o) {
        return u8836u9dd9u9f47u9dd9u77e1.access$300((Cursor) o);
    }
}
