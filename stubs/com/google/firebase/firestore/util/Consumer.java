// Stand-in for a Firestore SDK interface: a consumer of one value (here, a Cursor).
package com.google.firebase.firestore.util;

public interface Consumer {
    void accept(Object o);
}
