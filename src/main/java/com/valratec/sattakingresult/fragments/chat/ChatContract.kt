/*
 * Pairs a chat view with its presenter: the presenter starts and stops a live fetch for one
 * conversation, and the view receives each message list and the loading state.
 */
package com.valratec.sattakingresult.fragments.chat

import asia.smallworld.UI.Base.BasePresenter
import asia.smallworld.UI.Base.BaseView

import com.valratec.sattakingresult.models.FirebaseMessage

interface ChatContract {

    interface View : BaseView<Presenter> {
        fun newChatSnapFetched(chatSnap: ArrayList<FirebaseMessage>)
        fun toggleLoading(enable: Boolean)
    }

    interface Presenter : BasePresenter {
        fun fetchChatList(chatConversationId: String)
        fun stopFetchChatList()
    }
}
