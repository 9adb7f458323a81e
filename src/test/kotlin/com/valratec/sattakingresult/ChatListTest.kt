/*
 * Robolectric tests for the chat list section. They cover which conversations appear and in what
 * order, each row's name, last message, relative time and text colour, the empty view, live
 * updates, taps that open a conversation, swipe options and the new-chat menu. Conversations are
 * written straight to the store through chat(), and list() forces a layout so view holders exist.
 * touch(), tap() and swipe() feed synthetic MotionEvents to the RecyclerView, so the list's touch
 * handling sees real gestures.
 */
package com.valratec.sattakingresult

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import asia.smallworld.Base.View.Section
import asia.smallworld.Base.View.Section.SectionIdentifier.CHAT
import asia.smallworld.Base.View.Section.SectionIdentifier.CHAT_RECIPIENT
import asia.smallworld.Base.View.Section.SectionIdentifier.USERS_LIST
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirestoreServer
import com.valratec.sattakingresult.activities.HomeActivity
import com.valratec.sattakingresult.fragments.chat.ChatFragment
import com.valratec.sattakingresult.fragments.conversations.ChatRecipientFragment
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.utility.Utility
import com.valratec.sattakingresult.widgets.EmptyView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The chat list (CHAT_RECIPIENT section). */
@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    @After
    fun tearDown() = resetStandIns()

    /**
     * Fixed once, so stored timestamps and the expected relative-time strings come from the same
     * instant.
     */
    private val now = System.currentTimeMillis()

    /**
     * chatType is 1 without a group name and 2 with one; read defaults to nobody having read the
     * chat.
     */
    private fun chat(id: String, users: List<String>, ts: Long, msg: String = "hi", read: Map<String, Boolean> = mapOf(),
                     group: String = "") =
        conversation(FirebaseConversation(id, read, msg, timestamp = ts, userIDs = ArrayList(users), groupname = group,
            chatType = if (group.isEmpty()) 1 else 2))

    private fun doc(collection: String, id: String): DocumentSnapshot {
        val task = FirebaseManager.db.collection(collection).document(id).get()
        idle()
        return task.result
    }

    /**
     * Measuring and laying out the window at its current size makes the RecyclerView bind its
     * rows; without this, findViewHolderForAdapterPosition can return null. It is called again
     * after data changes.
     */
    private fun EmptyBasicActivity.list(): RecyclerView {
        idle()
        val d = window.decorView
        d.measure(View.MeasureSpec.makeMeasureSpec(d.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(d.height, View.MeasureSpec.EXACTLY))
        d.layout(d.left, d.top, d.right, d.bottom)
        return findViewById(R.id.smartRvList)
    }

    /**
     * !! fails the test if that position has no laid-out row.
     */
    private fun RecyclerView.row(i: Int) = findViewHolderForAdapterPosition(i)!!.itemView
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.colour(id: Int) = findViewById<TextView>(id).currentTextColor

    private fun RecyclerView.touch(action: Int, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        // A single-pointer event with downTime equal to eventTime and no meta state, sent through
        // dispatchTouchEvent so item touch listeners receive it.
        val e = MotionEvent.obtain(t, t, action, x, y, 0)
        dispatchTouchEvent(e)
        e.recycle()
    }

    /** Where [v] sits inside the list, as a point the finger can press. */
    private fun RecyclerView.centreOf(v: View): Pair<Float, Float> {
        // Taking the list's screen position away from the view's leaves the view's place inside
        // the list: a view at y 500 and 160 high, in a list at y 200, gives y 380.
        val a = IntArray(2).also { v.getLocationOnScreen(it) }
        val b = IntArray(2).also { getLocationOnScreen(it) }
        return Pair(a[0] - b[0] + v.width / 2f, a[1] - b[1] + v.height / 2f)
    }

    /**
     * DOWN and UP at the same point leave both offsets at 0, within slop, so the pair counts as a
     * tap.
     */
    private fun RecyclerView.tap(v: View) {
        val (x, y) = centreOf(v)
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
        idle()
    }

    /** Drags row [i] to the left by a finger, step by step. */
    private fun RecyclerView.swipe(i: Int) {
        // Starts 100px right of centre and moves 30px left per step, ending 300px left of the DOWN
        // point with no vertical motion, so the gesture is read as a swipe.
        val (x, y) = centreOf(row(i))
        touch(MotionEvent.ACTION_DOWN, x + 100, y)
        for (s in 1..10) touch(MotionEvent.ACTION_MOVE, x + 100 - s * 30, y)
        touch(MotionEvent.ACTION_UP, x - 200, y)
        idle()
    }

    /** The signed-in user sends a picture in [c] from the album, the permissions already granted. */
    private fun sendFromAlbum(c: FirebaseConversation) {
        val a = openSection(CHAT, Bundle().apply { putSerializable("bundle", c) })
        shadowOf(a.application).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        // Registers an app for ACTION_PICK of images so the album button's picker intent has
        // somewhere to go.
        shadowOf(a.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_PICK).setType("image/*"), app("gallery"))
        a.findViewById<View>(R.id.albumButton).performClick()
        // The result carries a file URI, and for such a URI RealPathUtil.getRealPath returns its
        // path without a MediaStore query.
        pick(a, Intent().setData(Uri.fromFile(File.createTempFile("pic", ".jpg").apply { writeText("jpeg") })))
    }

    /**
     * Section identifier of the Section passed in a started intent's ARG_SECTION extra.
     */
    private fun Intent.section() = (getSerializableExtra(EmptyBasicActivity.ARG_SECTION) as Section).sectionIdentifier

    private fun aliceWithBob(): EmptyBasicActivity {
        val bob = account("Bob")
        val me = account("Alice")
        logIn("Alice", me)
        // old is Alice's one-to-one chat from an hour ago, already read by her; new is the Friends
        // group from a minute ago, still unread. Newest first, new is row 0 and old is row 1.
        chat("old", listOf(me, bob), now - 3_600_000, "old one", mapOf(me to true))
        chat("new", listOf(bob, me), now - 60_000, "new one", group = "Friends")
        return openSection(CHAT_RECIPIENT)
    }

    @Test
    fun listsTheUsersConversationsNewestFirstFromHome() {
        val bob = account("Bob")
        val carol = account("Carol")
        val me = account("Alice")
        logIn("Bob", bob)
        // Bob sends a picture in c1 before Alice signs in, which replaces its last message with
        // Photo and its timestamp with the send time.
        sendFromAlbum(chat("c1", listOf(me, bob), now - 7_200_000, read = mapOf(me to true, bob to true)))
        logIn("Alice", me)
        chat("g1", listOf(me), now - 600_000, "see https://example.com", mapOf(me to true), "Friends")
        // x does not include Alice, so only two rows appear.
        chat("x", listOf(bob, carol), now, "not mine")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.profileImgChat).performClick()
        val screen = startedFrom(home, EmptyBasicActivity::class.java)
        assertTrue(screen.shownFragment() is ChatRecipientFragment)
        val list = screen.list()
        assertEquals(2, list.adapter!!.itemCount)
        // The test expects the active colour for c1, changed by Bob, and the inactive colour for
        // g1, which Alice has read.
        val active = screen.getColor(R.color.textColorActive)
        val inactive = screen.getColor(R.color.textColorInActive)
        val group = list.row(1)
        assertEquals("Friends", group.text(R.id.chatItemTxtName))
        assertEquals("see https://example.com", group.text(R.id.chatItemTxtLastMsg))
        assertEquals(Utility.parseTimestampToRelativeDateTime(now - 600_000), group.text(R.id.chatItemTxtTimeStamp))
        assertEquals(inactive, group.colour(R.id.chatItemTxtName))
        assertEquals(inactive, group.colour(R.id.chatItemTxtLastMsg))
        val single = list.row(0)
        assertEquals("Bob", single.text(R.id.chatItemTxtName))
        assertEquals("Photo", single.text(R.id.chatItemTxtLastMsg))
        // Read back from the store, since the send changed the timestamp that chat() set.
        val sent = doc("conversations", "c1").toObject(FirebaseConversation::class.java)!!.timestamp
        assertEquals(Utility.parseTimestampToRelativeDateTime(sent), single.text(R.id.chatItemTxtTimeStamp))
        assertEquals(active, single.colour(R.id.chatItemTxtName))
        assertEquals(active, single.colour(R.id.chatItemTxtLastMsg))
    }

    @Test
    fun emptyViewThenAConversationAnotherUserStartsAndTheUserIsOnline() {
        val carol = account("Carol")
        val me = account("Alice")
        logIn("Alice", me)
        // The user stays offline until the chat list opens.
        assertEquals(false, doc(FirebaseManager.COLLECTION_USER, me).get("isOnline"))
        val before = FirestoreServer.watches.size
        sectionController(CHAT_RECIPIENT).closeListening(before)
        val screen = openSection(CHAT_RECIPIENT)
        assertEquals(true, doc(FirebaseManager.COLLECTION_USER, me).get("isOnline"))
        val empty = screen.findViewById<View>(R.id.smartRvEmptyView)
        assertTrue(empty.isShown)
        assertEquals(screen.getString(R.string.no_message), empty.text(R.id.emptyViewTitle))
        assertEquals(screen.getString(R.string.you_can_send_msg_to_other_user_profile), empty.text(R.id.emptyViewDescription))
        val image = empty.findViewById<ImageView>(R.id.emptyViewImage).drawable
        assertEquals(R.drawable.ic_img_no_msg, shadowOf(image).createdFromResId)
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.emptyTitle, "@string/no_message")
            .addAttribute(R.attr.emptyDescription, "@string/you_can_send_msg_to_other_user_profile").build()
        // An EmptyView built from the same attributes shows the same description as the one on
        // screen.
        assertEquals(empty.text(R.id.emptyViewDescription), EmptyView(screen, attrs).text(R.id.emptyViewDescription))

        // The conversation arrives while the screen is open, and it replaces the empty view
        // without a reopen.
        chat("c1", listOf(carol, me), now, "hello")
        val list = screen.list()
        assertFalse(empty.isShown)
        assertTrue(list.isShown)
        assertEquals("Carol", list.row(0).text(R.id.chatItemTxtName))
        assertEquals("hello", list.row(0).text(R.id.chatItemTxtLastMsg))
        // a row bound again keeps one listener on its user
        val listening = FirestoreServer.watches.size
        chat("c1", listOf(carol, me), now, "again")
        assertEquals("again", screen.list().row(0).text(R.id.chatItemTxtLastMsg))
        assertEquals(listening, FirestoreServer.watches.size)
    }

    @Test
    fun tapOnARowOpensThatConversationInTheChatSection() {
        val screen = aliceWithBob()
        val list = screen.list()
        // Row 1 is old, the older conversation.
        list.tap(list.row(1))
        val intent = shadowOf(screen).peekNextStartedActivity()
        assertEquals(CHAT, intent.section())
        // The started intent carries the conversation as stored, under the bundle extra.
        assertEquals(doc(FirebaseManager.COLLECTION_CONVERSATION, "old").toObject(FirebaseConversation::class.java),
            intent.getSerializableExtra("bundle"))
        val chat = startedFrom(screen, EmptyBasicActivity::class.java)
        assertTrue(chat.shownFragment() is ChatFragment)
    }

    @Test
    fun swipeShowsOptionsAndDeleteAsksFirst() {
        val screen = aliceWithBob()
        val list = screen.list()
        // Swipes row 0 open, checks that its foreground slid left and returns the option view
        // under it.
        fun option(id: Int): View {
            list.swipe(0)
            assertTrue(list.row(0).findViewById<View>(R.id.rowFG).translationX < 0)
            return list.row(0).findViewById(id)
        }
        list.tap(option(R.id.seenContainer))
        assertEquals("Seen Clicked", ShadowToast.getTextOfLatestToast())
        // Tapping an option closes the row, so its foreground is back at 0.
        assertEquals(0f, list.row(0).findViewById<View>(R.id.rowFG).translationX)
        list.tap(option(R.id.notificationContainer))
        assertEquals("Notification Clicked", ShadowToast.getTextOfLatestToast())

        list.tap(option(R.id.deleteContainer))
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Are you sure?", shadowOf(dialog).message)
        // Cancelling the confirmation keeps the conversation and both rows.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(doc(FirebaseManager.COLLECTION_CONVERSATION, "new").exists())
        assertEquals(2, screen.list().adapter!!.itemCount)

        list.tap(option(R.id.deleteContainer))
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Confirming deletes new, which leaves the older chat with Bob.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Deleted Successfully", ShadowToast.getTextOfLatestToast())
        assertFalse(doc(FirebaseManager.COLLECTION_CONVERSATION, "new").exists())
        assertEquals(1, screen.list().adapter!!.itemCount)
        assertEquals("old one", screen.list().row(0).text(R.id.chatItemTxtLastMsg))
        assertEquals("Bob", screen.list().row(0).text(R.id.chatItemTxtName))
        // the last one goes, with no callback
        FirebaseManager.deleteChatConversation("old")
        idle()
        // Removing the last conversation empties the list and brings back the empty view.
        assertEquals(0, screen.list().adapter!!.itemCount)
        assertTrue(screen.findViewById<View>(R.id.smartRvEmptyView).isShown)
    }

    @Test
    fun newChatItemTogglesTheChoiceThatOpensTheUserPicker() {
        val me = account("Alice")
        logIn("Alice", me)
        val screen = openSection(CHAT_RECIPIENT)
        val menu = screen.findViewById<Toolbar>(R.id.mainViewToolbar).menu
        val choice = screen.findViewById<View>(R.id.newChatContainer)
        // The group button sends true and the single-chat button sends false as the picker's
        // bundle extra.
        for ((button, group) in listOf(R.id.CreateGroupContainer to true, R.id.CreateChatContainer to false)) {
            assertFalse(choice.isShown)
            // The menu item toggles the choice panel; picking a choice hides the panel and starts
            // the user picker.
            menu.performIdentifierAction(R.id.item_new_chat, 0)
            assertTrue(choice.isShown)
            screen.findViewById<View>(button).performClick()
            idle()
            assertFalse(choice.isShown)
            val intent = shadowOf(screen).nextStartedActivity
            assertEquals(USERS_LIST, intent.section())
            assertEquals(group, intent.getSerializableExtra("bundle"))
        }
        menu.performIdentifierAction(R.id.item_new_chat, 0)
        // Two presses open and then close the panel, and nothing is started.
        menu.performIdentifierAction(R.id.item_new_chat, 0)
        assertFalse(choice.isShown)
        assertNull(shadowOf(screen).nextStartedActivity)
    }
}
