package com.google.firebase.firestore.u8836u9c45u7675;

import android.database.Cursor;

import java.util.List;

/**
 * Callback bound to one loader and one row list; each cursor it receives is handed to the loader's
 * access$000 together with that list.
 */
final class u8836u9dd9u9f15u7675u7229u98b1u8c9cu98b1u7cf4
        implements com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au8836u9dd9u7c3e {
    private final u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 蠶鬚矡鷙鬚癵;

    private final List 蠶鬚竈癵颱鼕齇簾;

    private u8836u9dd9u9f15u7675u7229u98b1u8c9cu98b1u7cf4(u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 loader, List rows) {
        this.蠶鬚矡鷙鬚癵 = loader;
        this.蠶鬚竈癵颱鼕齇簾 = rows;
    }

    public static com.google.firebase.firestore.u8836u9c45u7ac8.u8836u9b1au8836u9dd9u7c3e 蠶鬚竈癵颱鼕齇簾(
            u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4 loader, List rows) {
        return new u8836u9dd9u9f15u7675u7229u98b1u8c9cu98b1u7cf4(loader, rows);
    }

    @Override
    public void 蠶鬚矡鷙鬚癵(Object o) {
        // The cast assumes every value passed in is a Cursor; anything else throws
        // ClassCastException before the loader runs.
        u8836u9dd9u9f15u9f15u9f98u9dd9u7cf4.access$000(蠶鬚矡鷙鬚癵, 蠶鬚竈癵颱鼕齇簾, (Cursor) o);
    }
}
