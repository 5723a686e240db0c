// Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory tree;
// writes apply at once and their events reach the listeners on the main looper.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference child(String pathString) {
        List<String> child = new ArrayList<>(path);
        child.addAll(Tree.path(pathString));
        return new DatabaseReference(child);
    }

    public DatabaseReference push() {
        return child(Tree.pushKey());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        return updateChildren(Collections.singletonMap("", value));
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Tree.write(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
