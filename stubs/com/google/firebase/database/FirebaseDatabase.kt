// Stand-in for Firebase Realtime Database (com.google.firebase.database): values by path kept in memory for the
// process (DatabaseServer); value listeners hear the current value and every change later on the main thread.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.firebase.Watch
import com.google.firebase.later
import com.google.firebase.norm
import com.google.firebase.notifyWatches
import com.google.firebase.watch

/** The server side: values by path and the value listeners. */
object DatabaseServer {
    internal val values = HashMap<String, Any?>()
    internal val watches = ArrayList<Watch<*>>()
    internal val listeners = HashMap<ValueEventListener, Watch<*>>()

    /** No values, no listeners. */
    fun resetForTests() {
        values.clear()
        watches.clear()
        listeners.clear()
    }
}

class FirebaseDatabase private constructor() {
    fun setPersistenceEnabled(isEnabled: Boolean) {}

    fun getReference(path: String) = DatabaseReference(path.trim('/'))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance() = instance
    }
}

class DatabaseReference internal constructor(private val path: String) {
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        DatabaseServer.listeners[listener] =
            watch(DatabaseServer.watches, { DatabaseServer.values[path] }) { listener.onDataChange(DataSnapshot(norm(it))) }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        DatabaseServer.watches.remove(DatabaseServer.listeners.remove(listener))
    }

    fun setValue(value: Any?): Task<Void> = later {
        val v = norm(value)
        if (v == null) DatabaseServer.values.remove(path) else DatabaseServer.values[path] = v
        notifyWatches(DatabaseServer.watches)
        null
    }
}

class DataSnapshot internal constructor(val value: Any?)

class DatabaseError internal constructor()

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}
