// Stand-in for Firebase Realtime Database's ValueEventListener (called back on the main looper).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
