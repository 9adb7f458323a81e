package com.valratec.sattakingresult.fragments.chat

import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseMessage
import android.util.Log
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

class ChatPresenter(val view: ChatContract.View, val dataManager: DataManager) : ChatContract.Presenter {
    private var listenerRegistration: ListenerRegistration? = null

    override fun resume() {

    }

    override fun create() {

    }

    /**
     * Each snapshot is rebuilt into a new list, and documents that fail to map to FirebaseMessage
     * are dropped. The listener stays until stopFetchChatList.
     */
    override fun fetchChatList(chatConversationId: String) {

        listenerRegistration = FirebaseManager.getChats(chatConversationId, EventListener<QuerySnapshot> { snapshot, e ->
            if (e != null) {
                Log.w("ChatPresenter", "listen:error", e)
                return@EventListener
            }

            val chatList = arrayListOf<FirebaseMessage>()
            snapshot?.documents?.forEach {
                val chat = it.toObject(FirebaseMessage::class.java)
                if (chat != null) {
                    chatList.add(chat)
                }
            }

            // On error the view keeps the list it shows.
            view.newChatSnapFetched(chatList)

        })
    }

    override fun stopFetchChatList() {
        listenerRegistration?.remove()
    }

}
