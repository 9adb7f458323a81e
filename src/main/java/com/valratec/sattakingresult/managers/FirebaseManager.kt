/*
 * Wraps Firebase Auth and Firestore for a chat feature: it creates and signs in users, keeps an
 * in-memory copy of the users collection, creates group, one-to-one and company conversations,
 * writes messages, and updates each user's presence and token fields. Every message write adds an
 * empty document under a conversation's messages subcollection to get an id, sets the full message
 * with that id, and then writes or updates the parent conversation's summary fields. init must run
 * before any other member because auth, db and context are lateinit. The paths that open or create
 * a conversation store it in conversationWithSmallWorld and pass it to Navigator.
 */
package com.valratec.sattakingresult.managers

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.interfaces.MyFirebaseListener
import com.valratec.sattakingresult.models.FireStoreUser
import com.valratec.sattakingresult.models.FirebaseConstant
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.FirebaseMessage
import com.valratec.sattakingresult.models.User
import com.valratec.sattakingresult.utility.Utility
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

object FirebaseManager {
    const val FIELD_ID = "id"
    const val FIELD_CHAT_TYPE = "chatType"
    const val FIELD_GROUP_ID = "KVl8gLvjRfFPKKEVNoOt"

    private val TAG = "FirebaseManager"

    lateinit var auth: FirebaseAuth
    lateinit var db: FirebaseFirestore

    /**
     * The Application passed to init; only showToast reads it, so a toast raised before init
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Application

    private const val COLLECTION_CONSTANTS = "constant"
    private const val subDocumentMessage = "messages"
    const val COLLECTION_CONVERSATION = "conversations"
    const val COLLECTION_USER = "users"

    private const val FIELD_LAST_MSG = "lastMessage"
    private const val fieldMessageTime = "timestamp"
    const val FIELD_LAST_MSG_UPDATED_BY = "lastMessageUpdatedBy"
    const val FIELD_IS_READ = "isRead"
    const val FIELD_IMG_URL = "imageURL"
    private const val FIELD_CONVERSATION_USERIDS = "userIDs"
    private const val FIELD_CONVERSATION_USERIDS_TARGET_ID = "targetId"
    private const val FIELD_PROFILE_ID = "profileId"
    const val fieldIsOnline = "isOnline"
    const val fieldLastSeen = "lastSeen"
    const val fieldFcmToken = "fcm_token"
    /**
     * Stored in each conversation's chatType field: the first sendMessage overload writes COMPANY,
     * createGroupInConversation writes GROUP, and the startConvo methods write INDIVIDUAL, which
     * is the only type checkConversationExistOrNot searches for.
     */
    const val CHAT_TYPE_COMPANY = 0
    const val CHAT_TYPE_INDIVIDUAL = 1
    const val CHAT_TYPE_GROUP = 2
    /**
     * Passed as the first FirebaseMessage argument: HEADER for the group-created notice, NORMAL
     * for a first text message and IMAGE for a first media message.
     */
    const val MSG_CONTENT_TYPE_HEADER = 1
    const val MSG_CONTENT_TYPE_NORMAL = 0
    const val MSG_CONTENT_TYPE_IMAGE = 2
    /**
     * Keyed by Firestore document id. The snapshot listener in init rebuilds it on every update,
     * so it stays empty until the first snapshot arrives.
     */
    private val userList = HashMap<String, FireStoreUser>()
    /**
     * Set only when the constants query returns a document. Its uid is the second participant in
     * every company conversation.
     */
    private lateinit var firebaseConstant: FirebaseConstant
    private const val FIREBASEUSER_CONSTANT_PASSWORD = "_firebaseUser"

    /**
     * Holds the last conversation opened or created here. openChatScreen,
     * createGroupInConversation and both startConvo methods overwrite it before navigating or
     * calling back.
     */
    private var conversationWithSmallWorld: FirebaseConversation? = null

