// Stand-in for Cloud Firestore (com.google.firebase.firestore): snapshots, listeners, FieldValue, the exception,
// the model annotations, and the mapping between model objects and documents (field by field, by Java field name).
@file:Suppress("UNCHECKED_CAST")

package com.google.firebase.firestore

import com.google.firebase.modelFields
import com.google.firebase.norm
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import kotlin.reflect.KClass

data class DocumentSnapshot internal constructor(val id: String, private val map: Map<String, Any?>?) {
    fun exists() = map != null

    /**
     * Treats the name as one key, so a dotted path like "a.b" gives null, unlike Firestore, which
     * reads it as a nested field path.
     */
    fun get(field: String) = norm(map?.get(field))

    fun getData() = norm(map) as Map<String, Any?>?

    val data: Map<String, Any?>? @JvmName("data") get() = getData()

    fun <T> toObject(valueType: Class<T>): T? = map?.let { toModel(it, valueType) }
}

data class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) {
    val isEmpty: Boolean get() = documents.isEmpty()

    fun <T> toObjects(clazz: Class<T>): List<T> = documents.map { it.toObject(clazz)!! }
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)

class FieldValue private constructor(private val union: List<Any?>) {
    /** The array [old] with the elements it lacks added. */
    internal fun addTo(old: Any?) = ArrayList<Any?>((old as? List<*>) ?: listOf<Any?>()).apply {
        for (x in union) if (none { same(it, x) }) add(x)
    }

    companion object {
        @JvmStatic
        fun arrayUnion(vararg elements: Any?) = FieldValue(elements.map { norm(it) })
    }
}

@Target(AnnotationTarget.FIELD, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PropertyName(val value: String)

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class IgnoreExtraProperties

/** Equality as queries see it: numbers by value, lists element by element. */
internal fun same(a: Any?, b: Any?): Boolean = when {
    a is Long && b is Long -> a == b
    a is Number && b is Number -> a.toDouble() == b.toDouble()
    a is List<*> && b is List<*> -> a.size == b.size && a.indices.all { same(a[it], b[it]) }
    else -> a == b
}

/** Ascending order for orderBy: numbers by value, strings alphabetically, null first. */
internal fun compare(a: Any?, b: Any?): Int = when {
    // Mixed kinds compare only by null-ness, so a number and a string tie, unlike Firestore, which
    // orders values by type first.
    a is Number && b is Number -> a.toDouble().compareTo(b.toDouble())
    a is String && b is String -> a.compareTo(b)
    else -> (a != null).compareTo(b != null)
}

internal fun <T> toModel(map: Map<String, Any?>, type: Class<T>): T {
    val model = type.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
    for (f in modelFields(type)) {
        if (!map.containsKey(f.name)) continue
        // Matches keys by Java field name and ignores @PropertyName, unlike Firestore, which maps
        // the annotated name.
        val v = convert(map[f.name], f.genericType)
        if (v != null || !f.type.isPrimitive) f.set(model, v)
    }
    return model
}

private fun Class<*>.isA(k: KClass<*>) = this == k.javaObjectType || this == k.javaPrimitiveType

private fun convert(v: Any?, genericType: Type): Any? {
    val t = if (genericType is WildcardType) genericType.upperBounds[0] else genericType
    val c = (if (t is ParameterizedType) t.rawType else t) as? Class<*> ?: return v
    val arg = { i: Int -> (t as? ParameterizedType)?.actualTypeArguments?.get(i) ?: Any::class.java }
    return when {
        v == null -> null
        c.isA(Long::class) -> (v as Number).toLong()
        // Truncates a long outside Int range, unlike Firestore, which throws.
        c.isA(Int::class) -> (v as Number).toInt()
        c.isA(Double::class) -> (v as Number).toDouble()
        c.isA(Float::class) -> (v as Number).toFloat()
        c.isA(Boolean::class) -> v as Boolean
        v is List<*> && c.isAssignableFrom(ArrayList::class.java) -> v.mapTo(ArrayList()) { convert(it, arg(0)) }
        v is Map<*, *> && c.isAssignableFrom(LinkedHashMap::class.java) ->
            v.entries.associateTo(LinkedHashMap()) { it.key to convert(it.value, arg(1)) }
        v is Map<*, *> -> toModel(v as Map<String, Any?>, c)
        else -> v
    }
}
