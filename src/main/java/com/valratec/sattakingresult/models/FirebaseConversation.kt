/*
 * Firestore data model for one conversation document, with a default for every parameter so Kotlin
 * generates the no-argument constructor Firestore needs before it sets each field.
 */
package com.valratec.sattakingresult.models

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName

import java.io.Serializable
import java.util.ArrayList

/**
 * Unknown document fields are skipped; Firestore would map an isRead getter to field read, so the
 * PropertyName pair keeps isRead.
 */
@IgnoreExtraProperties
data class FirebaseConversation(
    var id: String = "",
    @get:PropertyName("isRead") @set:PropertyName("isRead") var isRead: Map<String, Boolean> = mapOf(),
    var lastMessage: String = "",
    var lastMessageUpdatedBy: String = "",
    var targetId: String = "",
    var timestamp: Long = 0L,
    val userIDs: ArrayList<String> = arrayListOf(),
    var adminld: String = "",
    var adminName: String = "",
    var groupicon: String = "",
    var groupname: String = "",
    var chatType: Int = 0
) : Serializable
