// Stand-in for Cloud Firestore's CollectionReference: adds documents under new ids.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;

public class CollectionReference {
    private final Map<String, Object> documents;

    CollectionReference(Map<String, Object> documents) {
        this.documents = documents;
    }

    /**
     * Stores the document at once and returns an already completed Task, and nothing reaches a
     * server.
     */
    public Task<DocumentReference> add(Object data) {
        String id = UUID.randomUUID().toString();
        documents.put(id, data);
        return Tasks.forResult(new DocumentReference(id));
    }
}
