/*
 * Shows the signed-in user's chat conversations in a list, newest first, with swipe actions on
 * each row and a menu toggle that reveals buttons for starting a new chat or group. onCreate
 * builds the presenter; onViewCreated then sets up the empty view and the list before asking the
 * presenter to fetch chats. Results come back through onFetchChatRecipient, which refills
 * conversationsList (the list given to the adapter and indexed by the click and swipe handlers)
 * and notifies the adapter. onDestroyView stops the fetch. Each row's holder draws group chats
 * from the conversation's own name and icon, and other chats from a live Firestore listener on the
 * other participant's user document.
 */
package com.valratec.sattakingresult.fragments.conversations

import android.app.AlertDialog
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import asia.smallworld.UI.Base.BaseFragment
import asia.smallworld.UI.Sections.Conversations.ChatRecipientPresenter

import com.bumptech.glide.Glide
import com.valratec.sattakingresult.Basic.base.GenericRecyclerViewAdapter
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.models.FireStoreUser
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.FollowingItem
import com.valratec.sattakingresult.utility.RecyclerTouchListener
import com.valratec.sattakingresult.utility.Utility
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.fragment_chat_recipietent.view.*

import java.util.ArrayList

/**
 * A simple [BaseFragment] subclass that lists the user's chat conversations
 *
 * Use the [ChatRecipientFragment.newInstance] factory method to
 * get an instance of this fragment.
 */
