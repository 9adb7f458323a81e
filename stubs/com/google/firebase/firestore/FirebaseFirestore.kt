// Stand-in for Cloud Firestore (com.google.firebase.firestore): FirebaseFirestore, CollectionReference,
// DocumentReference and Query, backed by an in-memory "server" (FirestoreServer) that lives for the process.
// Results and listener calls arrive later on the main thread, as with the real service.
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Watch
import com.google.firebase.later
import com.google.firebase.norm
import com.google.firebase.notifyWatches
import com.google.firebase.randomId
import com.google.firebase.watch
import org.json.JSONArray
import org.json.JSONObject

/** The server side: documents by path ("conversations/ID/messages/ID") and the snapshot listeners. */
object FirestoreServer {
    internal val docs = HashMap<String, Map<String, Any?>>()
    internal val watches = ArrayList<Watch<*>>()

    init {
        resetForTests()
    }

    /** Data back to firestore-seed.json, all listeners dropped. */
    fun resetForTests() {
        docs.clear()
        watches.clear()
        val seed = JSONObject(javaClass.getResourceAsStream("/firestore-seed.json")!!.bufferedReader().readText())
        for (collection in seed.keys()) {
            val documents = seed.getJSONObject(collection)
            for (id in documents.keys()) docs["$collection/$id"] = fromJson(documents.get(id)) as Map<String, Any?>
        }
    }

    private fun fromJson(v: Any?): Any? = when (v) {
        is JSONObject -> v.keys().asSequence().associateWithTo(LinkedHashMap()) { fromJson(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { fromJson(v.get(it)) }
        JSONObject.NULL -> null
        else -> norm(v)
    }

    /** Applies [change] to one document (null result deletes it), tells the listeners, then completes the task. */
    internal fun write(path: String, change: (Map<String, Any?>?) -> Map<String, Any?>?): Task<Void> = later {
        val new = change(docs[path])
        if (new == null) docs.remove(path) else docs[path] = new
        notifyWatches(watches)
        null
    }

    internal fun <T> listen(read: () -> T, listener: EventListener<T>): ListenerRegistration {
        val w = watch(watches, read) { listener.onEvent(it, null) }
        return ListenerRegistration { watches.remove(w) }
    }
}

class FirebaseFirestore private constructor() {
    fun collection(collectionPath: String) = CollectionReference(collectionPath)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

open class Query internal constructor(
    internal val path: String,
    private val filters: List<(Map<String, Any?>) -> Boolean> = listOf(),
    private val order: String? = null,
    private val max: Int = Int.MAX_VALUE
) {
    private fun with(filter: (Map<String, Any?>) -> Boolean, order: String? = this.order, max: Int = this.max) =
        Query(path, filters + filter, order, max)

    fun whereEqualTo(field: String, value: Any?) = with({ it.containsKey(field) && same(it[field], norm(value)) })

    fun whereArrayContainsAny(field: String, values: List<Any?>) = with({ doc ->
        (doc[field] as? List<*>)?.any { x -> values.any { same(x, norm(it)) } } == true
    })

    fun orderBy(field: String) = with({ it.containsKey(field) }, order = field)

    fun limit(limit: Long) = with({ true }, max = limit.toInt())

    private fun run(): QuerySnapshot {
        val rows = FirestoreServer.docs.entries
            .filter { it.key.substringBeforeLast('/') == path && filters.all { f -> f(it.value) } }
            .sortedBy { it.key }
            .sortedWith { a, b -> if (order == null) 0 else compare(a.value[order], b.value[order]) }
            .take(max)
        return QuerySnapshot(rows.map { DocumentSnapshot(it.key.substringAfterLast('/'), it.value) })
    }

    fun get(): Task<QuerySnapshot> = later { run() }

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = FirestoreServer.listen(::run, listener)
}

class CollectionReference internal constructor(path: String) : Query(path) {
    fun document(documentPath: String) = DocumentReference("$path/$documentPath")

    fun add(data: Any): Task<DocumentReference> {
        val ref = document(randomId())
        return ref.set(data).continueWith { ref }
    }
}

class DocumentReference internal constructor(private val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String) = CollectionReference("$path/$collectionPath")

    fun set(data: Any): Task<Void> = FirestoreServer.write(path) { old -> merged(mapOf(), old, norm(data) as Map<String, Any?>) }

    fun update(data: Map<String, Any?>): Task<Void> = FirestoreServer.write(path) { old ->
        merged(old ?: throw FirebaseFirestoreException("NOT_FOUND: No document to update: $path"), old, nested(old, data))
    }

    /** Dotted field paths ("isRead.uid") as the changed maps they name. */
    private fun nested(old: Map<String, Any?>, data: Map<String, Any?>) = LinkedHashMap<String, Any?>().apply {
        for ((k, v) in data) {
            val top = k.substringBefore('.')
            // Only the first dot splits the key, so "a.b.c" stores the key "b.c" inside map a,
            // unlike Firestore, which nests every dotted segment.
            put(top, if (k == top) v else LinkedHashMap((get(top) ?: old[top]) as? Map<String, Any?> ?: mapOf()).apply { put(k.substringAfter('.'), v) })
        }
    }

    fun update(field: String, value: Any?, vararg moreFieldsAndValues: Any?): Task<Void> =
        update(mapOf(field to value) + moreFieldsAndValues.toList().chunked(2).associate { it[0] as String to it[1] })

    fun delete(): Task<Void> = FirestoreServer.write(path) { null }

    private fun snapshot() = DocumentSnapshot(id, FirestoreServer.docs[path])

    fun get(): Task<DocumentSnapshot> = later { snapshot() }

    fun addSnapshotListener(listener: EventListener<DocumentSnapshot>) = FirestoreServer.listen(::snapshot, listener)

    private fun merged(base: Map<String, Any?>, old: Map<String, Any?>?, changes: Map<String, Any?>) =
        LinkedHashMap(base).apply {
            // Only top-level FieldValue changes are applied to the old value. One inside a nested
            // map, as from a dotted update, is stored as given, unlike Firestore, which applies
            // transforms at any depth.
            for ((k, v) in changes) norm(v).let { put(k, if (it is FieldValue) it.addTo(old?.get(k)) else it) }
        }
}
