/*
 * Robolectric tests of the user picker and the group setup screen, run against the in-memory store
 * behind FirebaseManager.db. The picker reads a Boolean under "bundle". False gives single mode,
 * where a tap opens a chat. True gives group mode, where taps check users into the shared
 * selectedInvitingUsers set and the Next action opens setup. Setup's Done action validates the
 * name and the selection, then writes the group conversation with a header message and shows its
 * chat. Helpers lay each list out in a 1080×1920 box and idle after every tap and query so that
 * rows and task results exist when read.
 */
package com.valratec.sattakingresult

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import asia.smallworld.Base.View.Section
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.gms.tasks.Task
import com.valratec.sattakingresult.fragments.chat.ChatFragment
import com.valratec.sattakingresult.fragments.chatGroup.UsersListFragment
import com.valratec.sattakingresult.fragments.group.SetupFragment
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.FirebaseMessage
import com.google.firebase.firestore.FirestoreServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Picking users (USERS_LIST), single and group mode, and setting a group up (GROUP_SETUP). */
@RunWith(RobolectricTestRunner::class)
class GroupTest {
    private lateinit var me: String
    private lateinit var bob: String
    private lateinit var cid: String
    /**
     * The conversation collection, named by FirebaseManager's constant.
     */
    private val convs get() = FirebaseManager.db.collection(FirebaseManager.COLLECTION_CONVERSATION)

    @Before
    fun setUp() {
        // The selection lives on UsersListFragment's class rather than on a screen, so it outlasts
        // each test and is cleared before the next.
        UsersListFragment.selectedInvitingUsers.clear()
        // Only Bob gets a picture URL, so the list can show both a picture and the fallback logo.
        bob = account("Bob", "http://img.example/bob.png")
        cid = account("Cid")
        me = account("Ann")
        logIn("Ann", me)
    }

    @After
    fun tearDown() = resetStandIns()

    private fun openList(group: Boolean) =
        openSection(Section.SectionIdentifier.USERS_LIST, Bundle().apply { putSerializable("bundle", group) })

