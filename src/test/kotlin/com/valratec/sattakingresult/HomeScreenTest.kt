/*
 * Robolectric tests that start HomeActivity and check what it shows, which activities it starts
 * and what it writes to the in-memory Firebase servers. The tests cover the results page and its
 * link handling, the drawer rows, the order of back-button steps, the update dialog driven by the
 * realtime database value "critical", and the profile header and picture upload. Started
 * activities are only recorded, so each check takes the next intent from the activity's shadow
 * queue, in the order the activity started them. Accounts and sessions come from account and
 * logIn, and tearDown clears every server after each test.
 */
package com.valratec.sattakingresult

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import asia.smallworld.Base.View.Section
import asia.smallworld.Base.View.Section.SectionIdentifier.CHAT_RECIPIENT
import asia.smallworld.Base.View.Section.SectionIdentifier.LOGIN
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.iid.FirebaseInstanceId
import com.valratec.sattakingresult.activities.HomeActivity
import com.valratec.sattakingresult.activities.PrivacyPolicyActivity
import com.valratec.sattakingresult.activities.Web
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import de.hdodenhof.circleimageview.CircleImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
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
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    /**
     * The servers keep state for the whole JVM. Without this reset, the account made in one test
     * would make createUserWithEmailAndPassword fail in the next with "already in use".
     */
    @After
    fun tearDown() = resetStandIns()

    /**
     * This is a getter, so each use reads the application Robolectric built for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val home = "https://results-portal.example/index.php"

    /**
     * setup drives create, start, resume and visible. idle then runs the callbacks the activity
     * posted, such as first listener deliveries.
     */
    private fun start() = Robolectric.buildActivity(HomeActivity::class.java).setup().get().also { idle() }

    /**
     * With no active network, the start shows the no-internet toast that
     * withoutNetworkTheDrawerAndGroupChatToast counts.
     */
    private fun offline() =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** Lets the drawer slide to its end: Robolectric does not draw, so the frame's computeScroll is called here. */
    private fun settle(a: Activity) {
        // This advances the paused main looper's clock by a second, so the drawer's timed
        // animation callbacks run before computeScroll moves it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer(a).computeScroll()
        idle()
    }

    private fun drawer(a: Activity) = a.findViewById<DrawerLayout>(R.id.drawer_layout)

    /** Opens the drawer from the toolbar's home button and clicks the row named [name]. */
    private fun pick(a: HomeActivity, name: String) {
        // True means the activity consumed the home item, which is what opens the drawer.
        assertTrue(a.onOptionsItemSelected(RoboMenuItem(android.R.id.home)))
        settle(a)
        assertTrue(drawer(a).isDrawerOpen(GravityCompat.START))
        val list = a.findViewById<ListView>(R.id.drawer_list)
        // Finds the row whose adapter item equals the label. first throws if no row matches, which
        // fails the test.
        val at = (0 until list.count).first { list.adapter.getItem(it) == name }
        // A freshly made row view is passed so the list's item click listener runs as it would for
        // a tap.
        list.performItemClick(list.adapter.getView(at, null, list), at, at.toLong())
        settle(a)
    }

    private fun sectionStartedBy(a: Activity): Section.SectionIdentifier {
        // nextStartedActivity removes the intent it returns, so a second call reads the following
        // start, or null when there is none.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(EmptyBasicActivity::class.java.name, intent.component!!.className)
        return (intent.getSerializableExtra(EmptyBasicActivity.ARG_SECTION) as Section).sectionIdentifier
    }

    /**
     * A main-frame GET with a gesture and no headers, used to call shouldOverrideUrlLoading with a
     * chosen URL.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A picture file [w] pixels wide. */
    private fun image(w: Int) = File.createTempFile("pic", ".png").also {
        it.deleteOnExit()
        // An all-black RGB PNG 5 pixels high; only its width is checked later.
        ImageIO.write(BufferedImage(w, 5, BufferedImage.TYPE_INT_RGB), "png", it)
    }

    /** The width of the bitmap an image view shows (the layout's own icon is 48). */
    private fun width(v: ImageView) = (v.drawable as? BitmapDrawable)?.bitmap?.width

    /**
     * Reads the users document through the same Firestore API the app uses. idle lets the posted
     * task complete, and result!! fails if it did not.
     */
    private fun user(uid: String) =
        FirebaseManager.db.collection(FirebaseManager.COLLECTION_USER).document(uid).get().also { idle() }.result!!

    @Test
    fun showsTheResultsPageAndKeepsOnlyItsOwnLinks() {
        val a = start()
        assertEquals("Results Chat", a.findViewById<TextView>(R.id.toolbar_title).text.toString())
        val web = a.findViewById<WebView>(R.id.webView)
        assertEquals(home, shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.builtInZoomControls)
        val client = shadowOf(web).webViewClient
        val page = "https://results-portal.example/today.php"
        // A page on the home host returns true and is loaded in this web view, so lastLoadedUrl
        // moves to it.
        assertTrue(client.shouldOverrideUrlLoading(web, request(page)))
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // Another host also returns true. It is not loaded here but handed out as an ACTION_VIEW
        // intent.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/x")))
        val out = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, out.action)
        assertEquals("https://elsewhere.example/x", out.dataString)
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        val a = start()
        pick(a, "Combined Charts")
        // Picking a row closes the drawer before the next pick reopens it.
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.START))
        val chart = shadowOf(a).nextStartedActivity
        assertEquals(Web::class.java.name, chart.component!!.className)
        assertEquals("http://results-portal.example/record-chart-result.php", chart.getStringExtra("url"))
        pick(a, "Privacy Policy")
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        pick(a, "Group Chat")
        // Without an app session, Group Chat starts the LOGIN section. After account and logIn,
        // the same row starts CHAT_RECIPIENT.
        assertEquals(LOGIN, sectionStartedBy(a))
        // account leaves Auth signed in. logIn then adds the app's own session, as the login
        // screen does.
        val uid = account("Asha")
        logIn("Asha", uid)
        pick(a, "Group Chat")
        assertEquals(CHAT_RECIPIENT, sectionStartedBy(a))
    }

    @Test
    fun withoutNetworkTheDrawerAndGroupChatToast() {
        offline()
        val a = start()
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Please Turn On Your Internet Connection", ShadowToast.getTextOfLatestToast())
        logIn("Asha", account("Asha"))
        pick(a, "Group Chat")
        // Offline, Group Chat adds a second toast to the one from the start and starts nothing,
        // even with a session.
        assertEquals(2, ShadowToast.shownToastCount())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun exitEndsTheApp() {
        val a = start()
        var status: Int? = null
        // System.exit becomes a SecurityException that records its code. Both checkPermission
        // overrides allow everything else, so the manager can be removed again in finally.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkPermission(perm: java.security.Permission?, context: Any?) {}
            override fun checkExit(code: Int) {
                status = code
                throw SecurityException("exit")
            }
        })
        try {
            // runCatching swallows the exit exception so the status and isFinishing can still be
            // asserted.
            runCatching { pick(a, "Exit") }
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(0, status)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aNewerVersionAsksForTheUpdate() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        val a = controller.get()
        val critical = FirebaseDatabase.getInstance().getReference("critical")
        // A list whose first entry has version_code 52 shows the update dialog. The next test
        // shows that 51 does not.
        critical.setValue(listOf(mapOf("version_code" to "52")))
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's send button opens the store page for this package and dismisses the dialog.
        dialog.findViewById<View>(R.id.sendTV).performClick()
        assertEquals("market://details?id=com.valratec.sattakingresult", shadowOf(a).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
        // a closed home screen asks no more
        controller.pause().stop().destroy()
        critical.setValue(listOf(mapOf("version_code" to "53")))
        idle()
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun noUpdateDialogForTheSameVersionOrAValueThatIsNoList() {
        start()
        val critical = FirebaseDatabase.getInstance().getReference("critical")
        critical.setValue(listOf(mapOf("version_code" to "51")))
        idle()
        // A plain map in place of a list shows no dialog either.
        critical.setValue(mapOf("version_code" to "52"))
        idle()
        // Null means no dialog was shown at all during this test.
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun backClosesTheDrawerThenGoesBackThenAsksToClose() {
        val a = start()
        val web = a.findViewById<WebView>(R.id.webView)
        drawer(a).openDrawer(GravityCompat.START)
        settle(a)
        // With the drawer open, back only closes it and asks nothing.
        a.onBackPressed()
        settle(a)
        assertFalse(drawer(a).isDrawerOpen(GravityCompat.START))
        assertNull(ShadowDialog.getLatestDialog())
        // The page history as the web view keeps it once a link from the home page has loaded.
        listOf(home, "https://results-portal.example/today.php").forEach { shadowOf(web).pushEntryToHistory(it) }
        a.onBackPressed()
        assertEquals(home, web.url)
        assertNull(ShadowDialog.getLatestDialog())
        // On the first page, back shows an appcompat AlertDialog. Its positive button starts the
        // launcher's home intent and finishes the activity.
        a.onBackPressed()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(BUTTON_POSITIVE).performClick()
        idle()
        val launcher = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, launcher.action)
        assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(a.isFinishing)
    }

    @Test
    fun loggedOutHeaderHidesEditAndChatAsksToLogIn() {
        val a = start()
        // Logged out, the edit icon is hidden and the chat icon leads to LOGIN.
        assertEquals(View.GONE, a.findViewById<View>(R.id.profileEditImg).visibility)
        a.findViewById<View>(R.id.profileImgChat).performClick()
        assertEquals(LOGIN, sectionStartedBy(a))
    }

    @Test
    fun loggedInHeaderShowsTheUserAndMarksThemOnline() {
        // The picture is 40 pixels wide, but the header must end up showing it at 72.
        val picture = image(40).path
        val uid = account("Asha")
        logIn("Asha", uid, picture)
        val a = start()
        assertEquals("Asha", a.findViewById<TextView>(R.id.nameText).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.profileEditImg).visibility)
        val shown = a.findViewById<CircleImageView>(R.id.profileUserImage)
        // Glide loads the session's picture on its own threads and crops it to the 72dp view.
        repeat(500) { if (width(shown) != 72) idle(1).also { Thread.sleep(10) } }
        assertEquals(72, width(shown))
        val token = FirebaseInstanceId.getInstance().instanceId.also { idle() }.result!!.token
        val doc = user(uid)
        // Starting the screen with a session marks the user online and stores the current instance
        // token as fcm_token.
        assertEquals(true, doc.get("isOnline"))
        assertEquals(token, doc.get("fcm_token"))
        a.findViewById<View>(R.id.profileImgChat).performClick()
        assertEquals(CHAT_RECIPIENT, sectionStartedBy(a))
    }

    @Test
    fun aPickedPictureShowsIsUploadedAndKept() {
        val uid = account("Asha")
        logIn("Asha", uid)
        val a = start()
        val perms = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
        // With rationale set for all three permissions, a denial shows the "Permissions Denied"
        // dialog, whose positive button asks again.
        perms.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        a.findViewById<View>(R.id.profileEditImg).performClick()
        idle()
        var asked = shadowOf(a).lastRequestedPermission
        assertEquals(perms.toList(), asked.requestedPermissions.toList())
        // Three results, one per requested permission, all denied.
        a.onRequestPermissionsResult(asked.requestCode, perms, IntArray(3) { PERMISSION_DENIED })
        idle()
        val why = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Permissions Denied", shadowOf(why).title)
        why.getButton(BUTTON_POSITIVE).performClick()
        idle()
        asked = shadowOf(a).lastRequestedPermission
        a.onRequestPermissionsResult(asked.requestCode, perms, IntArray(3) { PERMISSION_GRANTED })
        idle()
        // The grant starts an ACTION_PICK for a result. receiveResult hands the picked file's URI
        // back to the activity.
        val picker = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val file = image(7)
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The new 7-pixel picture is shown before idle, ahead of the upload.
        assertEquals(7, width(a.findViewById(R.id.profileUserImage)))
        idle()
        val url = user(uid).get("imageURL") as String
        // Reading the stored URL gives exactly the picked file's bytes, and the session keeps the
        // same URL.
        assertTrue(URL(url).readBytes().contentEquals(file.readBytes()))
        assertEquals(url, UserSessionManager.userDetails.userImage)
        // updateProfilePicture overwrites imageURL in the users document with the given URL.
        FirebaseManager.updateProfilePicture("http://img/new.png")
        idle()
        assertEquals("http://img/new.png", user(uid).get("imageURL"))
    }
}
