package com.valratec.sattakingresult

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import asia.smallworld.Base.View.Section
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.google.firebase.auth.AuthServer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseServer
import com.google.firebase.firestore.FirestoreServer
import com.google.firebase.storage.StorageServer
import com.gun0912.tedonactivityresult.ProxyActivity
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.models.FireStoreUser
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.User
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs what the main looper has due, a few rounds, so chained stand-in callbacks all land. */
fun idle(rounds: Int = 20) {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(2)
    }
}

/** The stand-in servers keep their state for the whole JVM: each test class clears it after each test. */
fun resetStandIns() {
    FirestoreServer.resetForTests()
    AuthServer.resetForTests()
    DatabaseServer.resetForTests()
    StorageServer.resetForTests()
}

/** One line per shown view: its class, its id and its text. */
fun describe(view: View, out: StringBuilder = StringBuilder()): String {
    if (!view.isShown) return out.toString()
    val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val text = (view as? TextView)?.text?.toString().orEmpty()
    out.append(view.javaClass.simpleName).append(" id=").append(id).append(" text=").append(text).append('\n')
    if (view is ViewGroup) for (i in 0 until view.childCount) describe(view.getChildAt(i), out)
    return out.toString()
}

fun emailOf(name: String) = "${name.lowercase()}@example.test"

/** An account and its users document, as sign-up leaves them (signed in to Auth afterwards). */
fun account(name: String, image: String = "", online: Boolean = false): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(emailOf(name), "secret1")
    idle()
    val uid = FirebaseAuth.getInstance().currentUser!!.uid
    FirebaseManager.db.collection(FirebaseManager.COLLECTION_USER).document(uid)
        .set(FireStoreUser(emailOf(name), uid, name, image, lastSeen = 1L, isOnline = online))
    idle()
    return uid
}

/** Signs the account in to Auth and makes the app's session for it, as the login screen does. */
fun logIn(name: String, uid: String, image: String = "") {
    FirebaseAuth.getInstance().signInWithEmailAndPassword(emailOf(name), "secret1")
    UserSessionManager.createLoginSession(User(emailOf(name), image, name, uid))
    idle()
}

/** Stores a conversation document under its id. */
fun conversation(c: FirebaseConversation): FirebaseConversation {
    FirebaseManager.db.collection(FirebaseManager.COLLECTION_CONVERSATION).document(c.id).set(c)
    idle()
    return c
}

/** Opens a section in EmptyBasicActivity, as Navigator's intents do. */
fun openSection(id: Section.SectionIdentifier, bundle: Bundle? = null): EmptyBasicActivity = sectionController(id, bundle).get()

/** The same, for a test that later closes the screen. */
fun sectionController(id: Section.SectionIdentifier, bundle: Bundle? = null): ActivityController<EmptyBasicActivity> {
    val context = RuntimeEnvironment.getApplication()
    val intent = EmptyBasicActivity.newInstance(context, Section.getSectionFrom(context, id), bundle)
    return Robolectric.buildActivity(EmptyBasicActivity::class.java, intent).setup().also { idle() }
}

/**
 * Closes the screen, after the work already due has run (the chat screen posts layout work that still needs
 * its view); the stand-in Firestore's listener count is then back to [before].
 */
fun ActivityController<EmptyBasicActivity>.closeListening(before: Int) {
    idle()
    pause().stop().destroy()
    idle()
    assertEquals(before, FirestoreServer.watches.size)
}

/** Starts the activity that [from] started last, as Android would. */
fun <T : Activity> startedFrom(from: Activity, type: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

fun EmptyBasicActivity.shownFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.mainViewContent)

fun app(name: String) = ResolveInfo().apply {
    activityInfo = ActivityInfo().apply { packageName = name; this.name = "$name.Main"; applicationInfo = ApplicationInfo().apply { packageName = name } }
}

/** Answers the picker that TedOnActivityResult started through its ProxyActivity; gives the picker's intent. */
fun pick(a: Activity, data: Intent): Intent {
    idle()
    val proxy = Robolectric.buildActivity(ProxyActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
    val asked = shadowOf(proxy).nextStartedActivityForResult
    shadowOf(proxy).receiveResult(asked.intent, Activity.RESULT_OK, data)
    idle()
    return asked.intent
}