    /**
     * A fixed 1080×1920 layout binds every row. The !! throws if more rows exist than fit.
     */
    private fun rows(a: Activity, id: Int): List<View> {
        idle()
        val rv = a.findViewById<RecyclerView>(id)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun View.name() = findViewById<TextView>(R.id.user_item_txt_name).text.toString()
    /**
     * first() throws NoSuchElementException when no row has that name.
     */
    private fun row(a: Activity, name: String) = rows(a, R.id.users_rcv).first { it.name() == name }
    /**
     * Glide keeps its request on the ImageView, and the request's text includes the model it
     * loads.
     */
    private fun View.picture() = DrawableImageViewTarget(findViewById<ImageView>(R.id.user_item_dp)).request.toString()
    private fun View.checked() = findViewById<CheckBox>(R.id.selectCB).isChecked
    private fun tap(v: View) = v.performClick().also { idle() }
    /**
     * Completes pending work, then returns the task's result.
     */
    private fun <T> Task<T>.now(): T = idle().let { result }
    private fun EmptyBasicActivity.menuAction(id: Int) =
        findViewById<Toolbar>(R.id.mainViewToolbar).menu.performIdentifierAction(id, 0).also { idle() }

    /** Checks Bob and Cid in group mode and presses Next: the setup screen that opens. */
    private fun pickBobAndCid(): EmptyBasicActivity {
        val list = openList(true)
        tap(row(list, "Bob"))
        tap(row(list, "Cid"))
        list.menuAction(R.id.action_next)
        // Next starts a new activity, and the setup screen runs in it.
        return startedFrom(list, EmptyBasicActivity::class.java)
    }

    @Test
    fun listsEveryOtherUserWithPictureAndTitle() {
        val list = openList(false)
        assertEquals("Select User", list.supportActionBar!!.title)
        val rows = rows(list, R.id.users_rcv).sortedBy { it.name() }
        // The list shows the other users only; Ann is left out.
        assertEquals(listOf("Bob", "Cid"), rows.map { it.name() })
        // Glide's request names what it loads: the user's picture, or the logo when there is none.
        assertTrue(rows[0].picture().contains("model=http://img.example/bob.png,"))
        assertTrue(rows[1].picture().contains("model=${R.drawable.ic_round_logo},"))
        // Binding a row is not a tap: no chat opens by itself.
        assertTrue(list.shownFragment() is UsersListFragment)
        assertEquals("Select Users", openList(true).supportActionBar!!.title)
        // a closed list hears no more changes to the users
        val before = FirestoreServer.watches.size
        // The count of watches taken before opening is handed to closeListening.
        sectionController(Section.SectionIdentifier.USERS_LIST, Bundle().apply { putSerializable("bundle", false) }).closeListening(before)
    }

    @Test
    fun singleModeTapOpensTheChatWithThatUser() {
        val dan = account("Dan")
        logIn("Ann", me)
        // The two conversations list their members in opposite orders, so the lookup must match
        // either order.
        val withBob = conversation(FirebaseConversation("c1", mapOf(me to true, bob to true), "hi", me,
            userIDs = arrayListOf(me, bob), chatType = 1))
        val withCid = conversation(FirebaseConversation("c2", mapOf(me to true, cid to true), "hi", cid,
            userIDs = arrayListOf(cid, me), chatType = 1))
        // Dan has no conversation, so his chat gets a null "bundle" and his id under ARG_USERID.
        for ((name, c) in listOf("Bob" to withBob, "Cid" to withCid, "Dan" to null)) {
            val list = openList(false)
            tap(row(list, name))
            val chat = list.shownFragment() as ChatFragment
            assertEquals(c, chat.arguments!!.getSerializable("bundle"))
            if (c == null) assertEquals(dan, chat.arguments!!.getString(ChatFragment.ARG_USERID))
        }
    }

    @Test
    fun groupModeTapsCheckUsersAndNextOpensSetup() {
        val list = openList(true)
        val next = list.findViewById<Toolbar>(R.id.mainViewToolbar).menu.findItem(R.id.action_next)
        // Next shows only while at least one user is checked, as the toggles below confirm.
        assertFalse(next.isVisible)
        tap(row(list, "Bob"))
        assertTrue(row(list, "Bob").checked())
        assertTrue(next.isVisible)
        tap(row(list, "Bob"))
        assertFalse(row(list, "Bob").checked())
        assertFalse(next.isVisible)
        tap(row(list, "Bob"))
        tap(row(list, "Cid"))
        // A rebind keeps the checks as they are.
        list.findViewById<RecyclerView>(R.id.users_rcv).adapter!!.notifyDataSetChanged()
        assertEquals(listOf(true, true), rows(list, R.id.users_rcv).map { it.checked() })
        assertEquals(setOf(bob, cid), UsersListFragment.selectedInvitingUsers.map { it.id }.toSet())
        list.menuAction(R.id.action_next)
        assertTrue(startedFrom(list, EmptyBasicActivity::class.java).shownFragment() is SetupFragment)
    }

    @Test
    fun groupSetupMakesTheGroupWithItsIconAndOpensItsChat() {
        val setup = pickBobAndCid()
        assertEquals(listOf("Bob", "Cid"), rows(setup, R.id.membersRcw).map { it.name() }.sorted())
        val picture = File.createTempFile("group", ".png")
        // A real 8×8 PNG, so the icon upload has bytes to compare.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        setup.findViewById<View>(R.id.groupEditImg).performClick()
        val pick = shadowOf(setup).nextStartedActivityForResult
        // Returns the picked file to the pick request started by the image tap.
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        idle()
        val name = setup.findViewById<EditText>(R.id.groupNameEdt)
        setup.menuAction(R.id.action_done)
        // With an empty name, Done sets an error on the field.
        assertNotNull(name.error)
        name.setText(" Trip ")
        setup.menuAction(R.id.action_done)
        // The name was typed as " Trip ", but the query matches "Trip". single() fails if Done
        // wrote more than one group.
        val doc = convs.whereEqualTo("groupname", "Trip").get().now().documents.single()
        val group = doc.toObject(FirebaseConversation::class.java)!!
        assertEquals(2, group.chatType)
        assertEquals(setOf(bob, cid, me), group.userIDs.toSet())
        // The creator starts as read, and the invited users start as unread.
        assertEquals(mapOf(bob to false, cid to false, me to true), group.isRead)
        // The icon URL serves the same bytes as the picked file.
        assertTrue(picture.readBytes().contentEquals(URL(group.groupicon).readBytes()))
        val header = convs.document(doc.id).collection("messages").get().now().documents.single()
            .toObject(FirebaseMessage::class.java)!!
        assertEquals("Group Created by Ann", header.message)
        // The header message has contentType 1 and names the creator.
        assertEquals(1, header.contentType)
        // The setup activity itself now shows the new group's chat.
        assertEquals(group, ((setup.shownFragment() as ChatFragment).arguments!!.getSerializable("bundle")))
    }

    @Test
    fun groupSetupWithNobodyChosenToastsAndFabGoesBack() {
        // Opened with no picked users.
        val setup = openSection(Section.SectionIdentifier.GROUP_SETUP)
        val before = convs.get().now().documents.size
        setup.findViewById<EditText>(R.id.groupNameEdt).setText("Trip")
        setup.menuAction(R.id.action_done)
        // Done with a name but no users only shows a toast. The count check proves nothing was
        // written.
        assertEquals("Please Select user", ShadowToast.getTextOfLatestToast())
        assertEquals(before, convs.get().now().documents.size)
        assertNull(setup.findViewById<EditText>(R.id.groupNameEdt).error)
        // The fab finishes the setup activity.
        setup.findViewById<View>(R.id.fab).performClick()
        idle()
        assertTrue(setup.isFinishing)
    }
}
