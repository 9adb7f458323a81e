/*
 * Bundles a recipient user, last message and chat status, each preset to an empty instance.
 */
package com.valratec.sattakingresult.models

import java.io.Serializable

class FirebaseChatRecipient:Serializable
{
    var recipientUser: FireStoreUser = FireStoreUser()
    var lastMsg: FirebaseMsg = FirebaseMsg()
    var chatStatus: FirebaseChat = FirebaseChat()
}
