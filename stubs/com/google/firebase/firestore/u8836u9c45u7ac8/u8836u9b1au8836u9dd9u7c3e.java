// Stand-in for a Firestore SDK interface: a consumer of one value (here, a Cursor).
package com.google.firebase.firestore.u8836u9c45u7ac8;

public interface u8836u9b1au8836u9dd9u7c3e {
    void 蠶鬚矡鷙鬚癵(Object o);
}
