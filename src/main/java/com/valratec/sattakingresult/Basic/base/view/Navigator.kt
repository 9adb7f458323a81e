/*
 * A single enum instance holds one activity's fragment manager, toolbar, main view and a
 * main-thread handler, and it routes screen changes through them. buildNavigator must run first.
 * It creates the handler, keeps a weak reference to the activity and, through configure, captures
 * the views and the container id. Every other method reads these lateinit fields and throws
 * UninitializedPropertyAccessException if called earlier. Most view changes and every fragment
 * swap are posted to the main looper. While the paused flag is set, fragment swaps, back
 * navigation and launches through the stored activity are silently dropped. Sections map to
 * fragment classes, which are either swapped into the container or opened in a new
 * EmptyBasicActivity.
 */
package com.valratec.sattakingresult.Basic.base.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import asia.smallworld.Base.View.Section
import asia.smallworld.UI.Base.Empty.EmptyBasicActivity
import com.example.kotlinpractice.Base.AppToolBarService
import com.example.kotlinpractice.Base.MainView
import com.valratec.sattakingresult.activities.HomeActivity
import com.valratec.sattakingresult.activities.LoginFragment
import com.valratec.sattakingresult.activities.ResetFragment
import com.valratec.sattakingresult.activities.SignUpFragment
import com.valratec.sattakingresult.fragments.chat.ChatFragment
import com.valratec.sattakingresult.fragments.chatGroup.UsersListFragment
import com.valratec.sattakingresult.fragments.conversations.ChatRecipientFragment
import com.valratec.sattakingresult.fragments.group.SetupFragment
import com.valratec.sattakingresult.fragments.profile.ProfileFragment
import com.valratec.sattakingresult.models.FirebaseConversation
import com.valratec.sattakingresult.models.User
import com.valratec.sattakingresult.utility.Utility
import com.google.android.material.appbar.AppBarLayout
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The one INSTANCE is shared across the whole process, so configuring it for a new activity
 * replaces the fields set for the previous one.
 */
enum class Navigator {
    INSTANCE;

    private lateinit var appBar: AppBarLayout

    //bundle key for arguments
    val ARG_BUNDLE = "bundle"

    companion object {
        /**
         * This has the same value as the instance property above, so a bundle written with either
         * key can be read back with the other.
         */
        const val ARG_BUNDLE = "bundle"

        //bundle key for selected user
        const val USER_BUNDLE = "user_bundle"

        /**
         * Returns the shared instance; toChatSection also uses it to call toSection.
         */
        fun navigate(): Navigator = INSTANCE
    }

    // UI handler
    private lateinit var uiHandler: Handler

    // =======================================
    // Fragments
    // =======================================
    private lateinit var fragMngr: FragmentManager

    //A ref to the activity object.
    //This is needed for creating empty activities
    lateinit private var actRef: WeakReference<AppCompatActivity>

    /**
     * Reading this before configure throws, because fragMngr is lateinit.
     */
    val fragmentManager: FragmentManager
        get() = fragMngr

    private lateinit var mainView: MainView

    /**
     * Id of the view that addFragment's replace() fills; configure sets it.
     */
    private var fragmentContainerId: Int = 0

    lateinit var toolbar: Toolbar
        private set

    fun getMainView() = mainView


    /**
     * A null activity throws IllegalArgumentException with no message. The handler is bound to the
     * main looper, so posted work runs on the UI thread whichever thread calls this.
     */
    fun buildNavigator(act: AppCompatActivity?, mainToolbar: Toolbar,
                       mainView: MainView, fragmentViewId: Int): Navigator {
        if (act == null) {
            throw IllegalArgumentException()
        }
        // This must come before configure, because configure calls resetNavigator, which posts
        // through uiHandler.
        uiHandler = Handler(Looper.getMainLooper())
        setActivityReference(act)
        configure(act, mainToolbar, mainView, fragmentViewId)
        return INSTANCE
    }