    /**
     * Both Firestore reads are asynchronous, so firebaseConstant and userList are filled some time
     * after this returns.
     */
    fun init(smwApp: Application) {
        context = smwApp
        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()
        // Only the first document of the collection is read. If the collection is empty,
        // firebaseConstant stays uninitialized and the company sendMessage refuses to send.
        db.collection(COLLECTION_CONSTANTS).limit(1).get()
            .addOnSuccessListener {
                val list = it.toObjects(FirebaseConstant::class.java)
                if (list.isNotEmpty()) {
                    firebaseConstant = list[0]
                }
            }
        // The returned registration is not stored, so this listener stays attached while the
        // process runs. On error value is null and the previous cache is kept.
        FirebaseManager.db.collection(COLLECTION_USER).addSnapshotListener { value, error ->
            value?.let {
                val documents = it.documents
                // Clearing before refilling drops users deleted since the last snapshot. Documents
                // that fail to map to FireStoreUser are skipped.
                userList.clear()
                for (document in documents) {
                    document.toObject(FireStoreUser::class.java)?.let { firebaseUser ->
                        userList.put(document.id, firebaseUser)
                    }
                }
            }

        }
    }

    /**
     * Matches every conversation whose userIDs array holds the current uid. A single-element list
     * makes whereArrayContainsAny act like array-contains. The caller owns the returned
     * registration and must remove it, and both !! throw when no one is signed in.
     */
    fun getChatRecipientList(snapshotListener: EventListener<QuerySnapshot>): ListenerRegistration {
        val currentUserUid = getCurrentUser()?.uid!!
        Log.d("current_user_uid", currentUserUid)
        return db.collection(COLLECTION_CONVERSATION)
            .whereArrayContainsAny(FIELD_CONVERSATION_USERIDS, listOf(getCurrentUser()!!.uid))
            .addSnapshotListener(snapshotListener)
    }

    /**
     * Only failure gives feedback, as a toast. Success produces nothing here.
     */
    fun createLoginSession(user: User) {
        auth.signInWithEmailAndPassword(user.email, user.password)
            .addOnCompleteListener { if (!it.isSuccessful) showToast("An error occurred: ${it.exception?.message}") }
    }

    /**
     * On success the local session is saved, and then users/{uid} is written with the default
     * icon. onSuccessListener fires only after that profile write. Every failure of account
     * creation shows the same "Email already exists" dialog.
     */
    fun createUser(user: User, onSuccessListener: OnSuccessListener<Void>, context: Context) {

        var Email = user.email
        var Name = user.fullName
        var Password = user.password
        var ImageURL = Utility.DEFAULT_ICON

        auth.createUserWithEmailAndPassword(Email, Password).addOnCompleteListener {
                if (it.isSuccessful) {
                    // Loading is turned off in both branches, before any Firestore write finishes.
                    Navigator.navigate().toggleLoading(false)
                    FirebaseManager.auth.currentUser?.uid?.let { id ->
                        val firebaseUser = FireStoreUser(
                            Email,
                            id,
                            Name,
                          ImageURL
                        )
                        // The session is created before the Firestore profile write completes.
                        UserSessionManager.createLoginSession(User(Email,Utility.DEFAULT_ICON,Name,id))
                        // "users" is the same value as COLLECTION_USER.
                        db.collection("users").document(id).set(firebaseUser).addOnSuccessListener(
                            onSuccessListener
                        )
                    }
                } else {
                    Navigator.navigate().toggleLoading(false)
                    val builder = AlertDialog.Builder(context)
                    builder.setMessage("Email already exists. Please Login")
                        .setCancelable(false)
                        .setPositiveButton("OK") { dialog, which ->
                            // Dismiss the dialog
                            dialog.dismiss()
                        }

                    val alertDialog = builder.create()
                    alertDialog.show()
                }


            }

    }

    /**
     * Returns null before the first snapshot or for a uid that has no user document.
     */
    fun getFirebaseUserWith(uid: String) = userList[uid]

    fun getUserDB() = db.collection(COLLECTION_USER)

    /**
     * Null when signed out. Most methods below apply !! to it and throw in that case.
     */
    fun getCurrentUser() = auth.currentUser

    /**
     * Messages are ordered by timestamp ascending. Each change delivers the whole ordered result
     * to the listener.
     */
    fun getChats(chatConversationId: String, snapshotListener: EventListener<QuerySnapshot>): ListenerRegistration {
        return db
            .collection(COLLECTION_CONVERSATION)
            .document(chatConversationId)
            .collection(subDocumentMessage)
            .orderBy(fieldMessageTime)
            .addSnapshotListener(snapshotListener)
    }

