package com.valratec.sattakingresult.fragments.chat

import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseMessage
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.QuerySnapshot

class ChatPresenter(val view: ChatContract.View, val dataManager: DataManager) : ChatContract.Presenter {

    override fun resume() {

    }

    override fun create() {

    }

    /**
     * Each snapshot is rebuilt into a new list, and documents that fail to map to FirebaseMessage
     * are dropped.
     */
    override fun fetchChatList(chatConversationId: String) {

        FirebaseManager.getChats(chatConversationId, EventListener<QuerySnapshot> { snapshot, e ->

            val chatList = arrayListOf<FirebaseMessage>()
            snapshot?.documents?.forEach {
                val chat = it.toObject(FirebaseMessage::class.java)
                if (chat != null) {
                    chatList.add(chat)
                }
            }

            // On error the snapshot is null, so the view still gets an empty list and e is not
            // passed on.
            view.newChatSnapFetched(chatList)

        })
    }

}
