/*
 * Shows one conversation as a scrolling list and lets the user send text or a photo from the
 * camera or gallery, and quote a message by swiping it. setupViews runs initView to build the
 * list, then takes one of two paths. If the arguments carry a FirebaseConversation, convoInit
 * starts the presenter's message fetch and a read-flag listener. If they carry only a user id,
 * just the toolbar is set, and the first send creates the conversation; the onSuccess callback
 * then sets chatConversation and runs convoInit. Fetched messages arrive in newChatSnapFetched,
 * which rebuilds chatList with date rows before the adapter redraws, and onDestroyView removes the
 * listeners.
 */
package com.valratec.sattakingresult.fragments.chat

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import asia.smallworld.UI.Base.BaseFragment
import com.bumptech.glide.Glide
import com.valratec.sattakingresult.Basic.base.GenericRecyclerViewAdapter
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.interfaces.MyFirebaseListener
import com.valratec.sattakingresult.managers.DataManager
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.models.FireStoreUser
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.FirebaseMessage
import com.valratec.sattakingresult.utility.ChatItemMarginDecoration
import com.valratec.sattakingresult.utility.CustomSwipeController
import com.valratec.sattakingresult.utility.RealPathUtil
import com.valratec.sattakingresult.utility.SwipeControllerActions
import com.valratec.sattakingresult.utility.Utility
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.ListenerRegistration
import com.gun0912.tedonactivityresult.TedOnActivityResult
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

/**
 * Acts as its own click listener, as the MoveToMsg target (move) and as the MyFirebaseListener
 * (onSuccess), so callbacks from the adapter and from FirebaseManager land back in this instance.
 */
class ChatFragment() : BaseFragment<ChatContract.Presenter>(), ChatContract.View, View.OnClickListener,MoveToMsg,MyFirebaseListener {

    companion object {

        /**
         * Argument key for the other user's id, used when no conversation object is passed in the
         * bundle.
         */
        val ARG_USERID = "userId"

        /**
         * Assigned this fragment in initView, so it holds the latest instance whose view was set
         * up; reading it before any initView throws because it is lateinit.
         */
        lateinit var moveTomsg: MoveToMsg
        /**
         * Assigned in setupViews and handed to startConvoBySendingFirstMediamsg, so the photo
         * path's onSuccess reaches the latest fragment instance.
         */
        lateinit var myfirebaseListener : MyFirebaseListener
        /**
         * The bundle becomes the arguments unchanged; setupViews expects either a
         * FirebaseConversation under "bundle" or a user id under ARG_USERID.
         */
        fun newInstance(bundle: Bundle?): ChatFragment {
            val cf = ChatFragment()
            cf.arguments = bundle
            return cf
        }
    }

    /**
     * Read fresh from the text box on each access and trimmed, so "  hi " gives "hi" and a box
     * holding only spaces gives "", which onClick treats as nothing to send. Needs the view to
     * exist.
     */
    private val newMsg: String
        get() {
            val enteredtext = requireView().findViewById<EditText>(R.id.chat_edt_msg).text
            return enteredtext.trim().toString()
        }

    override lateinit var presenter: ChatContract.Presenter
    /**
     * The same list object is passed to ChatAdapter, so newChatSnapFetched rebuilds it in place
     * and only has to notify the adapter. Besides real messages it holds synthetic date rows, so
     * its indexes are adapter positions, not message indexes.
     */
    val chatList: ArrayList<FirebaseMessage> = ArrayList()
    /**
     * Message being quoted, set by showQuotedMessage. hideReplyLayout resets only replyToMessage,
     * so this keeps the last quoted message and is read together with that flag by the send calls.
     */
    var repltTo: FirebaseMessage? = null
    /**
     * Id of the other participant: taken from ARG_USERID or derived from the conversation in
     * convoInit, and "" until one of these runs. It keys the toolbar lookup and the users document
     * listener.
     */
    var fetchId = ""
    private lateinit var currentFirebaseUserId: String
    /**
     * Snapshot listener on the conversation document set up by isRead; removed in onDestroyView.
     */
    var listenerRegistration: ListenerRegistration? = null
    /**
     * Listener on the other user's document; toolbarInit removes the old one before adding a new
     * one, and onDestroyView removes it.
     */
    var userListenerRegistration: ListenerRegistration? = null
    /**
     * Local copy of the conversation's isRead map, keyed by user id, refreshed on every
     * conversation snapshot.
     */
    var isReadMap: MutableMap<String, Boolean>? = null
    /**
     * Whether this is initialized decides each send: sendMessage into the existing conversation,
     * or a start-conversation call whose onSuccess assigns it.
     */
    internal lateinit var chatConversation: FirebaseConversation