    /**
     * Sends in the company chat: the other participant is always firebaseConstant.uid, and no
     * target is passed in. Each send replaces the whole conversation document with set. For sender
     * U and company uid C, isRead becomes {U:true, C:false} and userIDs becomes [U, C].
     */
    fun sendMessage(
        chatConversationId: String,
        msg: String,
        successListener: OnSuccessListener<in Void>? = null,
        msg_content_type:Int
    ) {
        if (!::firebaseConstant.isInitialized) return showToast("An error occurred: no company account to write to")
        val document =
            db.collection(COLLECTION_CONVERSATION)
                .document(chatConversationId)
        // The empty add only obtains a generated id, so the full message written next can store
        // its own id.
        document.collection(subDocumentMessage).add(FirebaseMessage())
            .addOnSuccessListener {
                val messageId = it.id
                val fireBaseMessage = FirebaseMessage(msg_content_type,messageId,"", msg, getCurrentUser()!!.uid, System.currentTimeMillis())
                it.set(fireBaseMessage).addOnSuccessListener {
                    val conversation = FirebaseConversation(
                        id = document.id,
                        isRead = mapOf(getCurrentUser()!!.uid to true, firebaseConstant.uid to false),
                        lastMessage = fireBaseMessage.message,
                        lastMessageUpdatedBy = getCurrentUser()!!.uid,
                        targetId = firebaseConstant.uid,
                        timestamp = fireBaseMessage.timestamp,
                        userIDs = arrayListOf(getCurrentUser()!!.uid, firebaseConstant.uid),
                        chatType = CHAT_TYPE_COMPANY
                    )
                    // Both branches write the same document; the only difference is whether
                    // successListener is attached.
                    if (successListener == null)
                        document.set(conversation)
                    else
                        document.set(conversation)
                            .addOnSuccessListener(successListener)
                }
            }
    }

    /**
     * Creates the conversation document empty to get an id, writes a HEADER message naming the
     * creator, then sets the full group document. userIDs is exactly members, so the creator is a
     * participant only if members includes them.
     */
    fun createGroupInConversation(group_image:String , group_name:String ,members:ArrayList<String>, successListener: OnSuccessListener<in Void>? = null,){
        Log.d("members.size", "${members.size}")
        Log.d("members", "$members")
        db.collection(COLLECTION_CONVERSATION)
            .add(FirebaseConversation())
            .addOnSuccessListener { document ->
                document.collection(subDocumentMessage).add(FirebaseMessage())
                    .addOnSuccessListener {
                        val messageId = it.id
                        val fireBaseMessage = FirebaseMessage(MSG_CONTENT_TYPE_HEADER,messageId,"", "Group Created by ${UserSessionManager.userDetails.fullName}", getCurrentUser()!!.uid, System.currentTimeMillis())
                        it.set(fireBaseMessage).addOnSuccessListener {
                            var isRead = HashMap<String,Boolean>()



                            // For members [A, B, C] created by A, isRead becomes {A:true, B:false,
                            // C:false}. A creator missing from members gets no entry.
                            for( id   in members) {
                                // only the creator starts with the group marked as read
                                if(id == getCurrentUser()!!.uid)
                                    isRead.put(getCurrentUser()!!.uid,true)
                                else
                                    isRead.put(id,false)

                            }
                            val conversation = FirebaseConversation(
                                id = document.id,
                                isRead = isRead,
                                lastMessage = fireBaseMessage.message,
                                lastMessageUpdatedBy = getCurrentUser()!!.uid,
                                targetId = "",
                                timestamp = fireBaseMessage.timestamp,
                                userIDs = members,
                                adminld = getCurrentUser()!!.uid,
                                adminName = UserSessionManager.userDetails.fullName,
                                groupicon = group_image,
                                groupname = group_name,
                                chatType = CHAT_TYPE_GROUP
                            )

                            // Stored before the document write starts, so the navigation below
                            // reads this exact object.
                            conversationWithSmallWorld = conversation
                            if (successListener == null)
                                document.set(conversation)
                            else
                                document.set(conversation)
                                    .addOnSuccessListener(successListener)
                                    .addOnSuccessListener { _ ->
                                        Navigator.navigate().toggleLoading(false)
                                        // Navigation and the loading reset run only in this
                                        // branch, after the group write succeeds. With a null
                                        // successListener neither happens.
                                        Navigator.navigate()
                                            .toChatSection(conversationWithSmallWorld, false)
                                    }
                        }
                    }
            }

    }

