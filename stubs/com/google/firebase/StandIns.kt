// Not a stand-in for one Firebase API: helpers shared by the Firebase stand-ins in the packages below
// (com.google.firebase.firestore, .auth, .database, .storage, .iid).
package com.google.firebase

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.firestore.FieldValue
import java.lang.reflect.Field
import java.lang.reflect.Modifier

internal fun post(r: Runnable) {
    Handler(Looper.getMainLooper()).post(r)
}

/** Runs [work] later on the main thread and completes the returned task with its result or exception. */
internal fun <T> later(work: () -> T?): Task<T> {
    val source = TaskCompletionSource<T>()
    post {
        try {
            source.setResult(work())
        } catch (e: Exception) {
            source.setException(e)
        }
    }
    return source.task
}

internal fun randomId(length: Int = 20): String {
    val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
    return (1..length).map { chars.random() }.joinToString("")
}

/** A listener on a server: [run] delivers the current state when it was never delivered or has changed. */
internal class Watch<T>(private val all: MutableList<Watch<*>>, private val read: () -> T, private val fire: (T) -> Unit) : Runnable {
    private var seen: Any? = this

    override fun run() {
        if (this !in all) return
        val now = read()
        if (now != seen) {
            seen = now
            fire(now)
        }
    }
}

/** Registers a watch and delivers its first state later on the main thread. */
internal fun <T> watch(all: MutableList<Watch<*>>, read: () -> T, fire: (T) -> Unit) =
    Watch(all, read, fire).also { all += it; post(it) }

internal fun notifyWatches(all: MutableList<Watch<*>>) = all.toList().forEach { it.run() }

/** Declared instance fields of a model class (and its superclasses), made accessible. */
internal fun modelFields(type: Class<*>): List<Field> =
    generateSequence(type) { it.superclass }.takeWhile { it != Any::class.java }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !it.isSynthetic }
        .onEach { it.isAccessible = true }
        .toList()

/** A value as the servers store it: whole numbers as Long, maps and lists copied, model objects as maps of their fields. */
internal fun norm(v: Any?): Any? = when (v) {
    null, is String, is Boolean, is Long, is Double, is FieldValue -> v
    is Float -> v.toDouble()
    is Number -> v.toLong()
    is Map<*, *> -> v.entries.associateTo(LinkedHashMap<String, Any?>()) { it.key.toString() to norm(it.value) }
    is Iterable<*> -> v.mapTo(ArrayList()) { norm(it) }
    is Array<*> -> v.mapTo(ArrayList()) { norm(it) }
    else -> modelFields(v.javaClass).associateTo(LinkedHashMap<String, Any?>()) { it.name to norm(it.get(v)) }
}
