/*
 * Listens for the chat recipient list through FirebaseManager, turns each delivered document into
 * a FirebaseConversation and hands the list to the view. fetchChats starts the listener and keeps
 * its registration, and stopFetchChats detaches it, so the two are used as a pair. create and
 * resume do nothing.
 */
package asia.smallworld.UI.Sections.Conversations

import android.util.Log
import com.google.firebase.firestore.ListenerRegistration

import com.valratec.sattakingresult.fragments.conversations.ChatRecipientContract
import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseConversation

class ChatRecipientPresenter(val view : ChatRecipientContract.View, val dataManager :
    DataManager
) : ChatRecipientContract.Presenter
{
    // Null until fetchChats runs; a second fetchChats call replaces it, so stopFetchChats can only
    // remove the newest listener.
    private var listenerRegistration: ListenerRegistration? = null

    override fun create() {

    }

    override fun resume() {

    }

    override fun fetchChats(){

        // The lambda runs on every snapshot the listener delivers, so one fetch can update the
        // view many times.
        listenerRegistration = FirebaseManager.getChatRecipientList { snapshot, firebaseFirestoreException ->
            if (firebaseFirestoreException != null) {
                Log.w("FirebaseManager.TAG", "listen:error", firebaseFirestoreException)
                // On error the view is not called and keeps the last list it received.
                return@getChatRecipientList
            }

            // A snapshot with no documents empties the view.
            if (!snapshot!!.isEmpty) {

                val list = snapshot?.documents

                if (list != null) {
                    if (list.isNotEmpty()) {

                        var chatListObj = arrayListOf<FirebaseConversation>()

                        try {
                            for (documentSnapshot in list) {

                                val objConversation = documentSnapshot.toObject(FirebaseConversation::class.java)

                                // Documents that map to null are dropped, so the list can be
                                // shorter than the snapshot.
                                if(objConversation != null){
                                    chatListObj.add(objConversation)
                                }
                            }
                        }catch (ex : Exception){
                            // A failure partway through the loop is only logged; the conversations
                            // converted before it still reach the view below.
                            Log.d("snapshot run","${ex.message}"+"~~~"+"${ex.stackTrace}"+"~~~"+"${ex.cause}"+"~~~~"+"${ex.suppressed}"+
                                "~~~"+"${ex.localizedMessage}")
                        }

                        view.onFetchChatRecipient(chatListObj)
                    } else{
                        Log.d("snapshot run","2")
                    }
                }
            } else {
                view.onFetchChatRecipient(arrayListOf())
            }
        }
    }

    override fun stopFetchChats() {
        listenerRegistration?.remove()
    }

}
