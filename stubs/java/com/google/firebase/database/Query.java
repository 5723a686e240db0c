// Stand-in for Firebase Realtime Database's Query: a location of the in-memory tree, its children
// optionally ordered by a child's value (as Firebase orders values) and filtered by equalTo.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firebase, whose queries read a server-synced cache, this stub serves every listener from
 * the process's in-memory Tree.
 */
public class Query {
    final List<String> path;
    private final String orderBy;
    private final Object equal;

    Query(List<String> path, String orderBy, Object equal) {
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
    }

    /**
     * Firebase throws IllegalArgumentException when a second orderBy call is made on a query; this
     * stub replaces the earlier ordering without any check.
     */
    public Query orderByChild(String childPath) {
        return new Query(path, childPath, equal);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    public void keepSynced(boolean keepSynced) {
        // Everything is local already.
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.listen(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Tree.listen(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        Tree.unlisten(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Tree.unlisten(path, listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** What this query shows of the node at its location. */
    @SuppressWarnings("unchecked")
    Object view(Object node) {
        if (orderBy == null) return node;
        if (!(node instanceof Map)) return null;
        List<String> by = Tree.path(orderBy);
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.removeIf(e -> equal != null && Tree.compare(Tree.get(e.getValue(), by), equal) != 0);
        children.sort((a, b) -> {
            int c = Tree.compare(Tree.get(a.getValue(), by), Tree.get(b.getValue(), by));
            return c != 0 ? c : Tree.KEYS.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> shown = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) shown.put(e.getKey(), e.getValue());
        return shown.isEmpty() ? null : shown;
    }
}