class ChatRecipientFragment : BaseFragment<ChatRecipientContract.Presenter>(),
    ChatRecipientContract.View {
    /**
     * Assigned in onCreate. Any use before that throws UninitializedPropertyAccessException.
     */
    override lateinit var presenter: ChatRecipientContract.Presenter
    /**
     * Stays null until setupViews runs. onFetchChatRecipient uses a safe call, so a result that
     * arrives earlier refills the list without notifying anything.
     */
    private var recipientAdapter: ChatRecipientAdapter? = null
    private var touchListener: RecyclerTouchListener? = null
    /**
     * A val that is only cleared and refilled, never replaced. The adapter and the position-based
     * click and swipe handlers all read this same instance.
     */
    private val conversationsList: ArrayList<FirebaseConversation> =  ArrayList()

    override fun onFetchChatRecipient(recipientList: ArrayList<FirebaseConversation>) {
        conversationsList.clear()
        // Sorting ascending by timestamp and then reversing gives newest first. For example,
        // timestamps 5, 9 and 7 become 9, 7 and 5.
        conversationsList.addAll(recipientList.sortedBy{ it.timestamp }.reversed())
        Log.d("chat_data",recipientList.toString())
        recipientAdapter?.notifyDataSetChanged()
        // The empty-view toggle is skipped when the view lookup finds nothing. It is driven by the
        // incoming list's size, so an empty result shows the empty view.
        if(rootView.smartRecyclerView!=null){
            rootView.smartRecyclerView.toggleEmptyViewVisibility(recipientList.size < 1)
        }
    }

    /**
     * Handle onResume when activity/fragment is ready to do this
     * */
    override fun onResume() {
        Navigator.navigate().appToolBarService.setTitle("Chats")
        super.onResume()
        // Runs only for a logged-in session. The session id, the looked-up Firebase user and its
        // isOnline flag must all be non-null here, or the !! operators throw. The online flag is
        // written only when it is currently false.
        if (UserSessionManager.isLoggedIn()) {
            if(!FirebaseManager.getFirebaseUserWith(UserSessionManager.userDetails.id!!)!!.isOnline!!)
                FirebaseManager.updateOnline(true)
        }
    }

    override fun setupViews() {
        // A no-op callback that exists only because the adapter constructor requires one.
        val listener = object : ChatRecipientAdapter.FollowingAdapterCallBack {
            override fun callback(item: FollowingItem) {
            }
        }
        val itemClickListener =
            object : GenericRecyclerViewAdapter.OnAdapterItemClickListener<FirebaseConversation> {
                override fun onAdapterItemClicked(item: FirebaseConversation) {
                    Navigator.navigate()
                        .toChatFragment(item)
                }
            }
        // Receives conversationsList itself, which onFetchChatRecipient later fills.
        recipientAdapter =  ChatRecipientAdapter(listener, conversationsList, itemClickListener)

        val layoutManager = LinearLayoutManager(requireActivity().applicationContext)
        rootView.smartRecyclerView.setLayoutManager(layoutManager)
        rootView.smartRecyclerView.setAdapter(recipientAdapter!!)
        // The empty view is shown from the start and stays until a fetch returns at least one
        // conversation.
        rootView.smartRecyclerView.toggleEmptyViewVisibility(true)

        // Attaches to the inner RecyclerView with id smartRvList inside smartRecyclerView, not to
        // the wrapper view.
        touchListener = RecyclerTouchListener(activity, rootView.smartRecyclerView.findViewById(R.id.smartRvList))
        touchListener!!
            .setClickable(object : RecyclerTouchListener.OnRowClickListener {
                override fun onRowClicked(position: Int) {
                    // The row position indexes conversationsList, which is in the same
                    // newest-first order the adapter shows.
                    Navigator.navigate().toChatFragment(conversationsList[position])
                }

                override fun onIndependentViewClicked(independentViewID: Int, position: Int) {
                }
            })
            .setSwipeOptionViews(R.id.seenContainer, R.id.notificationContainer,R.id.deleteContainer)
            .setSwipeable(R.id.rowFG, R.id.rowBG) { viewID, position ->
                when (viewID) {
                    // The seen and notification options only show a toast.
                    R.id.seenContainer -> {
                        Toast.makeText(
                            activity,
                            "Seen Clicked",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    R.id.notificationContainer -> {
                        Toast.makeText(
                            activity,
                            "Notification Clicked",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // Delete first asks for confirmation and passes the id of the conversation at
                    // that position.
                    R.id.deleteContainer -> {
                       deleteConfirmationDailog(conversationsList[position].id)
                    }
                }
            }
        rootView.smartRecyclerView.findViewById<RecyclerView>(R.id.smartRvList)
            .addOnItemTouchListener(touchListener!!)
        // Both buttons hide the new-chat panel before navigating. true opens group creation; false
        // (below) opens a one-to-one chat.
        rootView.CreateGroupContainer.setOnClickListener {
            rootView.newChatContainer.visibility=View.GONE
            Navigator.navigate().toCreateGroup(true)
        }

        rootView.CreateChatContainer.setOnClickListener {
            rootView.newChatContainer.visibility=View.GONE
            Navigator.navigate().toCreateGroup(false)
        }
    }

    companion object {
        /**
         * The given bundle becomes the fragment's arguments, so a null bundle leaves arguments
         * null.
         */
        fun newInstance(bundle: Bundle?) =
            ChatRecipientFragment().apply {
                arguments =
                    bundle
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built in onCreate, which runs after the fragment is attached, so requireActivity has an
        // activity to return.
        presenter =
            ChatRecipientPresenter(
                this,
                DataManager(this.requireActivity())
            )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // rootView must be set here, because every synthetic view lookup in this fragment goes
        // through it.
        rootView=inflater.inflate(R.layout.fragment_chat_recipietent, container, false)
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked.
        setHasOptionsMenu(true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: setupViews creates the adapter before fetchChats, so the first results
        // have an adapter to notify.
        setupEmptyView()
        setupViews()
        presenter.fetchChats()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with fetchChats in onViewCreated: each view creation starts one fetch, and each
        // view destruction stops it.
        presenter.stopFetchChats()
    }

    private fun setupEmptyView() {
        rootView.smartRecyclerView.setEmptyViewImage(R.drawable.ic_img_no_msg)
        rootView.smartRecyclerView.setEmptyViewTitle(getString(R.string.no_message))
        rootView.smartRecyclerView.setEmptyViewDescription(getString(R.string.you_can_send_msg_to_other_user_profile))
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.option_menu_filter, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.item_new_chat -> {
                // Toggles the new-chat panel between VISIBLE and GONE on each tap of the menu
                // item.
                if ( rootView.newChatContainer.visibility==View.VISIBLE) rootView.newChatContainer.visibility=View.GONE else rootView.newChatContainer.visibility=View.VISIBLE
            }
            else -> return false
        }
        return true
    }
    private fun deleteConfirmationDailog(id: String) {
            // The dialog cannot be cancelled, so only Yes or No closes it. Yes starts the delete
            // and shows a toast from its completion callback.
            AlertDialog.Builder(context)
                .setTitle("Delete Chat")
                .setMessage("Are you sure?")
                .setCancelable(false)
                .setPositiveButton("Yes") {dialog, which ->
                    FirebaseManager.deleteChatConversation(id){
                        Toast.makeText(
                            activity,
                            "Deleted Successfully",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                .setNegativeButton("No") { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Supplies the row layout and the holder. Storing the items and dispatching clicks are left to
     * GenericRecyclerViewAdapter.
     */
    class ChatRecipientAdapter(
        internal var callback: FollowingAdapterCallBack,
        listItems: ArrayList<FirebaseConversation>,
        adapterItemClickListener: GenericRecyclerViewAdapter.OnAdapterItemClickListener<FirebaseConversation>
    ) :
        GenericRecyclerViewAdapter<FirebaseConversation>(
            listItems,
            adapterItemClickListener
         ) {

        override fun getItemView(parent: ViewGroup, viewType: Int): View {
            val inflater = LayoutInflater.from(parent.context)
            return inflater.inflate(R.layout.view_chat_item, parent, false)
        }

        /**
         * viewType is ignored, so every row uses the same holder type.
         */
        override fun getViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
            return ChatRecipientViewHolder(view)
        }

        interface FollowingAdapterCallBack {
            fun callback(item: FollowingItem)
        }
        /**
         * The ViewHolder for our `Binder`
         */
        inner class ChatRecipientViewHolder(itemLayoutView: View) : RecyclerView.ViewHolder(itemLayoutView),
            GenericRecyclerViewAdapter.Binder<FirebaseConversation> {
            /**
             * Each child view is looked up once when the holder is created, not on every bind.
             */
            val chatItemTxtLastMsg: TextView = itemLayoutView.findViewById(R.id.chatItemTxtLastMsg)
            val chatItemTxtName: TextView = itemLayoutView.findViewById(R.id.chatItemTxtName)
            val chatItemTxtTimeStamp: TextView = itemLayoutView.findViewById(R.id.chatItemTxtTimeStamp)
            val chatItemImgDp: CircleImageView = itemLayoutView.findViewById(R.id.chatItemImgDp)
            val chatItemImgIcon: ImageView = itemLayoutView.findViewById(R.id.chatItemImgIcon)
            val resources: Resources = itemView.context.resources
            private var item: FirebaseConversation? = null
            /**
             * Holds the Firestore registration from the latest bind of this holder, so the next
             * bind can detach it.
             */
            private var userListener: ListenerRegistration? = null

        override fun bind(item: FirebaseConversation) {
            this.item = item
            // Removing the old listener first keeps a recycled holder from having an earlier
            // user's listener overwrite the views for the new conversation.
            userListener?.remove()
            val currentID = FirebaseManager.getCurrentUser()?.uid
            // If the current user is at index 1, the other user is at index 0. In every other case,
            // including a null current user, the other user is taken from index 1 (none for a group
            // that holds only one member).
            val otherID = if (currentID == item.userIDs.getOrNull(1))
                item.userIDs!![0]
            else
                item.userIDs.getOrNull(1)
            // Group chats are drawn from the conversation's own group name and icon. Every other
            // type looks up the other user's document.
            if(item.chatType == FirebaseManager.CHAT_TYPE_GROUP){
                chatItemTxtName.text = item.groupname
                if (item.groupicon.isNullOrEmpty()) {
                    // Resolves the drawable by name at runtime. getIdentifier returns 0 when no
                    // such resource exists.
                    val id: Int = itemView.context.resources.getIdentifier(
                        "ic_round_logo",
                        "drawable",
                        itemView.context.packageName
                    )
                    Glide.with(itemView.context.applicationContext)
                        .load(id)
                        .into(chatItemImgDp)
                } else {
                    Glide.with(itemView.context.applicationContext)
                        .load(item.groupicon)
                        .into(chatItemImgDp)
                }
            }
            else{
                // Matches on the "id" field, not the document ID, and only the first match is
                // used. The listener stays registered until this holder is bound again, and
                // rewrites these views whenever that user document changes.
                userListener = FirebaseManager.db.collection("users")
                    .whereEqualTo("id", otherID)
                    .addSnapshotListener { value: QuerySnapshot?, _: FirebaseFirestoreException? ->
                        val list = value?.toObjects(FireStoreUser::class.java) ?: return@addSnapshotListener
                        // no user document for this id: nothing to show
                        if (list.isEmpty()) return@addSnapshotListener
                        // Only the first matching user document is used for both the name and the
                        // avatar.
                        chatItemTxtName.text = list[0].name
                        if (list[0].imageURL.isNullOrEmpty()) {
                            val id: Int = itemView.context.resources.getIdentifier(
                                "ic_round_logo",
                                "drawable",
                                itemView.context.packageName
                            )
                            Glide.with(itemView.context.applicationContext)
                                .load(id)
                                .into(chatItemImgDp)
                        } else {
                            Glide.with(itemView.context.applicationContext)
                                .load(list[0].imageURL)
                                .into(chatItemImgDp)
                        }
                    }
            }

            // matches() requires the whole message to be a URL. A message with other words around
            // a link is shown as text, not as "Photo".
            if(Patterns.WEB_URL.matcher(item.lastMessage).matches()){
                chatItemTxtLastMsg?.text = "Photo"
            }else{
                chatItemTxtLastMsg?.text = item.lastMessage
            }
             // The relative date text comes from Utility, based on the conversation's own
             // timestamp.
             chatItemTxtTimeStamp.text =Utility.parseTimestampToRelativeDateTime(item.timestamp)

            val currentUserID: String? = FirebaseManager.getCurrentUser()?.uid
            // The isRead map is keyed by user id. With no entry for this user, or no signed-in
            // user, isSeen is null and neither text colour is set.
            val isSeen = item.isRead[currentUserID]

            isSeen?.let {
                // A read conversation uses the inactive colour and an unread one the active
                // colour, for both the name and the last message.
                val color: Int = if (isSeen) resources.getColor(R.color.textColorInActive)
                else resources.getColor(R.color.textColorActive)
                chatItemTxtLastMsg.setTextColor(color)
                chatItemTxtName.setTextColor(color)
            }
        }
    }
}}
