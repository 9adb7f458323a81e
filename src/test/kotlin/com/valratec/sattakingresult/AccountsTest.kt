/*
 * Robolectric tests that drive the login, sign-up and password-reset forms of EmptyBasicActivity
 * through their views. They check field errors, toasts, dialogs, the fragment on show, the session
 * user in UserSessionManager and documents read back from FirebaseManager.db. Small extension
 * helpers type into fields, click, and read errors and titles; each click is followed by idle()
 * before anything is asserted.
 */
package com.valratec.sattakingresult

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import asia.smallworld.Base.View.Section
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.google.firebase.auth.FirebaseAuth
import com.valratec.sattakingresult.activities.HomeActivity
import com.valratec.sattakingresult.activities.LoginFragment
import com.valratec.sattakingresult.activities.ResetFragment
import com.valratec.sattakingresult.activities.SignUpFragment
import com.valratec.sattakingresult.fragments.conversations.ChatRecipientFragment
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.models.User
import com.valratec.sattakingresult.utility.Utility
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Login, sign-up and password reset, the sections of EmptyBasicActivity opened from the home screen. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @After
    fun tearDown() = resetStandIns()

    /**
     * Id of the group conversation that a new sign-up joins.
     */
    private val group = FirebaseManager.FIELD_GROUP_ID

    /** The home screen's chat icon while logged out, then the activity it starts. */
    private fun loginFromHome(): EmptyBasicActivity {
        // setup() brings the activity through create, start and resume before the chat icon is
        // clicked; a logged-out user lands in the login section.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        home.findViewById<View>(R.id.profileImgChat).performClick()
        return startedFrom(home, EmptyBasicActivity::class.java)
    }

    private fun EmptyBasicActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun EmptyBasicActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Null when the field carries no error, which the tests use to see which field validation
     * stopped at.
     */
    private fun EmptyBasicActivity.error(id: Int) = findViewById<TextView>(id).error

    private fun EmptyBasicActivity.centre() = findViewById<TextView>(R.id.mainViewTxtCenterTitle).text.toString()

    /**
     * Sends the toolbar's home arrow. In the sections test the first press returns from Sign Up to
     * Login and the second finishes the activity.
     */
    private fun EmptyBasicActivity.arrowBack() {
        onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        idle()
    }

    private fun doc(collection: String, id: String): Map<String, Any?> {
        val task = FirebaseManager.db.collection(collection).document(id).get()
        idle()
        // data!! fails the test when the document does not exist.
        return task.result.data!!
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun loginChecksFieldsThenLogsInFromTheStoredProfile() {
        val uid = account("Ann", image = "http://img/ann.png")
        val a = loginFromHome()
        assertTrue(a.shownFragment() is LoginFragment)
        a.click(R.id.btnSignIn)
        // Empty fields are checked email first: only the email gets an error, and the password
        // gets none until the email is filled.
        assertNotNull(a.error(R.id.atvEmailLog))
        assertNull(a.error(R.id.atvPasswordLog))
        a.type(R.id.atvEmailLog, emailOf("Ann"))
        a.click(R.id.btnSignIn)
        assertNotNull(a.error(R.id.atvPasswordLog))
        assertNull(toast())
        a.type(R.id.atvPasswordLog, "wrong")
        a.click(R.id.btnSignIn)
        assertEquals("Invalid Email or Password", toast())
        // A wrong password gives a toast and leaves no session.
        assertFalse(UserSessionManager.isLoggedIn())
        a.type(R.id.atvPasswordLog, "secret1")
        // The keyboard's Done action on the password field signs in just as the button does.
        a.findViewById<TextView>(R.id.atvPasswordLog).onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
        assertEquals("Login Successful", toast())
        // The session user holds email, image, name and uid, with the password left at its
        // default.
        assertEquals(User(emailOf("Ann"), "http://img/ann.png", "Ann", uid), UserSessionManager.userDetails)
        assertTrue(a.shownFragment() is ChatRecipientFragment)
        account("Zed")
        // After another account is created, a login session with Ann's credentials leaves Ann's
        // uid as FirebaseAuth's current user.
        FirebaseManager.createLoginSession(User(emailOf("Ann"), password = "secret1"))
        idle()
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
    }

    @Test
    fun loginOfAnAccountWithoutProfileStoresOneFromItsEmail() {
        // Creates only the auth account, so the login below has no profile to read.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(emailOf("Cy"), "secret1")
        idle()
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val a = openSection(Section.SectionIdentifier.LOGIN)
        a.type(R.id.atvEmailLog, emailOf("Cy"))
        a.type(R.id.atvPasswordLog, "secret1")
        a.click(R.id.btnSignIn)
        // The login writes the missing profile, with the email as the name and
        // Utility.DEFAULT_ICON as the picture.
        val stored = doc(FirebaseManager.COLLECTION_USER, uid)
        assertEquals(emailOf("Cy"), stored["name"])
        assertEquals(Utility.DEFAULT_ICON, stored["imageURL"])
        assertEquals(User(emailOf("Cy"), Utility.DEFAULT_ICON, emailOf("Cy"), uid), UserSessionManager.userDetails)
        assertEquals("Login Successful", toast())
        assertTrue(a.shownFragment() is ChatRecipientFragment)
    }

    @Test
    fun signUpChecksFieldsRefusesAKnownEmailThenJoinsTheGroup() {
        val bob = account("Bob")
        // Seeds the group with Bob as its only member, marked read.
        val groupDoc = FirebaseManager.db.collection(FirebaseManager.COLLECTION_CONVERSATION).document(group)
        groupDoc.update(mapOf("userIDs" to listOf(bob), "isRead" to mapOf(bob to true)))
        val a = openSection(Section.SectionIdentifier.LOGIN)
        // tvSignIn switches between the login and sign-up forms in both directions.
        a.click(R.id.tvSignIn)
        assertTrue(a.shownFragment() is SignUpFragment)
        a.click(R.id.tvSignIn)
        assertTrue(a.shownFragment() is LoginFragment)
        a.click(R.id.tvSignIn)
        a.click(R.id.btnSignUp)
        // Sign-up checks the username, then the password, then the email, and each error appears
        // only once the earlier field is filled.
        assertNotNull(a.error(R.id.atvUsernameReg))
        a.type(R.id.atvUsernameReg, "Dee")
        a.click(R.id.btnSignUp)
        assertNotNull(a.error(R.id.atvPasswordReg))
        a.type(R.id.atvPasswordReg, "secret1")
        a.click(R.id.btnSignUp)
        assertNotNull(a.error(R.id.atvEmailReg))
        assertNull(toast())
        a.type(R.id.atvEmailReg, emailOf("Bob"))
        a.click(R.id.btnSignUp)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // A known email opens a dialog instead of a toast; its positive button closes it and the
        // form stays open for another email.
        assertEquals("Email already exists. Please Login", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        a.type(R.id.atvEmailReg, emailOf("Dee"))
        a.click(R.id.btnSignUp)
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        assertEquals("Dee", doc(FirebaseManager.COLLECTION_USER, uid)["name"])
        assertEquals(User(emailOf("Dee"), Utility.DEFAULT_ICON, "Dee", uid), UserSessionManager.userDetails)
        val g = doc(FirebaseManager.COLLECTION_CONVERSATION, group)
        // Joining appends the new uid after Bob and marks the group read for the new member.
        assertEquals(listOf(bob, uid), g["userIDs"])
        assertEquals(mapOf(bob to true, uid to true), g["isRead"])
        assertEquals("You've been registered successfully.", toast())
        assertTrue(a.shownFragment() is ChatRecipientFragment)
        assertEquals(2, a.supportFragmentManager.backStackEntryCount) // sign-up, one chat list
        // Bob's next message marks Dee unread: the join must not run again
        groupDoc.update(FirebaseManager.FIELD_IS_READ, mapOf(bob to true, uid to false))
        idle()
        // The flag stays false and the back stack stays unchanged, so the join's callback did not
        // run again on this update.
        assertEquals(false, (doc(FirebaseManager.COLLECTION_CONVERSATION, group)["isRead"] as Map<*, *>)[uid])
        assertEquals(2, a.supportFragmentManager.backStackEntryCount)
        // a join with no callback
        val cid = account("Cid")
        logIn("Cid", cid)
        // Called with no callback, addMemberToGroup still marks Cid as read in the group.
        FirebaseManager.addMemberToGroup(group)
        idle()
        assertEquals(true, (doc(FirebaseManager.COLLECTION_CONVERSATION, group)["isRead"] as Map<*, *>)[cid])
    }

    @Test
    fun resetChecksTheEmailAndReturnsToLogin() {
        account("Eve")
        val a = openSection(Section.SectionIdentifier.LOGIN)
        // tvForgotPass opens the reset form and tvGoBack returns to login.
        a.click(R.id.tvForgotPass)
        assertTrue(a.shownFragment() is ResetFragment)
        a.click(R.id.tvGoBack)
        assertTrue(a.shownFragment() is LoginFragment)
        a.click(R.id.tvForgotPass)
        a.click(R.id.btnReset)
        assertNotNull(a.error(R.id.atvEmailRes))
        assertNull(toast())
        a.type(R.id.atvEmailRes, emailOf("Nobody"))
        // An unknown email gives a toast and keeps the reset form open.
        a.click(R.id.btnReset)
        assertEquals("Invalid email address.", toast())
        assertTrue(a.shownFragment() is ResetFragment)
        a.type(R.id.atvEmailRes, emailOf("Eve"))
        a.click(R.id.btnReset)
        // A known email sends the mail and returns to login.
        assertEquals("Email has been sent successfully.", toast())
        assertTrue(a.shownFragment() is LoginFragment)
        // back before the mail is sent
        a.click(R.id.tvForgotPass)
        a.type(R.id.atvEmailRes, emailOf("Eve"))
        // performClick without idle leaves the send pending while back is pressed; login must
        // still be on show afterwards.
        a.findViewById<View>(R.id.btnReset).performClick()
        a.onBackPressed()
        idle()
        assertTrue(a.shownFragment() is LoginFragment)
    }

    @Test
    fun sectionsShowTitlesGoBackAndCloseOffline() {
        // Created with online = true, so the false read after destroy must have been written by
        // the activity.
        val uid = account("Fay", online = true)
        logIn("Fay", uid)
        val context = RuntimeEnvironment.getApplication()
        val intent = EmptyBasicActivity.newInstance(context, Section.getSectionFrom(context, Section.SectionIdentifier.LOGIN))
        val controller = Robolectric.buildActivity(EmptyBasicActivity::class.java, intent).setup()
        val a = controller.get()
        idle()
        // The window title comes from section_title_signup while the centre title reads Login.
        assertEquals(context.getString(R.string.section_title_signup), a.title.toString())
        assertEquals("Login", a.centre())
        a.click(R.id.tvSignIn)
        assertEquals("Sign Up", a.centre())
        a.arrowBack()
        assertTrue(a.shownFragment() is LoginFragment)
        assertEquals("Login", a.centre())
        // The first back press only pops Sign Up; the second, with nothing left to pop, finishes
        // the activity.
        assertFalse(a.isFinishing)
        a.arrowBack()
        assertTrue(a.isFinishing)
        // Tearing down the activity records the user as offline with a lastSeen time.
        controller.pause().stop().destroy()
        idle()
        val user = doc(FirebaseManager.COLLECTION_USER, uid)
        assertEquals(false, user["isOnline"])
        // Only checks that lastSeen was written as a value above 1.
        assertTrue((user["lastSeen"] as Long) > 1L)
    }
}
