// Stand-in for Firebase Realtime Database: the callback a read of the in-process JSON tree answers on the main looper.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
