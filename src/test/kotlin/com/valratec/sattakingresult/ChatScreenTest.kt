/*
 * Robolectric tests that drive the chat section against the in-memory FirestoreServer reached
 * through FirebaseManager.db. Each test writes accounts, conversations and messages, then opens
 * CHAT with either a conversation or a user id in its Bundle. It taps views and checks both the
 * rendered RecyclerView rows and the documents read back from the store. Every write and tap is
 * followed by idle() so that pending tasks finish before assertions read results. AnsweringScanner
 * replaces the media scanner so that camera photos finish scanning inside the same call.
 */
package com.valratec.sattakingresult

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import asia.smallworld.Base.View.Section.SectionIdentifier.CHAT
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.google.firebase.firestore.FirestoreServer
import com.valratec.sattakingresult.fragments.chat.ChatFragment
import com.valratec.sattakingresult.fragments.profile.ProfileFragment
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.FirebaseMessage
import com.valratec.sattakingresult.utility.Utility
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.util.Calendar

/** The chat screen, ChatFragment in EmptyBasicActivity, opened as the app opens it. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    /**
     * Account ids from account(): `me` is the user logged in by setUp, and `bob` is the other
     * party in most conversations.
     */
    private lateinit var me: String
    private lateinit var bob: String

    @Before
    fun setUp() {
        bob = account("Bob")
        me = account("Ann")
        logIn("Ann", me)
    }

    @After
    fun tearDown() = resetStandIns()

    @Test
    fun opensAConversationWithDateRowsRunsAndRowTypes() {
        // A fixed past day with months counted from zero, so 0 is January. Its date row must read
        // "01 Jan 2024".
        val day1 = Calendar.getInstance().apply { set(2024, 0, 1, 10, 0) }.timeInMillis
        // Today as Utility.getDate gives it. Messages at day2 + n fall under a row labelled
        // "Today".
        val day2 = Utility.getDate(System.currentTimeMillis()).time
        // ids run against time
        msg("k", bob, day1, "Made", 1)
        // Ids descend while timestamps rise, so the expected order below can only come from
        // sorting by time. Type 1 renders as Header and type 2 as Media, and a set replyTo renders
        // as Reply.
        val b1 = msg("j", bob, day1 + 1, "b1")
        msg("i", bob, day1 + 2, "b2")
        msg("h", bob, day2 + 1, "b3")
        val a1 = msg("g", me, day2 + 2, "a1")
        msg("f", me, day2 + 3, "a2")
        msg("e", bob, day2 + 4, "p.png", 2)
        msg("d", me, day2 + 5, "q.png", 2)
        msg("c", me, day2 + 6, "re", replyTo = b1)
        msg("b", bob, day2 + 7, "re2", replyTo = a1)
        val a = open(convo("c1", me, bob))
        val r = a.list()
        // A Date row precedes each day's first message. The view holder class names give the row
        // kinds.
        assertEquals(listOf("Date", "Header", "OtherTextMsg", "OtherTextMsg", "Date", "OtherTextMsg", "MyTextMsg",
            "MyTextMsg", "OtherMedia", "MyMedia", "MyReply", "OtherReply"),
            (0 until r.adapter!!.itemCount).map { r.findViewHolderForAdapterPosition(it)!!.javaClass.simpleName.removeSuffix("ViewHolder") })
        // Date rows also sit in chatList itself, with an empty message.
        assertEquals(listOf("", "Made", "b1", "b2", "", "b3", "a1", "a2", "p.png", "q.png", "re", "re2"), a.chat.chatList.map { it.message })
        assertEquals("01 Jan 2024", r.text(0, R.id.chat_dateTV))
        assertEquals("Today", r.text(4, R.id.chat_dateTV))
        // runs of one sender alternate, and a new day starts a new run
        assertEquals(listOf(0, 1, 0, 0, 1), listOf(2, 3, 5, 6, 7).map { a.chat.chatList[it].roundType })
        // The second bubble of a run takes the "_second" background, read back as the drawable's
        // resource id.
        assertEquals(R.drawable.bg_chat_other_second, r.bubble(3, R.id.chat_self_txt_msg))
        assertEquals(R.drawable.bg_chat_my_second, r.bubble(7, R.id.chat_other_txt_msg))
        assertEquals("Bob", a.title())
        // Opening the conversation sets the current user's isRead entry to true in the stored
        // document.
        assertEquals(true, doc("c1").isRead[me])
        assertEquals("", open(convo("c2", me, "gone")).title()) // no such user
    }

    @Test
    fun sendsATypedMessageAndShakesOnAnEmptyField() {
        val a = open(convo("c1", me, bob))
        val edit = a.findViewById<EditText>(R.id.chat_edt_msg)
        // An empty field sends nothing. The input gets an animation instead.
        a.tap(R.id.chat_btn_send)
        assertNotNull(edit.animation)
        idle()
        assertTrue(stored("c1").isEmpty())
        edit.setText("Hello")
        // While the field holds text, the camera and album buttons are hidden.
        assertEquals(listOf(View.GONE, View.GONE), a.photoButtons())
        // Counts open watches, so the send is shown to register no extra listener.
        val listening = FirestoreServer.watches.size
        a.send("Hello")
        assertEquals(listening, FirestoreServer.watches.size)
        val d = doc("c1")
        // Sending also rewrites the conversation: the text, the sender, read only for the sender,
        // and the same timestamp as the stored message.
        assertEquals(listOf("Hello", me, mapOf(me to true, bob to false), stored("c1").single().timestamp),
            listOf(d.lastMessage, d.lastMessageUpdatedBy, d.isRead, d.timestamp))
        assertEquals("", edit.text.toString())
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), a.photoButtons())
        // Row 0 is today's date row, so the message sits at row 1.
        assertEquals("Hello", a.list().text(1, R.id.chat_other_txt_msg))
        // the company chat, while no company account is stored
        FirebaseManager.sendMessage("c1", "Help", null, FirebaseManager.MSG_CONTENT_TYPE_NORMAL)
        idle()
        // The count stays at one, so no message was added.
        assertEquals(1, stored("c1").size)
    }

    @Test
    fun theFirstMessageToAUserCreatesTheConversation() {
        // A user document whose lastSeen is null must still open a chat.
        FirebaseManager.db.collection("users").document(bob).update("lastSeen", null) // as sign-up leaves it
        idle()
        val listening = FirestoreServer.watches.size
        // Opened with ARG_USERID rather than a conversation: no conversation exists until the
        // first send.
        val screen = sectionController(CHAT, Bundle().apply { putString(ChatFragment.ARG_USERID, bob) })
        val a = screen.get()
        assertEquals("Bob", a.title())
        a.send("Hi")
        a.send("Again")
        // single() fails if the two sends made two conversations, so the second send must reuse
        // the first.
        val c = convos().whereArrayContainsAny("userIDs", listOf(me)).get()
            .also { idle() }.result.toObjects(FirebaseConversation::class.java).single()
        // Members run in the order sender then recipient, and chatType 1 is a one-to-one chat.
        assertEquals(listOf(listOf(me, bob), 1, "Again"), listOf(c.userIDs, c.chatType, c.lastMessage))
        assertEquals(listOf("Hi", "Again"), stored(c.id).map { it.message })
        // Rows are date, "Hi" and "Again".
        assertEquals("Again", a.list().text(2, R.id.chat_other_txt_msg))
        // once the screen is closed, a new message reaches it no more
        screen.closeListening(listening)
        // The late message is written only after the listeners are closed.
        msg("late", bob, System.currentTimeMillis(), "Late", c = c.id)
    }

    @Test
    @Config(shadows = [AnsweringScanner::class])
    fun sendsPhotosFromTheAlbumAndTheCamera() {
        // A temporary directory serves as external storage. The camera's output file is then
        // created under it.
        val sdcard = RuntimeEnvironment.getTempDirectory().createIfNotExists("sdcard")
        ShadowEnvironment.setExternalStorageDirectory(sdcard) // Pictures inside the storage, as on a phone
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard)
        val a = open(convo("c1", me, bob))
        // Gives the pick and capture intents something to resolve to, so the screen can start
        // them.
        with(shadowOf(a.packageManager)) {
            addResolveInfoForIntent(Intent(Intent.ACTION_PICK).setType("image/*"), app("gallery"))
            addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("camera"))
        }
        a.tap(R.id.albumButton)
        idle()
        // The album button asks for storage and camera together.
        val ask = shadowOf(a).lastRequestedPermission
        assertTrue(ask.requestedPermissions.toList().containsAll(listOf(READ_EXTERNAL_STORAGE, CAMERA)))
        shadowOf(a.application).grantPermissions(*ask.requestedPermissions)
        // IntArray defaults to zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission is reported as granted.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(ask.requestedPermissions.size))
        idle()
        val picture = File.createTempFile("pic", ".jpg").apply { writeText("jpeg") }
        // A picked file's Uri is uploaded as a photo message.
        pick(a, Intent().setData(Uri.fromFile(picture)))
        a.tap(R.id.albumButton)
        // A result with no data only shows a toast.
        pick(a, Intent())
        assertEquals("Something wrong.", ShadowToast.getTextOfLatestToast())
        a.tap(R.id.cameraButton)
        // pick() returns the camera intent. Its EXTRA_OUTPUT is the FileProvider Uri the photo is
        // written to.
        val out = pick(a, Intent()).getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.valratec.sattakingresult.imagepicker.provider", out.authority)
        assertTrue(out.path!!.contains("/Pictures/JPEG_"))
        val photos = stored("c1")
        assertEquals(listOf(2, 2), photos.map { it.contentType })
        // The stored message holds a URL whose content is the uploaded file's bytes.
        assertEquals("jpeg", URL(photos[0].message).readText())
        assertTrue(photos[1].message.endsWith(out.lastPathSegment!!))
        // Row 0 is the date row and row 1 is the first photo.
        assertTrue(a.list().row(2).findViewById<View>(R.id.chat_other_img).isShown)
        // without the camera permission it is asked for, and no camera starts
        shadowOf(a).clearNextStartedActivities()
        shadowOf(a.application).denyPermissions(CAMERA)
        a.tap(R.id.cameraButton)
        idle()
        // A new request object shows the camera permission was asked for again.
        assertNotSame(ask, shadowOf(a).lastRequestedPermission)
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun quotesASwipedMessageAndSendsTheReply() {
        msg("q", bob, 100, "Question")
        msg("p", bob, 101, "p.png", 2)
        // Thirty more messages overflow the window-sized list, so the oldest rows drop out of
        // layout.
        repeat(30) { msg("f$it", me, 200L + it, "f$it") }
        val a = open(convo("c1", me, bob))
        val r = a.findViewById<RecyclerView>(R.id.chat_list) // window-sized: only the newest rows fit
        // Reads the swipe callback from the ItemTouchHelper attached to the list. single() fails
        // unless exactly one helper is attached.
        val swipe = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }
            .get((0 until r.itemDecorationCount).map { r.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()) as ItemTouchHelper.Callback
        fun swipeRow(i: Int) {
            r.scrollToPosition(i)
            idle()
            // Calls onSwiped directly, as a finished right swipe would.
            swipe.onSwiped(r.findViewHolderForAdapterPosition(i)!!, ItemTouchHelper.RIGHT)
        }
        // Row 2 is the photo, after the date row and "Question". A photo is quoted as "Photo" with
        // its thumbnail shown.
        swipeRow(2)
        assertTrue(a.shown(R.id.reply_layout))
        assertEquals(listOf("Bob", "Photo"), listOf(R.id.feedTxtUserName, R.id.txtQuotedMsg).map { a.text(it) })
        assertTrue(a.shown(R.id.replyPhoto))
        a.tap(R.id.cancelButton)
        assertFalse(a.shown(R.id.reply_layout))
        a.send("Plain")
        // After cancel, the next message is sent as plain, not as a reply.
        assertFalse(stored("c1").last().replyMsg)
        swipeRow(1)
        assertEquals("Question", a.text(R.id.txtQuotedMsg))
        assertFalse(a.shown(R.id.replyPhoto))
        a.send("Answer")
        // The reply stores the quoted message, so replyTo carries its id "q".
        with(stored("c1").last()) { assertTrue(replyMsg); assertEquals("q", replyTo!!.id) }
        val last = r.adapter!!.itemCount - 1
        // The quoted message has scrolled out of the window, so it has no view holder.
        assertNull(r.findViewHolderForAdapterPosition(1))
        assertEquals("Question", r.text(last, R.id.replyOtherMsg))
        // Tapping the quote scrolls the list back, so row 1 gets a view holder again.
        r.row(last).tap(R.id.replyOtherMsg)
        idle()
        assertNotNull(r.findViewHolderForAdapterPosition(1))
    }

    @Test
    fun opensMembersChatsFromAGroupAndTheProfileFromTheToolbar() {
        val carl = account("Carl")
        logIn("Ann", me)
        // Group messages go to conversation "g" rather than the default "c1".
        val hey = msg("m0", me, 99, "hey", c = "g")
        msg("m1", carl, 100, "c.png", 2, c = "g")
        msg("m2", bob, 101, "re", replyTo = hey, c = "g")
        val group = convo("g", me, bob, carl, type = 2, name = "Team")
        convo("c1", me, bob)
        msg("h", bob, 50, "Hi Ann")
        var a = open(group)
        // A group title is its name plus its member count.
        assertEquals("Team (3)", a.title())
        // Row 2 is Carl's photo, after the date row and "hey". Tapping the sender's name opens a
        // chat with him.
        a.list().row(2).tap(R.id.user_item_txt_name)
        idle()
        assertEquals("Carl", a.title()) // no conversation with Carl yet: a new chat
        a = open(group)
        // Row 3 is Bob's reply. Tapping his photo opens the existing one-to-one conversation, and
        // chatList shows a date row and then "Hi Ann".
        a.list().row(3).tap(R.id.userPhoto)
        idle()
        assertEquals(listOf("", "Hi Ann"), a.chat.chatList.map { it.message })
        // Clicking the toolbar's custom view starts a new EmptyBasicActivity that shows
        // ProfileFragment.
        a.supportActionBar!!.customView.performClick()
        assertTrue(startedFrom(a, EmptyBasicActivity::class.java).shownFragment() is ProfileFragment)
        // a group that holds only the user, as the default group after the first sign-up
        val solo = FirebaseConversation("s", mapOf(me to true), "", me, userIDs = arrayListOf(me), groupname = "Solo", chatType = 2)
        // A group with one member still shows its count.
        assertEquals("Solo (1)", open(conversation(solo)).title())
    }

    private fun convos() = FirebaseManager.db.collection("conversations")

    private fun messages(c: String) = convos().document(c).collection("messages")

    /**
     * Writes the message at conversations/<c>/messages/<id>, idles, and returns it for use as a
     * replyTo. The second argument is an empty string, and the flag is true whenever replyTo is
     * given.
     */
    private fun msg(id: String, owner: String, t: Long, text: String, type: Int = 0, replyTo: FirebaseMessage? = null, c: String = "c1") =
        FirebaseMessage(type, id, "", text, owner, t, replyTo != null, replyTo).also { messages(c).document(id).set(it); idle() }

    /** Unread for the first user, last written by the second. */
    private fun convo(id: String, vararg ids: String, type: Int = 1, name: String = "") = conversation(FirebaseConversation(
        id, ids.associateWith { it != ids[0] }, "last", ids[1], "", 5L, arrayListOf(*ids), groupname = name, chatType = type))

    /**
     * The conversation goes to the fragment as a Serializable under the "bundle" key.
     */
    private fun open(c: FirebaseConversation) = openSection(CHAT, Bundle().apply { putSerializable("bundle", c) })

    /**
     * Messages are read back in timestamp order, and idle() lets the query task complete before
     * result is read.
     */
    private fun stored(c: String) = messages(c).orderBy("timestamp").get().also { idle() }.result.toObjects(FirebaseMessage::class.java)

    private fun doc(c: String) = convos().document(c).get().also { idle() }.result.toObject(FirebaseConversation::class.java)!!

    private val EmptyBasicActivity.chat get() = shownFragment() as ChatFragment

    /**
     * The toolbar title is the second child of the custom action bar view.
     */
    private fun EmptyBasicActivity.title() = ((supportActionBar!!.customView as ViewGroup).getChildAt(1) as TextView).text.toString()

    private fun EmptyBasicActivity.photoButtons() = listOf(R.id.cameraButton, R.id.albumButton).map { findViewById<View>(it).visibility }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun View.tap(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.tap(id: Int) = window.decorView.tap(id)

    private fun Activity.shown(id: Int) = findViewById<View>(id).isShown

    private fun EmptyBasicActivity.send(text: String) {
        findViewById<EditText>(R.id.chat_edt_msg).setText(text)
        tap(R.id.chat_btn_send)
        idle()
    }

    /** The message list, laid out tall enough for every row. */
    private fun EmptyBasicActivity.list() = findViewById<RecyclerView>(R.id.chat_list).apply {
        idle()
        // OR-ing EXACTLY with a size equals MeasureSpec.makeMeasureSpec(size, EXACTLY), because
        // the mode sits in the top two bits and the sizes stay below 2^30.
        measure(EXACTLY or 1080, EXACTLY or 20000)
        layout(0, 0, 1080, 20000)
    }

    /**
     * Throws if row i is not laid out, so tests scroll or lay out before reading.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView

    private fun RecyclerView.text(i: Int, id: Int) = row(i).findViewById<TextView>(id).text.toString()

    /**
     * The Robolectric shadow of the background drawable reports the resource id it was built from.
     */
    private fun RecyclerView.bubble(i: Int, id: Int) = shadowOf(row(i).findViewById<View>(id).background).createdFromResId
}

/** The media scanner; Robolectric's shadow never calls back, this one reports each file scanned at once. */
@Implements(MediaScannerConnection::class)
class AnsweringScanner {
    companion object {
        /**
         * JvmStatic makes scanFile a real static, which Robolectric needs to match the static
         * method on MediaScannerConnection. Each path reports completion at once with its file
         * Uri, and a null listener is skipped.
         */
        @JvmStatic
        @Implementation
        fun scanFile(c: Context, paths: Array<String>, types: Array<String>?, done: MediaScannerConnection.OnScanCompletedListener?) =
            paths.forEach { done?.onScanCompleted(it, Uri.fromFile(File(it))) }
    }
}
