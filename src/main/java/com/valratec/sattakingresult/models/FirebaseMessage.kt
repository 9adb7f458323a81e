/*
 * Firestore model for a single chat message, with defaults on every parameter so Firestore gets a
 * no-argument constructor; replyTo nests another message of the same type as an embedded map.
 */
package com.valratec.sattakingresult.models

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName

import java.io.Serializable

/**
 * Not a data class, so equality is by reference; contentType defaults to 1 and roundType is
 * nullable.
 */
@IgnoreExtraProperties
class FirebaseMessage(
    @PropertyName("contentType") var contentType: Int = 1,
    @PropertyName("id") var id: String = "",
    @PropertyName("jobId") var jobId: String = "",
    @PropertyName("message") var message: String = "",
    @PropertyName("ownerId") var ownerId: String = "",
    @PropertyName("timestamp") var timestamp: Long = 0L,
    @PropertyName("replyMsg") var replyMsg: Boolean = false,
    @PropertyName("replyTo") var replyTo: FirebaseMessage? = null,
    var roundType: Int? = 0
) : Serializable
