/*
 * Defines the chat recipient screen's view and presenter pair: the presenter starts and stops
 * fetching chats, and the view receives FirebaseConversation lists.
 */
package com.valratec.sattakingresult.fragments.conversations

import asia.smallworld.UI.Base.BasePresenter
import asia.smallworld.UI.Base.BaseView

import com.valratec.sattakingresult.models.FirebaseConversation

import java.util.ArrayList

interface ChatRecipientContract {
    interface View : BaseView<Presenter> {
        fun onFetchChatRecipient(recipientList: ArrayList<FirebaseConversation>)
    }

    interface Presenter : BasePresenter {
        fun fetchChats()
        fun stopFetchChats()
    }
}