    /**
     * Changes only the imageURL field of the signed-in user's document. A Firestore update fails
     * if that document does not exist.
     */
    fun updateProfilePicture(
        url: String,
        successListener: OnSuccessListener<in Void>? = null,
    ) {
        db.collection(COLLECTION_USER).document(getCurrentUser()!!.uid).update(
            FIELD_IMG_URL, url
        ).apply { successListener?.let { addOnSuccessListener(it) } }
    }

    /**
     * Sends into an existing conversation. It reads the conversation's isRead map while the
     * message is being written, then updates only the summary fields. targetId is not read.
     * messageReply and replyTo are stored on the message itself.
     */
    fun sendMessage(
        chatConversationId: String,
        msg: String,
        targetId: String,
        successListener: OnSuccessListener<in Void>? = null,
        msg_ontent_type: Int,
        messageReply: Boolean = false,
        replyTo:FirebaseMessage? = null
    ) {
        // Written by the read callback and read later by the update callback. The continueWithTask
        // chain below ensures the read has finished before the update runs.
        var isRead: MutableMap<String, Boolean>? = null


        val document = db.collection(COLLECTION_CONVERSATION).document(chatConversationId)

        // read once; the conversation update below waits for it
        val readState = document.get().addOnSuccessListener { value ->

            try {
                value?.let {
                    if (value.exists()) {
                        // A missing or non-map isRead field throws on this cast, and the catch
                        // leaves isRead null. toMutableMap works on a copy, so the snapshot is not
                        // changed.
                        isRead = (value.get(FIELD_IS_READ) as Map<String, Boolean>).toMutableMap()
                        Log.d("map size", "${isRead!!.size}~~~~~~~~~~~~$isRead")
                        // mark the conversation as read only for the sender
                        for ((key, _) in isRead!!) {
                            // Only existing keys are rewritten, so the loop makes no structural
                            // change. For {A:true, B:true, C:false} sent by B, the result is
                            // {A:false, B:true, C:false}. A sender who has no key is not added.
                            isRead!!.put(key, key == getCurrentUser()?.uid)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("An error occurred: ${e.message}")
            }
        }



        document.collection(subDocumentMessage).add(FirebaseMessage())
            .addOnSuccessListener {
                val messageId = it.id
                val fireBaseMessage = FirebaseMessage(msg_ontent_type,messageId,"", msg, getCurrentUser()!!.uid, System.currentTimeMillis(), replyMsg = messageReply, replyTo = replyTo)
                it.set(fireBaseMessage)
                    .continueWithTask { readState }
                    .addOnSuccessListener { _ ->
                        if (successListener == null)
                            // Updates four fields and leaves userIDs, chatType and the group
                            // fields unchanged. If isRead stayed null, that null is what gets
                            // written.
                            document.update(
                                FIELD_IS_READ,
                                isRead,
                                FIELD_LAST_MSG,
                                fireBaseMessage.message,
                                fieldMessageTime,
                                fireBaseMessage.timestamp,
                                FIELD_LAST_MSG_UPDATED_BY,
                                getCurrentUser()!!.uid
                            )
                        else
                            document.update(
                                FIELD_IS_READ,
                                isRead,
                                FIELD_LAST_MSG,
                                fireBaseMessage.message,
                                fieldMessageTime,
                                fireBaseMessage.timestamp,
                                FIELD_LAST_MSG_UPDATED_BY,
                                getCurrentUser()!!.uid
                            ).addOnSuccessListener(successListener)
                    }
            }
    }

    /**
     * Deletes only the conversation document. Firestore does not delete subcollections with their
     * parent, so the messages documents remain.
     */
    fun deleteChatConversation(
        chatConversationId: String,
        successListener: OnSuccessListener<in Void>? = null
    ) {
        db
            .collection(COLLECTION_CONVERSATION)
            .document(chatConversationId)
            .delete()
            .apply { successListener?.let { addOnSuccessListener(it) } }
    }

    /**
     * Equality on an array field needs the same elements in the same order, so both orders are
     * tried. The startConvo methods write [sender, recipient], and a chat started by the other
     * person is stored as [them, me]. If neither order matches, the chat screen gets a null
     * conversation, which marks a first message.
     */
    fun checkConversationExistOrNot(recipientUid: String, addtoBackStack: Boolean = true) {
        db.collection(COLLECTION_CONVERSATION)
            .whereEqualTo(FIELD_CHAT_TYPE, CHAT_TYPE_INDIVIDUAL)
            .whereEqualTo(FIELD_CONVERSATION_USERIDS, listOf(recipientUid, getCurrentUser()!!.uid))
            .limit(1)
            .get()
            .addOnSuccessListener { snapshot ->
                if (snapshot.isEmpty) {
                    db.collection(COLLECTION_CONVERSATION)
                        .whereEqualTo(FIELD_CHAT_TYPE, CHAT_TYPE_INDIVIDUAL)
                        .whereEqualTo(FIELD_CONVERSATION_USERIDS, listOf(getCurrentUser()!!.uid, recipientUid))
                        .limit(1)
                        .get()
                        .addOnSuccessListener { snapshot2 ->
                            if (snapshot2.isEmpty) {
                                //first message
                                openChatScreen(null, addtoBackStack,recipientUid)
                            } else {
                                val firebaseConversation =
                                    snapshot2.documents[0].toObject(FirebaseConversation::class.java)
                                openChatScreen(firebaseConversation, addtoBackStack,recipientUid)
                            }
                        }
                } else {
                    val firebaseConversation =
                        snapshot.documents[0].toObject(FirebaseConversation::class.java)
                    openChatScreen(firebaseConversation, addtoBackStack,recipientUid)

                }
            }
    }

    /**
     * Records the conversation, stops loading and opens the chat screen. The same steps apply
     * whether or not a conversation was found.
     */
    private fun openChatScreen(
        firebaseConversation: FirebaseConversation?,
        addtoBackStack: Boolean,
        recipientUid: String
    ) {
        conversationWithSmallWorld = firebaseConversation
        Navigator.navigate().toggleLoading(false)
        Navigator.navigate().toChatSection(firebaseConversation, addtoBackStack,recipientUid)
    }


    /**
     * Always creates a new INDIVIDUAL conversation without checking for an existing one. userIDs
     * is [sender, recipient], and only the recipient starts unread.
     */
    fun startConvoBySendingFirstmsg(
        recipientUid: String,
        successListener: OnSuccessListener<in Void>? = null,
        msg: String,
        myFirebaseListener: MyFirebaseListener,
    )
    {

        Navigator.navigate().startLoading()
        db.collection(COLLECTION_CONVERSATION)
            .add(FirebaseConversation())
            .addOnSuccessListener { document ->
                document.collection(subDocumentMessage).add(FirebaseMessage())
                    .addOnSuccessListener {
                        val messageId = it.id
                        val fireBaseMessage = FirebaseMessage(MSG_CONTENT_TYPE_NORMAL,messageId,"", msg, getCurrentUser()!!.uid, System.currentTimeMillis(), replyMsg = false, replyTo = null)
                        it.set(fireBaseMessage).addOnSuccessListener {
                            val conversation = FirebaseConversation(
                                id = document.id,
                                isRead = mapOf(getCurrentUser()!!.uid to true, recipientUid to false),
                                lastMessage = fireBaseMessage.message,
                                lastMessageUpdatedBy = getCurrentUser()!!.uid,
                                targetId = recipientUid,
                                timestamp = fireBaseMessage.timestamp,
                                userIDs = arrayListOf(getCurrentUser()!!.uid, recipientUid),
                                chatType = CHAT_TYPE_INDIVIDUAL
                            )

                            conversationWithSmallWorld = conversation
                            if (successListener == null)
                                document.set(conversation)
                            else
                                document.set(conversation)
                                    .addOnSuccessListener(successListener)
                            // Runs as soon as the conversation write is issued, without waiting
                            // for it to finish.
                            myFirebaseListener.onSuccess(conversationWithSmallWorld!!)

                        }
                    }
            }
    }
    /**
     * Same flow as startConvoBySendingFirstmsg; only the message content type differs, which here
     * is IMAGE.
     */
    fun startConvoBySendingFirstMediamsg(
        recipientUid: String,
        successListener: OnSuccessListener<in Void>? = null,
        msg: String,
        myFirebaseListener: MyFirebaseListener,
    )
    {

        Navigator.navigate().startLoading()
        db.collection(COLLECTION_CONVERSATION)
            .add(FirebaseConversation())
            .addOnSuccessListener { document ->
                document.collection(subDocumentMessage).add(FirebaseMessage())
                    .addOnSuccessListener {
                        val messageId = it.id
                        val fireBaseMessage = FirebaseMessage(MSG_CONTENT_TYPE_IMAGE,messageId,"", msg, getCurrentUser()!!.uid, System.currentTimeMillis(), replyMsg = false, replyTo = null)
                        it.set(fireBaseMessage).addOnSuccessListener {
                            val conversation = FirebaseConversation(
                                id = document.id,
                                isRead = mapOf(getCurrentUser()!!.uid to true, recipientUid to false),
                                lastMessage = fireBaseMessage.message,
                                lastMessageUpdatedBy = getCurrentUser()!!.uid,
                                targetId = recipientUid,
                                timestamp = fireBaseMessage.timestamp,
                                userIDs = arrayListOf(getCurrentUser()!!.uid, recipientUid),
                                chatType = CHAT_TYPE_INDIVIDUAL
                            )

                            conversationWithSmallWorld = conversation
                            if (successListener == null)
                                document.set(conversation)
                            else
                                document.set(conversation)
                                    .addOnSuccessListener(successListener)
                            myFirebaseListener.onSuccess(conversationWithSmallWorld!!)

                        }
                    }
            }
    }
    /**
     * Adds the signed-in session user, not a parameter, to the group. It runs two sequential
     * updates: one to userIDs, then one to isRead. A missing document ends silently. A failed read
     * throws from task.result and is reported in a toast.
     */
    fun addMemberToGroup(
        group_id:String ,
        successListener: OnSuccessListener<in Void>? = null,
        )
    {
        val document = db.collection(COLLECTION_CONVERSATION).document(group_id)

        document.get().addOnCompleteListener { task ->

            try {
                val value = task.result
                if (value != null && value.data != null) {
                    val conversation = value.toObject(FirebaseConversation::class.java)
                    // arrayUnion adds the id only if it is absent, so repeated calls leave a
                    // single entry.
                    val data2 = hashMapOf(FIELD_CONVERSATION_USERIDS to FieldValue.arrayUnion(UserSessionManager.userDetails.id) )
                    // Built from the snapshot read above, so the later update writes back the
                    // whole isRead map as it was then, plus this user marked as read.
                    var isReadNewMap = conversation?.isRead as MutableMap<String, Boolean>?
                    isReadNewMap?.put(UserSessionManager.userDetails.id!!, true)

                    val docRef = db.collection(COLLECTION_CONVERSATION).document(group_id)
                    docRef.update(data2)
                        .addOnSuccessListener {
                            db.collection(COLLECTION_CONVERSATION)
                                .document(group_id).update(
                                    FIELD_IS_READ,
                                    isReadNewMap)
                                .apply { successListener?.let { addOnSuccessListener(it) } }

                        }

                }
            } catch (e: Exception) {
                e.printStackTrace()
                showToast("An error occurred: ${e.message}")
            }
        }


    }

    /**
     * Does nothing when the session has no user id.
     */
    fun updateToken(token:String) {
        val userId = UserSessionManager.userDetails.id
        if (userId != null) {
            db.collection(COLLECTION_USER).document(userId).update(fieldFcmToken,token)
        }
    }
    /**
     * Sends two separate updates, not one atomic write. lastSeen is set to the epoch-millisecond
     * time only when going offline.
     */
    fun updateOnline(onlineStatus:Boolean) {
        val userId = UserSessionManager.userDetails.id
        if (userId != null) {
             db.collection(COLLECTION_USER).document(userId)
                .apply {
                    update(fieldIsOnline,onlineStatus)
                    if(!onlineStatus) {
                        //currently the user is offline
                        update(fieldLastSeen,System.currentTimeMillis())
                    }
                }
        }
    }
    /**
     * Uses the Application context from init, so it works without an Activity. Firestore success
     * listeners run on the main thread by default, which is where Toast must be shown.
     */
    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
