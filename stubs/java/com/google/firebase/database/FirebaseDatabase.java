// Stand-in for Firebase Realtime Database's FirebaseDatabase: the entry to an in-memory JSON tree
// held for the process (no Firebase server here).
package com.google.firebase.database;

import java.util.Collections;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Empties the tree and drops every listener; for tests only. */
    public static void clearForTests() {
        Tree.clear();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(Collections.emptyList());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(Tree.path(path));
    }

    public void setPersistenceEnabled(boolean enabled) {
        // The tree lives as long as the process, whatever this says.
    }
}