    /**
     * The weak reference lets the activity be collected. Callers that use get()!! then throw
     * NullPointerException.
     */
    fun setActivityReference(act: AppCompatActivity) {
        actRef = WeakReference(act)
    }

    fun configure(activity: AppCompatActivity, toolbar: Toolbar,
                  mainView: MainView, fragmentViewId: Int) {
        // The posted runnable reads getMainView() only when it runs, which is after the
        // assignments below, so it hides the new view's loading indicator.
        resetNavigator()
        this.mainView = mainView
        this.toolbar = toolbar
        appBar = mainView.appBar
        fragMngr = activity.supportFragmentManager
        fragmentContainerId = fragmentViewId
    }

    protected fun resetNavigator() {
        stopLoading()
    }

    fun stopLoading() {
        post {
            getMainView().loadingView.visibility = View.GONE
        }
    }

    fun startLoading() {
        post { getMainView().loadingView.visibility = View.VISIBLE }
    }

    /**
     * Even on the main thread this queues r for later rather than running it at once.
     */
    fun post(r: Runnable) {
        uiHandler.post(r)
    }

    fun postDelayed(r: Runnable, delayMillis: Long) {
        uiHandler.postDelayed(r, delayMillis)
    }

    fun enableSearchView(enable: Boolean) {
        post {
            getMainView().searchView.visibility = if (enable) View.VISIBLE else View.GONE
        }
    }

    fun enableActionBar(enable: Boolean) {
        post {
            if (enable) {
                getSupportActionBar()?.show()
            } else {
                getSupportActionBar()?.hide()
            }
        }
    }

    /**
     * Starts as true, so nothing navigates until the activity calls setIsActivityPaused(false).
     */
    private val isActivityPaused = AtomicBoolean(true)