    private lateinit var adapter: ChatAdapter
    private lateinit var pd: ProgressDialog
    private var chatScreenTitle: String = ""
    private lateinit var linearLayoutMnager: LinearLayoutManager
    /**
     * Running sum of vertical scroll while the list is not idle; the layout-change listener uses
     * it to limit how far it scrolls back when the list grows.
     */
    private val verticalScrollOffset = AtomicInteger(0)
    /**
     * Remembers which button asked for permissions: 0 for camera, 1 for gallery.
     * methodRequiresPermissions reads it once the permissions are granted.
     */
    private var permission_clicked:Int = 0


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Needed so the system calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)

        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter must exist before setupViews, because convoInit calls
        // presenter.fetchChatList.
        presenter = ChatPresenter(this, DataManager(requireActivity()))
        setupViews()
    }

    /**
     * initView must run first: it sets currentFirebaseUserId and creates the adapter, which the
     * conversation path relies on. The try block uses the NullPointerException from !! when
     * "bundle" is absent to switch to the user-id path.
     */
    override fun setupViews() {
        myfirebaseListener = this
        initView()
        try {
            //Coming from Chat list, passing bundle
            chatConversation = (arguments?.getSerializable("bundle") as FirebaseConversation?)!!

            convoInit()
        } catch (e: NullPointerException) {
            // User-id path: only the toolbar and the other user's listener are set up; no messages
            // are fetched until a first send creates a conversation.
            if(arguments!!.containsKey(ARG_USERID)) {
                //Coming from other fragments, passing fetchId
                fetchId = arguments?.getString(ARG_USERID,"")!!
                toolbarInit()
            }


        }

    }

    /**
     * Marks the current user online on each resume if the cached user record says offline. This
     * needs FirebaseManager to hold a record for the logged-in id, since both lookups use !!.
     */
    override fun onResume() {
        super.onResume()
        if(UserSessionManager.isLoggedIn()){
            val firebaseUser = FirebaseManager.getFirebaseUserWith(UserSessionManager.userDetails.id!!)
            if(!firebaseUser!!.isOnline!!){
                FirebaseManager.updateOnline(true)
            }
        }
    }
    /**
     * Id of the user who last updated the conversation, copied from "lastMessageUpdatedBy" in each
     * snapshot.
     */
    var lastMessagebyId : String = ""
    /**
     * Header image: the group icon for groups, else the other user's image when it is cached;
     * stays "" if neither is known.
     */
    var imageUrl:String = ""
    /**
     * The send paths read this with !!; the shown code only ever assigns true or false.
     */
    var replyToMessage : Boolean? = false
    /**
     * Wires the list, its scroll tracking, swipe-to-reply, the buttons and the text watcher. Every
     * lookup goes through requireView, so this must run after onViewCreated.
     */
    fun initView() {
        var firebaseuser = FirebaseManager.getCurrentUser()
        // A signed-in Firebase user is required; without one the !! throws here.
        currentFirebaseUserId = firebaseuser?.uid!!
        // Turning off change animations stops rows from cross-fading when they are redrawn in
        // place, for example during a full refresh.
        if (requireView().findViewById<RecyclerView>(R.id.chat_list).itemAnimator!! is SimpleItemAnimator){
            (requireView().findViewById<RecyclerView>(R.id.chat_list).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        // Spacing between rows comes from the dimen_5dp resource, converted to whole pixels.
        requireView().findViewById<RecyclerView>(R.id.chat_list).addItemDecoration(ChatItemMarginDecoration(resources.getDimension(R.dimen.dimen_5dp).toInt()))

        moveTomsg = this
        setupProgressDialog()
        requireView().findViewById<Button>(R.id.chat_btn_send).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.cameraButton).setOnClickListener(this)
        requireView().findViewById<ImageButton>(R.id.albumButton).setOnClickListener(this)
        // Keep the visible messages in place when the list's height changes
        requireView().findViewById<RecyclerView>(R.id.chat_list).addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            val diffY = oldBottom - bottom
            // diffY = oldBottom - bottom is positive when the list shrinks, e.g. 1800 to 1200
            // gives 600, and scrolling by 600 keeps the same rows visible. When it grows (diffY =
            // -600), it scrolls back by 600 only if at least that much scrolling was recorded;
            // otherwise it scrolls by the recorded offset. post runs this after layout finishes.
            if (abs(diffY) > 0) {
                requireView().findViewById<RecyclerView>(R.id.chat_list).post {
                    if (diffY > 0 || abs(verticalScrollOffset.get()) >= abs(diffY)) {
                        requireView().findViewById<RecyclerView>(R.id.chat_list).scrollBy(0, diffY)
                    } else {
                        requireView().findViewById<RecyclerView>(R.id.chat_list).scrollBy(0, verticalScrollOffset.get())
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.chat_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Mirrors the list's scroll state. Each compareAndSet applies a change only from the
            // expected previous state: IDLE to DRAGGING or SETTLING, DRAGGING to SETTLING, and
            // either of those back to IDLE.
            var state = AtomicInteger(RecyclerView.SCROLL_STATE_IDLE)

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                state.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        if (!state.compareAndSet(RecyclerView.SCROLL_STATE_SETTLING, newState)) {
                            state.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                        }
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        state.compareAndSet(RecyclerView.SCROLL_STATE_IDLE, newState)
                    }
                    RecyclerView.SCROLL_STATE_SETTLING -> {
                        state.compareAndSet(RecyclerView.SCROLL_STATE_DRAGGING, newState)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only movement while the tracked state is not IDLE is added to the offset.
                if (state.get() != RecyclerView.SCROLL_STATE_IDLE) {
                    verticalScrollOffset.getAndAdd(dy)
                }
            }
        })
        // A swipe on a row calls showReplyUI with that row's adapter position.
        val itemTouchHelper = ItemTouchHelper(CustomSwipeController(requireActivity(), object : SwipeControllerActions {
            override fun showReplyUI(position: Int) {
                // Header rows cannot be quoted. position indexes chatList, which
                // includes date rows.
                if(chatList[position].contentType!=FirebaseManager.MSG_CONTENT_TYPE_HEADER){
                    showQuotedMessage(chatList[position])
                }
            }

        }))
        itemTouchHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.chat_list))
        requireView().findViewById<ImageButton>(R.id.cancelButton).setOnClickListener(this)
        // Tells the list that content changes do not change its own size, so it can skip relayout
        // of itself on item updates.
        requireView().findViewById<RecyclerView>(R.id.chat_list).setHasFixedSize(true)


            // Default vertical layout, so position chatList.size - 1 is the bottom row that the
            // send and fetch paths scroll to.
            linearLayoutMnager = LinearLayoutManager(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.chat_list).setLayoutManager(linearLayoutMnager)
        val onitemclicklistener = object : GenericRecyclerViewAdapter.OnAdapterItemClickListener<FirebaseMessage> {
            override fun onAdapterItemClicked(item: FirebaseMessage) {

            }

        }
        // The adapter gets the shared chatList and the current user's id.
        adapter = ChatAdapter(requireActivity(), chatList, currentFirebaseUserId)
        requireView().findViewById<RecyclerView>(R.id.chat_list).adapter = adapter
        requireView().findViewById<EditText>(R.id.chat_edt_msg).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

                // Any character, even a space, hides the photo buttons, although send trims the
                // text and treats spaces as empty. Clearing the box after a send brings the
                // buttons back.
                if (charSequence!!.length > 0) {
                    requireView().findViewById<ImageButton>(R.id.albumButton).visibility = View.GONE
                    requireView().findViewById<ImageButton>(R.id.cameraButton).visibility = View.GONE

                } else {
                    requireView().findViewById<ImageButton>(R.id.albumButton).visibility = View.VISIBLE
                    requireView().findViewById<ImageButton>(R.id.cameraButton).visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(editable: Editable?) {

            }
        })

    }

    /**
     * Requires chatConversation to be set. It derives fetchId, sets the toolbar, starts the
     * message fetch and, for individual and group chats, the read-flag listener.
     */
    private fun convoInit() {
        var firebaseUser = FirebaseManager.getCurrentUser()
        // Picks the other participant. With userIDs = [A, B], user A gets B and user B gets A. For
        // a group, this is just one of the first two members (none while it holds only one).
        fetchId = if (firebaseUser?.uid == chatConversation.userIDs.getOrNull(1)) {
            chatConversation.userIDs[0]

        } else {
            chatConversation.userIDs.getOrElse(1) { "" }

        }
        if (chatConversation.chatType == FirebaseManager.CHAT_TYPE_GROUP) {
            // A group named "Friends" with three userIDs gets the title "Friends (3)".
            chatScreenTitle = chatConversation.groupname + " (" + chatConversation.userIDs.size + ")"
            imageUrl = chatConversation.groupicon


            Navigator.navigate().appToolBarService.UserProfileImageVisible(true,requireActivity(),imageUrl,chatScreenTitle,null)
        } else {
            // For non-group chats the toolbar shows the other user found through fetchId.
            toolbarInit()
        }
        // The fetch is stopped in onDestroyView through stopFetchChatList.
        presenter.fetchChatList(chatConversation.id)
        // The same "conversations" document is what isRead listens to and updates.
        var conversationReference = FirebaseManager.db.collection("conversations").document(chatConversation.id)
        // Read tracking runs only for individual and group chats.
        if (chatConversation.chatType == FirebaseManager.CHAT_TYPE_INDIVIDUAL || chatConversation.chatType == FirebaseManager.CHAT_TYPE_GROUP) {
            isRead(conversationReference)
        }

    }

    /**
     * Looks up the other user in FirebaseManager by fetchId. If the user or a field is missing,
     * imageUrl and chatScreenTitle keep their previous values.
     */
    private fun toolbarInit() {


        val user_firebase = FirebaseManager.getFirebaseUserWith(fetchId)
        val chatImageUrl = user_firebase?.imageURL
        if (chatImageUrl != null) {
            imageUrl = chatImageUrl
        }

        val chatScreenTitleNew = FirebaseManager.getFirebaseUserWith(fetchId)?.name
        if (chatScreenTitleNew != null) {
            Navigator.navigate().appToolBarService.setTitle(chatScreenTitleNew)

            chatScreenTitle = chatScreenTitleNew
        }
        Navigator.navigate().appToolBarService.UserProfileImageVisible(true,requireActivity(),imageUrl,chatScreenTitle,FirebaseManager.getFirebaseUserWith(fetchId))




        val docRef = FirebaseManager.db.collection("users").document(fetchId)


        // Dropping the old registration first means a second call, such as convoInit after
        // onSuccess, leaves only one listener on the users document.
        userListenerRegistration?.remove()
        // Each snapshot of the other user's document is only converted and logged; the !! on
        // isOnline throws if the stored document lacks that field.
        userListenerRegistration = docRef.addSnapshotListener { snapshot, e ->

            if (snapshot != null && snapshot.exists()) {

                val data = snapshot.getData()
                val fireStoreUser = snapshot.toObject(FireStoreUser::class.java)
                val isOnline = fireStoreUser!!.isOnline!!
                Log.d("online : ", "" + isOnline)
                val last_seen = fireStoreUser.lastSeen
                Log.d("last seen : ", "" + last_seen)
            }


        }
    }

    override
    /**
     * Inflates option_menu; onOptionsItemSelected handles none of its items.
     */
    fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.option_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Returns false for every item, so the selection is left to other handlers.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            else -> return false
        }

    }

    /**
     * Needs cameraImageUri to be set by reading imageFile, because the result handler uploads that
     * Uri rather than anything in the result intent.
     */
    private fun startCameraIntent() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Reading imageFile creates the temp file and sets cameraImageUri as a side effect. It
        // happens before the camera check, so a file is made even when no camera app exists. When
        // no file can be made, the getter has already said so, and the camera is not started.
        val photoFile = imageFile ?: return

        if (takePictureIntent.resolveActivity(requireActivity().packageManager) == null) {
            errorMessage("This Application do not have Camera Application")
            return
        }

        // The authority must match a FileProvider declared for the app with this name; the camera
        // gets this content Uri instead of a file path.
        val photoURI = FileProvider.getUriForFile(requireContext(), requireContext().applicationContext.packageName + ".imagepicker.provider", photoFile)


        // Let every camera app that can handle the intent write to the file
        val curActivities = requireContext().packageManager.queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolvedIntentInfo in curActivities) {
            val pkgName = resolvedIntentInfo.activityInfo.packageName

            requireContext().grantUriPermission(pkgName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)

        }




        // With EXTRA_OUTPUT the camera writes the full image to photoURI, so the result callback
        // ignores data and uses the file Uri saved earlier.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        TedOnActivityResult.with(requireActivity())
                .setIntent(takePictureIntent)
                .setListener { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        onActivityResultCamera(cameraImageUri!!)
                    }
                }
                .startActivityForResult()
    }

    private var cameraImageUri: Uri? = null

    /**
     * Each read creates a new file in the public Pictures folder, creating the folder if needed.
     * Its name is "JPEG_" plus the time as yyyyMMddHHmmss, "_", digits added by createTempFile and
     * ".jpg", so names never repeat. On IOException it shows a toast and returns null.
     */
    private val imageFile: File?
        get() {
            var imageFile: File? = null
            try {
                val imageFileName = "JPEG_" + SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()) + "_"

                val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)

                if (!dir.exists()) {
                    dir.mkdirs()
                }

                imageFile = File.createTempFile(imageFileName, ".jpg", dir)
                cameraImageUri = Uri.fromFile(imageFile)

            } catch (e: IOException) {
                e.printStackTrace()
                errorMessage("Could not create imageFile for camera")
            }

            return imageFile
        }

    /**
     * A null message falls back to the generic "Something wrong." text.
     */
    private fun errorMessage(s: String?) {
        Toast.makeText(activity, s ?: "Something wrong.", Toast.LENGTH_SHORT).show()
    }

    private fun errorMessage() {
        errorMessage(null)
    }

    /**
     * Opens a picker for images from external media. If no app can handle it, a toast is shown and
     * nothing starts.
     */
    private fun startGalleryIntent() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        galleryIntent.type = "image/*"
        if (galleryIntent.resolveActivity(requireActivity().packageManager) == null) {
            errorMessage("This Application do not have Gallery Application")
            return
        }
        TedOnActivityResult.with(requireActivity())
                .setIntent(galleryIntent)
                .setListener { resultCode, data ->
                    if (resultCode == Activity.RESULT_OK) {
                        onActivityResultGallery(data)
                    }
                }
                .startActivityForResult()
    }
    /**
     * Scans the new file first so it appears in the media library, then uploads it.
     * onScanCompleted is not called on the main thread, hence runOnUiThread before touching the
     * dialog and views.
     */
    private fun onActivityResultCamera(cameraImageUri: Uri) {
        MediaScannerConnection.scanFile(context,
                arrayOf(cameraImageUri.path),
                arrayOf("image/jpeg"),
                object : MediaScannerConnection.MediaScannerConnectionClient {
                    override fun onMediaScannerConnected() {

                    }

                    override fun onScanCompleted(path: String, uri: Uri) {
                        requireActivity().runOnUiThread {
                            toggleLoading(true)
                            // On success the returned string is the message body for an image
                            // message; with an existing conversation the current reply state goes
                            // with it.
                            Utility.uploadPhotoToS3(pd, requireActivity().findViewById(android.R.id.content), requireActivity(), cameraImageUri, object : Utility.onPhotoSuccessListener {
                                override fun photoUploaded(photo: String) {
                                    Log.d("chat_image",photo)
                                    if (this@ChatFragment::chatConversation.isInitialized) {
                                        FirebaseManager.sendMessage(chatConversation.id, photo, fetchId, null, FirebaseManager.MSG_CONTENT_TYPE_IMAGE,replyToMessage!!,repltTo)
                                        hideReplyLayout()
                                        toggleLoading(false)
                                    } else {
                                        // Without a conversation, the photo starts one; the
                                        // listener's onSuccess then assigns chatConversation and
                                        // runs convoInit. This callback stops loading through
                                        // Navigator, clears the text box and scrolls to the end.
                                        FirebaseManager.startConvoBySendingFirstMediamsg(fetchId, {
                                            Navigator.navigate().stopLoading()
                                            requireView().findViewById<EditText>(R.id.chat_edt_msg).setText("")
                                            requireView().findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(chatList.size - 1)

                                        }, photo,myfirebaseListener)
                                    }
                                }

                            })


                        }
                    }
                })
    }

    /**
     * A result with no Uri shows the generic error. Otherwise the Uri is turned into a file path;
     * if building a file Uri from it throws, the path is parsed as a Uri string instead.
     */
    private fun onActivityResultGallery(data: Intent) {
        val imageUri: Uri? = data.data
        if (imageUri == null) {
            errorMessage()
            return
        }

        val realPath: String = RealPathUtil.getRealPath(activity, imageUri)
        val uploadUri: Uri = try {
            Uri.fromFile(File(realPath))
        } catch (e: Exception) {
            Uri.parse(realPath)
        }
        toggleLoading(true)
        // Same upload-then-send flow as the camera path, including the start-conversation branch
        // when no conversation exists yet.
        Utility.uploadPhotoToS3(pd, requireActivity().findViewById(android.R.id.content), requireActivity(), uploadUri, object : Utility.onPhotoSuccessListener {
            override fun photoUploaded(photo: String) {
                Log.d("chat_image",photo)
                if (this@ChatFragment::chatConversation.isInitialized) {
                    FirebaseManager.sendMessage(chatConversation.id, photo, fetchId, null, FirebaseManager.MSG_CONTENT_TYPE_IMAGE,replyToMessage!!,repltTo)
                    hideReplyLayout()
                    toggleLoading(false)

                } else {
                    FirebaseManager.startConvoBySendingFirstMediamsg(fetchId, {
                        Navigator.navigate().stopLoading()
                        requireView().findViewById<EditText>(R.id.chat_edt_msg).setText("")
                        requireView().findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(chatList.size - 1)

                    }, photo,myfirebaseListener)
                }


            }

        })
    }

    /**
     * Asks for both storage permissions and the camera together, whichever button was pressed. The
     * block runs only once all are granted, and permission_clicked decides which picker opens.
     */
    private fun methodRequiresPermissions(): Any? {
        return runWithPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA, options = quickPermissionsOption) {
            if(permission_clicked==0){
                startCameraIntent()
            }else{
                startGalleryIntent()
            }

        }
    }

    /**
     * Shown after a denial that can still be retried: "Go Ahead" asks again and "cancel" ends the
     * request. It cannot be dismissed without a choice.
     */
    private fun rationaleCallback(req: QuickPermissionsRequest) {
        val alertBuilder = AlertDialog.Builder(activity)
        alertBuilder.setTitle("Permissions Denied")
        alertBuilder.setMessage(" Please allow us to proceed asking for permissions again, or cancel to end the permission proccess.")
        alertBuilder.setPositiveButton("Go Ahead") { dialog, whichButton -> req.proceed() }
        alertBuilder.setNegativeButton("cancel") { dialog, whichButton -> req.cancel() }
        alertBuilder.setCancelable(false)


        val dialog = alertBuilder.show()
    }

    /**
     * Shown when the permissions can no longer be requested in-app: the positive button opens the
     * app's settings screen.
     */
    private fun permissionsPermanentlyDenied(req: QuickPermissionsRequest) {
        val alertBuilder = AlertDialog.Builder(activity)
        alertBuilder.setTitle("Permissions Denied")
        alertBuilder.setMessage("Please open app settings to open app settings for allowing permissions, or cancel to end the permission proccess.")
        alertBuilder.setPositiveButton("App Settings") { dialog, whichButton -> req.openAppSettings() }
        alertBuilder.setNegativeButton("Cancel") { dialog, whichButton -> req.cancel() }
        alertBuilder.setCancelable(false)


        val dialog = alertBuilder.show()
    }

    /**
     * Routes the rationale and permanent-denial cases to the two dialog methods above.
     */
    private val quickPermissionsOption = QuickPermissionsOptions(
            rationaleMessage = "Custom rational message",

            permanentlyDeniedMessage = "Custom permanently denied message",
            rationaleMethod = { req -> rationaleCallback(req) }, //Handle rational in a method
            permanentDeniedMethod = { req -> permissionsPermanentlyDenied(req) } //Handle permanently denied in a method

    )

    /**
     * A spinner-only dialog with a transparent background and no dimming. It cannot be cancelled,
     * so back cannot hide it during an upload.
     */
    private fun setupProgressDialog() {
        pd = ProgressDialog(requireActivity(), progressDailogStyle)
        pd.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        pd.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        pd.isIndeterminate = true
        pd.setCancelable(false)
    }

    private val progressDailogStyle: Int
        get() = R.style.AppAlertTheme

    /**
     * Dismisses only when showing, so calling it with false twice is harmless.
     */
    override fun toggleLoading(enable: Boolean) {
        if (enable) {
            pd.show()
        } else {
            if (pd.isShowing) {
                pd.dismiss()
            }
        }
    }

    /**
     * Removing both listeners and stopping the fetch keeps later snapshots from reaching
     * requireView after the view is gone, which would throw.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        listenerRegistration?.remove()
        userListenerRegistration?.remove()
        presenter.stopFetchChatList()
    }

    /**
     * On each snapshot, if the last update came from someone else and this user's flag is false,
     * the flag is set locally and in Firestore. With isRead = {A:false, B:true}, last update by B
     * and user A viewing, isRead.A becomes true. The next snapshot then has A true, so no further
     * write. Missing "isRead", "lastMessageUpdatedBy" or the user's entry throws at !!.
     */
    private fun isRead(conversationReference: DocumentReference) {
        listenerRegistration = conversationReference.addSnapshotListener { snapshot, e ->
            if (snapshot != null && snapshot.exists()) {
                isReadMap = (snapshot.get("isRead") as? Map<String, Boolean>)!!.toMutableMap()
                lastMessagebyId = (snapshot.get("lastMessageUpdatedBy") as? String)!!
                if (lastMessagebyId != FirebaseManager.getCurrentUser()!!.uid && !isReadMap!![FirebaseManager.getCurrentUser()!!.uid]!!) {

                    isReadMap!![FirebaseManager.getCurrentUser()!!.uid] = true
                    // Writes only this user's entry, so other members' flags stay as they are.
                    conversationReference.update("isRead.${FirebaseManager.getCurrentUser()!!.uid}", true)

                }
            }
        }
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.chat_btn_send ->
                if (newMsg.length > 0) {
                    if (this::chatConversation.isInitialized) {
                        // newMsg is read again here from the box, then the reply bar is hidden,
                        // the box cleared and the list scrolled to its last row.
                        FirebaseManager.sendMessage(chatConversation.id, newMsg, fetchId, null, FirebaseManager.MSG_CONTENT_TYPE_NORMAL,replyToMessage!!,repltTo)
                        hideReplyLayout()
                        requireView().findViewById<EditText>(R.id.chat_edt_msg).setText("")
                        requireView().findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(chatList.size - 1)

                    } else {
                        // Passes this as the listener, so onSuccess assigns chatConversation and
                        // later sends take the sendMessage path.
                        FirebaseManager.startConvoBySendingFirstmsg(this.fetchId, {
                            Navigator.navigate().stopLoading()
                            requireView().findViewById<EditText>(R.id.chat_edt_msg).setText("")
                            requireView().findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(chatList.size - 1)

                        }, newMsg,this)
                    }

                } else {
                    // An empty send shakes the text box instead of sending.
                    val animShake = AnimationUtils.loadAnimation(activity,
                            R.anim.shake)
                    requireView().findViewById<EditText>(R.id.chat_edt_msg).startAnimation(animShake)
                }
            R.id.cameraButton -> {
                // Checks only read storage and camera; if either is missing, all three permissions
                // are requested and the camera opens once they are granted.
                if (ContextCompat.checkSelfPermission(requireActivity(),
                                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(requireActivity(),
                                android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permission_clicked=0
                    methodRequiresPermissions()
                }else{
                    startCameraIntent()
                }
            }
            R.id.albumButton -> {
                // Only read storage is checked here, but methodRequiresPermissions still asks for
                // all three before opening the gallery.
                if (ContextCompat.checkSelfPermission(requireActivity(),
                                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    permission_clicked=1
                    methodRequiresPermissions()
                }else{
                    startGalleryIntent()
                }
            }
            // Cancelling a quote hides the reply bar and resets the reply flag.
            R.id.cancelButton->{
                hideReplyLayout()
            }
        }
    }
    /**
     * Sets the reply state, focuses the text box and opens the keyboard, then fills the reply bar.
     * The sender's image and name come from FirebaseManager's cache; an uncached ownerId throws at
     * !!. For image messages, message.message is loaded as the thumbnail and the text reads
     * "Photo".
     */
    private fun showQuotedMessage(message: FirebaseMessage) {
        replyToMessage = true
        repltTo = message
        requireView().findViewById<EditText>(R.id.chat_edt_msg).requestFocus()
        (requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(requireView().findViewById<EditText>(R.id.chat_edt_msg), InputMethodManager.SHOW_IMPLICIT)
        requireView().findViewById<RelativeLayout>(R.id.reply_layout).visibility = View.VISIBLE
        Glide.with(requireActivity()).load(FirebaseManager.getFirebaseUserWith(message.ownerId!!)!!.imageURL).into(requireView().findViewById<CircleImageView>(R.id.feedImgUser))
        requireView().findViewById<TextView>(R.id.feedTxtUserName).text  =FirebaseManager.getFirebaseUserWith(message.ownerId!!)!!.name

        if(message.contentType==FirebaseManager.MSG_CONTENT_TYPE_IMAGE) {
            requireView().findViewById<TextView>(R.id.txtQuotedMsg).text = "Photo"
            requireView().findViewById<ImageView>(R.id.replyPhoto).visibility = View.VISIBLE
            Glide.with(requireActivity()).load(message.message).into(requireView().findViewById<ImageView>(R.id.replyPhoto))
        }else{
            requireView().findViewById<ImageView>(R.id.replyPhoto).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtQuotedMsg).text  =message.message
        }
    }

    /**
     * Resets the flag the send paths read, so the next message is not sent as a reply.
     */
    internal fun hideReplyLayout() {
        replyToMessage = false
        requireView().findViewById<RelativeLayout>(R.id.reply_layout).visibility = View.GONE

    }
    /**
     * Linear search by id over chatList, so the index counts date rows and matches the adapter
     * position. toScrollPosition stays -1 when no row has that id.
     */
    override fun move(message: FirebaseMessage) {
        var toScrollPosition : Int = -1;
        for(i in chatList.indices){
            if(chatList[i].id .equals(message.id)){
                toScrollPosition = i
                break
            }
        }

        requireView().findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(toScrollPosition)
        adapter.blinkItem(toScrollPosition)
    }

    /**
     * Rebuilds chatList from scratch on every fetch, inserting date rows and marking runs of
     * messages. Example: m0 and m1 from A on day 1, m2 from A on day 2 gives a day 1 row, m0, a
     * copy of m1, a day 2 row, then m2.
     */
    override fun newChatSnapFetched(chatSnap: ArrayList<FirebaseMessage>) {
        chatList.clear()
        for(i in chatSnap.indices){

                // Insert a date row before the first message of each day
                if(i==0){
                    val rowData = FirebaseMessage()
                    rowData.timestamp  = chatSnap.get(i).timestamp
                    chatList.add(rowData)
                }else{
                    if(Utility.getDate(chatSnap.get(i-1).timestamp) != Utility.getDate(chatSnap.get(i).timestamp)){
                        val rowData = FirebaseMessage()
                        rowData.timestamp  = chatSnap.get(i).timestamp
                        chatList.add(rowData)
                    }
                }
            if (i>0){
                // Same content type, sender and day as the previous message: a copy is added, so
                // roundType is set without changing the fetched object.
                if(chatSnap.get(i-1).contentType==chatSnap.get(i).contentType && chatSnap.get(i-1).ownerId==chatSnap.get(i).ownerId && Utility.getDateString(Utility.getDate(chatSnap.get(i-1).timestamp))==Utility.getDateString(Utility.getDate(chatSnap.get(i).timestamp))){
                    val rowData = FirebaseMessage()
                    rowData.contentType = chatSnap.get(i).contentType
                    rowData.id = chatSnap.get(i).id
                    rowData.jobId = chatSnap.get(i).jobId
                    rowData.ownerId = chatSnap.get(i).ownerId
                    rowData.timestamp = chatSnap.get(i).timestamp
                    rowData.replyMsg = chatSnap.get(i).replyMsg
                    rowData.replyTo = chatSnap.get(i).replyTo
                    rowData.message = chatSnap.get(i).message
                    // Consecutive messages from the same sender alternate their round type
                    if(chatList.get(chatList.size-1).roundType==null || chatList.get(chatList.size-1).roundType!=0){
                        rowData.roundType = 0
                    }else{
                        rowData.roundType = 1
                    }
                    chatList.add(rowData)

                }else{
                    chatList.add(chatSnap.get(i))
                }
            }else{
                chatList.add(chatSnap.get(i))
            }

        }
        // A full refresh, then a jump to the newest row.
        adapter.notifyDataSetChanged()
        if(requireView().findViewById<RecyclerView>(R.id.chat_list)!=null){
            requireView().findViewById<RecyclerView>(R.id.chat_list).scrollToPosition(chatList.size - 1)
        }

    }

    /**
     * Called once a first message has created the conversation. Assigning chatConversation
     * switches later sends to sendMessage, and convoInit starts fetching messages and tracking
     * reads.
     */
    override fun onSuccess(firebaseConvo: FirebaseConversation) {
        chatConversation = firebaseConvo
        convoInit()
    }

}