    /**
     * The flag is checked inside the runnable, so a pause between posting and running still drops
     * the swap. The simple class name is used as both the back-stack name and the fragment tag.
     * commitAllowingStateLoss lets the commit go through after state is saved, but the change may
     * not survive a restore.
     */
    private fun <T : Fragment> addFragment(fragment: T, addtoBackStack: Boolean = true) {
        post {
            if (isActivityPaused.get()) return@post
            getAppToolBarService().restoreActionBar()
            val transaction = fragMngr.beginTransaction()
            val tag = fragment.javaClass.simpleName
            if (addtoBackStack)
                transaction.addToBackStack(tag)
            transaction.replace(fragmentContainerId, fragment, tag)
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Unlike enableActionBar, a missing action bar throws here. The throw happens inside the
     * posted runnable, on the main thread, not in the caller.
     */
    fun enableToolbar(enable: Boolean) {
        post {
            if (getSupportActionBar() == null)
                throw RuntimeException("Support action bar is not set")
            val actionBar: ActionBar = getSupportActionBar()!!
            if (enable) {
                actionBar.show()
            } else {
                actionBar.hide()
            }
        }
    }

    fun toHomeActivity() {
        if (isActivityPaused.get()) return
        actRef.get()?.let {
            val intent = HomeActivity.newInstance(it)
            // CLEAR_TOP plus finish() leaves HomeActivity in place of the current activity.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            it.startActivity(intent)
            it.finish()
        }
    }

    fun enableBottomNavigation(enable: Boolean) {
        post {
            // bottomNavigation is nullable, so views without it just skip the change.
            if (getMainView().bottomNavigation != null) {
                getMainView().bottomNavigation!!.visibility = if (enable)
                    View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Throws NullPointerException once the activity has been collected.
     */
    fun getResource(): Resources = getActivity()!!.resources

    fun getSupportActionBar(): ActionBar? {
        val activity = getActivity()
        // actRef only holds an AppCompatActivity, so the else branch is reached only when the
        // reference is empty.
        return when (activity) {
            is AppCompatActivity -> activity.supportActionBar
            else -> null
        }
    }

    fun getActivity(): Activity? {
        return actRef.get()
    }

    fun getAppToolBarService(): AppToolBarService {
        return AppToolBarService.getInstance()
    }

    /**
     * JvmName keeps this getter's JVM signature from clashing with getAppToolBarService().
     */
    @get:JvmName("appToolBarService")
    val appToolBarService get() = getAppToolBarService()

    fun setIsActivityPaused(isActivityPaused: Boolean) {
        this.isActivityPaused.set(isActivityPaused)
    }

    /**
     * A call with only a section resolves to this overload, because Kotlin prefers the candidate
     * that needs no default arguments.
     */
    fun toSectionWithEmptyActivity(section: Section) {
        if (isActivityPaused.get()) return
        actRef.get()?.let {
            it.startActivity(EmptyBasicActivity.newInstance(it, section))
        }
    }

    fun toSectionWithEmptyActivity(section: Section, bundle: Bundle?=null) {
        if (isActivityPaused.get()) return
        actRef.get()?.let {
            it.startActivity(EmptyBasicActivity.newInstance(it, section, bundle))
        }
    }

    /**
     * This overload and the one below skip the paused check and launch from the given activity
     * instead of actRef.
     */
    fun toSectionWithEmptyActivity(activity: FragmentActivity, section: Section) {
        activity.startActivity(EmptyBasicActivity.newInstance(activity, section))
    }

    fun toSectionWithEmptyActivity(activity: Activity, section: Section, bundle: Bundle? = null) {
        activity.startActivity(EmptyBasicActivity.newInstance(activity, section, bundle))
    }

    /**
     * OTHER_USER_PROFILE and PROFILE share ProfileFragment, and any other identifier falls back to
     * LoginFragment.
     */
    fun toSection(section: Section, bundle: Bundle?, addtoBackStack: Boolean = true) {
        when (section.sectionIdentifier) {
            Section.SectionIdentifier.CHAT_RECIPIENT ->
                addFragment(ChatRecipientFragment.newInstance(bundle), addtoBackStack)
            Section.SectionIdentifier.CHAT ->
                addFragment(ChatFragment.newInstance(bundle), addtoBackStack)
            Section.SectionIdentifier.USERS_LIST ->
                addFragment(UsersListFragment.newInstance(bundle), addtoBackStack)
            Section.SectionIdentifier.GROUP_SETUP ->
                addFragment(SetupFragment.newInstance(bundle), addtoBackStack)

            Section.SectionIdentifier.LOGIN ->
                addFragment(LoginFragment.newInstance(bundle), addtoBackStack)
            Section.SectionIdentifier.SIGNUP ->
                addFragment(SignUpFragment.newInstance(bundle), addtoBackStack)
            Section.SectionIdentifier.RESET ->
                addFragment(ResetFragment.newInstance(bundle), addtoBackStack)
            Section.SectionIdentifier.OTHER_USER_PROFILE, Section.SectionIdentifier.PROFILE ->
                addFragment(ProfileFragment.newInstance(bundle), addtoBackStack)

            else ->
                addFragment(LoginFragment.newInstance(bundle), addtoBackStack)
        }
    }

    fun enableAppBarElevation(appBarElevation: Boolean) {
        // This is not posted, so it touches appBar on the caller's thread. An empty activity
        // reference throws before the elevation is set.
        val elevation = if (appBarElevation) Utility.getDpFrom(getActivity()!!, 8f) else 0f
        appBar.elevation = elevation
    }

    /**
     * The keyboard is hidden and the back-stack size is captured before the paused check. For
     * example, 0 entries gives lastIndex -1 and finishes the activity, while 1 entry gives 0 and
     * pops. restoreActionBar runs at once, unlike in addFragment.
     */
    fun back() {
        hideSoftKeyBoardIfOpen()
        val lastIndex = fragMngr.backStackEntryCount - 1
        if (isActivityPaused.get()) return
        getAppToolBarService().restoreActionBar()
        post {
            if (lastIndex < 0) {
                actRef.get().apply { this!!.finish() }
                return@post
            }
            fragMngr.popBackStack()
        }
    }

    //Hide Soft Keyboard on back
    fun hideSoftKeyBoardIfOpen(activity: Activity? = getActivity()) {
        // The default argument is evaluated at each call. A null activity throws here.
        val imm = activity!!.getSystemService(
            Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view, a new View is used so there is still a window token to pass.
        val view = activity.currentFocus ?: View(activity)
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun toggleLoading(enable: Boolean) {
        if (enable) startLoading()
        else stopLoading()
    }

    /**
     * Opens the recipients screen in a new EmptyBasicActivity, while the overload below swaps it
     * into the current container.
     */
    fun toChatRecipientFragment(context: Context) {
        val sectionFrom = Section.getSectionFrom(context, Section.SectionIdentifier.CHAT_RECIPIENT)
        toSectionWithEmptyActivity(sectionFrom)
    }

    fun toChatRecipientFragment() {
        val sectionFrom = Section.getSectionFrom(getActivity()!!, Section.SectionIdentifier.CHAT_RECIPIENT)
        toSection(sectionFrom, null)
    }

    /**
     * recipientUid goes under ChatFragment.ARG_USERID next to the conversation, and either one may
     * be null.
     */
    fun toChatSection(item: FirebaseConversation?, addtoBackStack: Boolean = true, recipientUid: String?) {
        val conversationBundle = Bundle().apply {
            putSerializable(ARG_BUNDLE, item)
            putString(ChatFragment.ARG_USERID, recipientUid)
        }
        val sectionFrom = Section.getSectionFrom(actRef.get()!!,
            Section.SectionIdentifier.CHAT)
        navigate().toSection(sectionFrom, conversationBundle,addtoBackStack)
    }

    fun toChatSection(item: FirebaseConversation?, addtoBackStack: Boolean = true) {
        val conversationBundle = Bundle().apply {
            putSerializable(ARG_BUNDLE, item)
        }
        val sectionFrom = Section.getSectionFrom(actRef.get()!!,
            Section.SectionIdentifier.CHAT)
        navigate().toSection(sectionFrom, conversationBundle,addtoBackStack)
    }

    /**
     * Same bundle as toChatSection, but the chat opens in a new EmptyBasicActivity instead of the
     * current container.
     */
    fun toChatFragment(item: FirebaseConversation?, addtoBackStack: Boolean = true) {
        val sectionFrom = Section.getSectionFrom(getActivity()!!,
            Section.SectionIdentifier.CHAT)
        val conversationBundle = Bundle().apply {
            putSerializable(Navigator.ARG_BUNDLE, item)
        }
        toSectionWithEmptyActivity(sectionFrom, conversationBundle)
    }

    /**
     * Does nothing if the activity has already been collected.
     */
    fun toOtherUserProfile(user: User) {
        val activity = getActivity()

        if (activity != null) {
            val userBundle = Bundle().apply {
                putSerializable(Navigator.USER_BUNDLE, user)
            }

            toSectionWithEmptyActivity(Section.getSectionFrom(
                activity, Section.SectionIdentifier.OTHER_USER_PROFILE), userBundle)
        }
    }

    fun finish() {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity.
        getActivity()?.finishAffinity()
    }

    fun toCreateGroup(group: Boolean) {
        val argBundle : Bundle = Bundle().apply {
            // The Boolean is boxed and stored as a Serializable under the same "bundle" key that
            // conversations use.
            putSerializable(ARG_BUNDLE, group)
        }

        toSectionWithEmptyActivity(Section.getSectionFrom(getActivity()!!, Section.SectionIdentifier.USERS_LIST), argBundle)
    }

    /**
     * This takes the bundle-less overload, so the fragment gets no arguments.
     */
    fun toGroupSetup() {
        toSectionWithEmptyActivity(Section.getSectionFrom(getActivity()!!,
            Section.SectionIdentifier.GROUP_SETUP))
    }
}
