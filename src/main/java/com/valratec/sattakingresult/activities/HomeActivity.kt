/*
 * Runs the app's main screen: a drawer layout with a WebView showing the results site, a side
 * menu, profile controls, and a remote check that can open an update prompt. onCreate gets the
 * Firebase database and builds the shared progress dialog, then initViews sets up the WebView,
 * attaches a listener to the "critical" node, wires the profile buttons, sends the messaging token
 * for logged-in users and builds the drawer last. Drawer taps go from DrawerItemClickListener to
 * displayView, which hands each action to mDrawerToggle.runWhenIdle. A picked profile image comes
 * back in onActivityResult and is uploaded using pd, and onDestroy detaches the database listener.
 */
package com.valratec.sattakingresult.activities

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import asia.smallworld.Base.View.Section

import com.bumptech.glide.Glide
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.adapters.DrawerListAdapter
import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.models.User
import com.valratec.sattakingresult.utility.AppStatus
import com.valratec.sattakingresult.utility.NexaBoldTextView
import com.valratec.sattakingresult.utility.SmoothActionBarDrawerToggle
import com.valratec.sattakingresult.utility.Utility
import com.valratec.sattakingresult.widgets.imagePicker.features.ImagePicker
import com.valratec.sattakingresult.widgets.imagePicker.features.ReturnMode
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.livinglifetechway.quickpermissions_kotlin.runWithPermissions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

import kotlin.system.exitProcess

import org.json.JSONArray
import org.json.JSONException

class HomeActivity : AppCompatActivity() {
    /**
     * Holds the exact listener instance registered in initViews, because onDestroy can only remove
     * a listener by passing that same object back.
     */
    private var criticalListener: ValueEventListener? = null
    var database: FirebaseDatabase? = null
    /**
     * Assigned in drawer(); displayView and onOptionsItemSelected dereference it with !!, which
     * relies on initViews having reached its final drawer() call.
     */
    private var mDrawerToggle: SmoothActionBarDrawerToggle? = null
    /**
     * Start page for the WebView; onBackPressed compares the current URL to this string by exact
     * equality, so a redirected or altered address fails the check and back falls through to
     * history navigation.
     */
    private val homeUrl = "https://results-portal.example/index.php"
    /**
     * lateinit, so it must be assigned by setupProgressDialog before toggleLoading or the upload
     * in onActivityResult touches it, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var pd: ProgressDialog
    private var imageUri: Uri? = null

    /**
     * Kept so a new update prompt can first dismiss the one already showing instead of stacking
     * dialogs.
     */
    private var updateDialog: Dialog? = null


    companion object {
        private const val appName = "com.valratec.sattakingresult"
        /**
         * Builds an explicit Intent for this screen; the caller decides how to start it.
         */
        fun newInstance(context: Context): Intent {
            return Intent(context, HomeActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_drawer)
        // Registered first so Navigator calls made during the rest of setup and from click
        // handlers target this activity.
        Navigator.navigate().setActivityReference(this)
        // Allows every operation on the main thread under StrictMode, so network or disk calls
        // made here are not flagged.
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        database = FirebaseDatabase.getInstance()
        // Runs before initViews so pd exists before any code path can reach toggleLoading.
        setupProgressDialog()
        initViews()
    }

    private fun initViews() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        // The !! relies on setSupportActionBar above having just installed the toolbar as the
        // action bar.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<NexaBoldTextView>(R.id.toolbar_title).setText(resources.getString(R.string.app_name))

        // Starts the page at 90 percent scale; with wide viewport and zoom on, the user can pinch,
        // while the on-screen zoom buttons stay hidden.
        findViewById<WebView>(R.id.webView).setInitialScale(90)
        findViewById<WebView>(R.id.webView).getSettings().setJavaScriptEnabled(true)
        findViewById<WebView>(R.id.webView).getSettings().setUseWideViewPort(true)
        findViewById<WebView>(R.id.webView).getSettings().setSupportZoom(true)
        findViewById<WebView>(R.id.webView).getSettings().setBuiltInZoomControls(true)
        findViewById<WebView>(R.id.webView).getSettings().setDisplayZoomControls(false)
        findViewById<WebView>(R.id.webView).loadUrl(homeUrl)
        findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {

            // Returning true means the app handled the navigation itself, either by loading it in
            // this same view or by sending it to another app; returning false lets the WebView
            // load the URL normally.
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request turns into the text "null", which fails isInternalUrl and so
                // takes the external branch.
                val url = request?.url.toString()
                return if (url.isInternalUrl()) {
                    view?.loadUrl(url)
                    true
                } else {
                    // An external link, for example any URL without the site's marker text, is
                    // offered to whatever app handles ACTION_VIEW.
                    try {
                        // they clicked on a link that should be opened outside this app
                        val LaunchBrowserIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                        startActivity(LaunchBrowserIntent)
                        true
                    } catch (e: Exception) {
                        // If starting the external app throws, false makes the WebView load the
                        // link itself instead of dropping the tap.
                        false
                    }
                }
            }
        }

        //App Version Check
        criticalListener = database!!.getReference("critical").addValueEventListener(object :
            ValueEventListener {
            var json: String? = null
            // This runs once with the current value and again on every later change, until
            // onDestroy removes it. Each qualifying change replaces updateDialog with a new Dialog.
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Gson turns the snapshot value back into JSON text so org.json can read it; a
                // null value becomes "null", and JSONArray then throws a JSONException, which is
                // caught below.
                json = Gson().toJson(dataSnapshot.value)
                Log.d("data", json + "")
                try {
                    // Expects the node to hold a list whose first entry has a version_code field;
                    // a map or empty list makes JSONArray or getJSONObject(0) throw JSONException.
                    val jsonArray = JSONArray(json)
                    val obj = jsonArray.getJSONObject(0)
                    val version = obj.getString("version_code")

                    // For example, version_code "52" parses to 52, which is greater than 51 and
                    // opens the prompt, while "51" leaves the screen as is.
                    if (Integer.parseInt(version) > 51) {
                        updateAppDialog()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            // Read errors are ignored, so no update prompt appears when the node cannot be read.
            override fun onCancelled(databaseError: DatabaseError) {
            }


        })

        // Logged-in users open the chat screen; anyone else is sent to the login section.
        findViewById<ImageView>(R.id.profileImgChat).setOnClickListener {
            if (UserSessionManager.isLoggedIn()) {
                Navigator.navigate().toChatRecipientFragment(this)
            } else {
                skipLogin()
            }
        }

        // Only the read permission is checked here; if it is missing, methodRequiresPermissions
        // asks for all three storage and camera permissions before opening the same picker.
        findViewById<ImageView>(R.id.profileEditImg).setOnClickListener {
            if (UserSessionManager.isLoggedIn()) {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    methodRequiresPermissions()
                } else {
                    ImagePicker.create(this) // Activity or Fragment
                        .returnMode(ReturnMode.ALL) // set whether pick and/or camera action should return immediate result or not.
                        .single() //single mode
                        .folderMode(true) // set folder mode
                        .showCamera(true) // show camera or not
                        .imageDirectory(resources.getString(R.string.app_name))   // directory name for captured image
                        .toolbarFolderTitle(getString(R.string.select_profile_image)) // folder selection title
                        .start()
                }
            } else {
                skipLogin()
            }
        }

        // The messaging token is stored only for a logged-in user; a failure is silently ignored
        // and no retry is made here.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener { instanceIdResult ->
                if (UserSessionManager.isLoggedIn()) {
                    val newToken = instanceIdResult.token
                    FirebaseManager.updateToken(newToken)
                }
            }.addOnCompleteListener {
            }.addOnFailureListener {}
        // Built last so the drawer toggle exists before the user can open the drawer or press the
        // menu icon.
        drawer()
    }

    /**
     * A plain substring test on the whole URL, so the marker text appearing anywhere, even in a
     * query parameter, counts as internal.
     */
    private fun String.isInternalUrl(): Boolean {
        if (this.contains("results-portal"))
            return true

        return false
    }

    /**
     * Routes the library's rationale and permanently-denied cases to the two dialog methods below
     * instead of its default prompts.
     */
    private val quickPermissionsOption = QuickPermissionsOptions(
        rationaleMessage = "Custom rational message",
        permanentlyDeniedMessage = "Custom permanently denied message",
        rationaleMethod = { req -> rationaleCallback(req) },
        permanentDeniedMethod = { req -> permissionsPermanentlyDenied(req) }
    )

    /**
     * The picker block runs only after all three permissions are granted; its settings match the
     * direct path in the profile edit handler.
     */
    private fun methodRequiresPermissions() =
        runWithPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            options = quickPermissionsOption
        ) {
            ImagePicker.create(this) // Activity or Fragment
                .returnMode(ReturnMode.ALL) // set whether pick and/or camera action should return immediate result or not.
                .single() //single mode
                .folderMode(true) // set folder mode
                .showCamera(true) // show camera or not
                .imageDirectory(
                    resources.getString(R.string.app_name)
                )   // directory name for captured image
                .toolbarFolderTitle(getString(R.string.select_profile_image)) // folder selection title
                .start()
        }

    /**
     * Non-cancelable, so the user must pick: proceed asks for the permissions again, cancel ends
     * the request.
     */
    private fun rationaleCallback(req: QuickPermissionsRequest) {
        AlertDialog.Builder(this)
            .setTitle("Permissions Denied")
            .setMessage(" Please allow us to proceed asking for permissions again, or cancel to end the permission proccess.")
            .setPositiveButton("Go Ahead") { dialog, which -> req.proceed() }
            .setNegativeButton("cancel") { dialog, which -> req.cancel() }
            .setCancelable(false)
            .show()
    }

    /**
     * Shown once the system will no longer prompt; the only way to grant is through the app's
     * settings page, which openAppSettings opens.
     */
    private fun permissionsPermanentlyDenied(req: QuickPermissionsRequest) {
        AlertDialog.Builder(this)
            .setTitle("Permissions Denied")
            .setMessage("Please open app settings to open app settings for allowing permissions, or cancel to end the permission proccess.")
            .setPositiveButton("App Settings") { dialog, which -> req.openAppSettings() }
            .setNegativeButton("Cancel") { dialog, which -> req.cancel() }
            .setCancelable(false)
            .show()
    }

    /**
     * Opens the login section inside a host activity through Navigator.
     */
    private fun skipLogin() {
        val sectionFrom = Section.getSectionFrom(this, Section.SectionIdentifier.LOGIN)
        Navigator.navigate().toSectionWithEmptyActivity(this, sectionFrom)
    }

    // drawer

    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {
        /**
         * displayView handles the chosen position, then the drawer is closed from here as well.
         */
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            displayView(position)

            // Close the drawer
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        }
    }

    private fun drawer() {
        // The menu labels and menuImageId are parallel lists; index n in both must match the
        // position n branch in displayView, so adding an item means changing all three.
        val menuList: ArrayList<String> = ArrayList()
        menuList.add(0, "Combined Charts")
        menuList.add(1, "Group Chat")
        menuList.add(2, "Privacy Policy")
        menuList.add(3, "Exit")

        val menuImageId: ArrayList<Int> = ArrayList()
        menuImageId.add(0, R.drawable.chart)
        menuImageId.add(1, R.drawable.ic_chating)
        menuImageId.add(2, R.drawable.privacy)
        menuImageId.add(3, R.drawable.ic_logout)

        val drawerAdapter = DrawerListAdapter(this@HomeActivity, menuList, menuImageId)

        findViewById<ListView>(R.id.drawer_list).adapter = drawerAdapter
        findViewById<ListView>(R.id.drawer_list).onItemClickListener = DrawerItemClickListener()

        // Warns once, at setup, when there is no connection; the page still tries to load.
        if (!AppStatus.getInstance(applicationContext).isOnline(applicationContext)) {
            Toast.makeText(
                this@HomeActivity,
                "Please Turn On Your Internet Connection",
                Toast.LENGTH_LONG
            )
                .show()
        }
        // No toolbar is passed, and the same string serves for both the open and close
        // descriptions.
        mDrawerToggle = SmoothActionBarDrawerToggle(
            this,
            findViewById(R.id.drawer_layout),
            null,
            R.string.app_name,
            R.string.app_name
        )

        findViewById<DrawerLayout>(R.id.drawer_layout).addDrawerListener(mDrawerToggle!!)
        // Matches the drawer indicator to the drawer's current open or closed state after the
        // listener is attached.
        mDrawerToggle!!.syncState()
    }


    /**
     * Positions 0 to 3 match the menu lists in drawer(); any other position does nothing. Each
     * action is passed to runWhenIdle while the drawer is closed right after.
     */
    private fun displayView(position: Int) {

        if (position == 0) {
            mDrawerToggle!!.runWhenIdle {
                val intent = Intent(this, Web::class.java)
                // The chart page opens in the Web activity, which receives its address through the
                // "url" extra.
                intent.putExtra("url", "http://results-portal.example/record-chart-result.php")
                startActivity(intent)
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        } else if (position == 1) {
            mDrawerToggle!!.runWhenIdle {
                // The connection and login checks run inside the deferred block, so they reflect
                // the state at the moment it runs.
                if (AppStatus.getInstance(applicationContext).isOnline(applicationContext)) {
                    if (UserSessionManager.isLoggedIn()) {
                        Navigator.navigate().toChatRecipientFragment(this)
                    } else {
                        skipLogin()
                    }
                } else {
                    Toast.makeText(
                        this@HomeActivity,
                        "Please Turn On Your Internet Connection",
                        Toast.LENGTH_LONG
                    )
                        .show()
                }
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        } else if (position == 2) {
            mDrawerToggle!!.runWhenIdle {
                startActivity(Intent(this@HomeActivity, PrivacyPolicyActivity::class.java))
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        } else if (position == 3) {
            mDrawerToggle!!.runWhenIdle {
                // finish() is followed by exitProcess(0), which ends the whole process with status
                // 0 rather than only leaving this screen.
                finish()
                exitProcess(0)
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
        }
    }

    /**
     * Each call replaces any showing prompt with a fresh, title-less dialog; outside taps do not
     * close it, but since setCancelable is not changed, the back key still does.
     */
    private fun updateAppDialog() {
        updateDialog?.dismiss()
        updateDialog = Dialog(this)
        updateDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        updateDialog!!.setCanceledOnTouchOutside(false)
        updateDialog!!.setContentView(R.layout.update_dialog)

        updateDialog!!.findViewById<View>(R.id.sendTV).setOnClickListener {
            try {
                // Opens the store listing by package id; with no app to handle the market scheme,
                // ActivityNotFoundException shows a toast, and the dialog closes in both cases.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.valratec.sattakingresult")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(this, "No app store is installed", Toast.LENGTH_SHORT).show()
            }
            updateDialog!!.dismiss()
        }
        updateDialog!!.show()
    }

    /**
     * The order matters: an open drawer is closed first; on the exact home URL, an exit prompt
     * appears; otherwise WebView history is used; with no history left, the same exit prompt is
     * shown.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.START)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
        } else if (findViewById<WebView>(R.id.webView).getUrl() == homeUrl) {

            androidx.appcompat.app.AlertDialog.Builder(
                ContextThemeWrapper(
                    this,
                    R.style.dailogTheme
                )
            )
                .setIcon(R.drawable.ic_logout)
                .setTitle("Close Application")
                .setMessage("Are you sure want to  close application ?")
                .setPositiveButton("Yes") { dialog, id ->
                    dialog.dismiss()
                    // Sends the user to the launcher, then finishes this activity; the process is
                    // not ended as in the drawer's Exit item.
                    var intent = Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("No", null)
                .show()

        } else if (findViewById<WebView>(R.id.webView).canGoBack()) {
            findViewById<WebView>(R.id.webView).goBack()
        } else {

            androidx.appcompat.app.AlertDialog.Builder(
                ContextThemeWrapper(
                    this,
                    R.style.dailogTheme
                )
            )
                .setIcon(R.drawable.ic_logout)
                .setTitle("Close Application")
                .setMessage("Are you sure want to  close application ?")
                .setPositiveButton("Yes") { dialog, id ->
                    dialog.dismiss()
                    var intent = Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent)
                    finish()
                }
                .setNegativeButton("No", null)
                .show()
        }


    }

    /**
     * The toggle gets first chance at the home icon tap so it can open or close the drawer;
     * anything else goes to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)

    }


    /**
     * Runs on every return, so coming back from login or a profile change shows the current name
     * and photo; the edit icon appears only for a logged-in user.
     */
    override fun onResume() {
        super.onResume()
        Navigator.navigate().setIsActivityPaused(false)
        if (UserSessionManager.isLoggedIn()) {
            findViewById<NexaBoldTextView>(R.id.nameText).text =
                UserSessionManager.userDetails.fullName
            findViewById<ImageView>(R.id.profileEditImg).visibility = View.VISIBLE
            Glide.with(applicationContext).load(UserSessionManager.userDetails.userImage)
                .into(findViewById<CircleImageView>(R.id.profileUserImage))
            // Marks the user online on each resume while logged in; onPause here only updates
            // Navigator's paused flag.
            FirebaseManager.updateOnline(true)
        } else {
            findViewById<ImageView>(R.id.profileEditImg).visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        Navigator.navigate().setIsActivityPaused(true)
    }

    override fun onDestroy() {
        // Uses the same "critical" path as the registration, so the listener stops firing, and no
        // update prompt can be shown on a destroyed activity.
        criticalListener?.let { database?.getReference("critical")?.removeEventListener(it) }
        super.onDestroy()
    }

    /**
     * Only results the image picker recognises are handled; the chosen file is shown as a preview
     * at once, before the upload finishes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            val image = ImagePicker.getFirstImageOrNull(data)
            imageUri = Uri.parse(image.path)
            findViewById<CircleImageView>(R.id.profileUserImage).setImageURI(imageUri)
            // Shows pd, the same dialog that is passed to uploadPhotoToS3.
            toggleLoading(true)
            Utility.uploadPhotoToS3(
                pd,
                findViewById(android.R.id.content),
                this,
                Uri.fromFile(File(image.path)),
                object : Utility.onPhotoSuccessListener {
                    override fun photoUploaded(photo: String) {
                        // After the stored profile picture changes, the session is rebuilt from
                        // the Firebase user record so later onResume calls load the new image URL.
                        FirebaseManager.updateProfilePicture(photo, OnSuccessListener {
                            // The !! on both the session id and the returned user assumes a
                            // logged-in session with a matching Firebase record.
                            val userWith =
                                FirebaseManager.getFirebaseUserWith(UserSessionManager.userDetails.id!!)
                            UserSessionManager.createLoginSession(
                                User(
                                    email = userWith!!.email,
                                    image = userWith.imageURL,
                                    name = userWith.name,
                                    userId = UserSessionManager.userDetails.id!!
                                )
                            )
                        })
                    }
                })
        }
        // Passed on for every result, so other request codes still reach the default handling.
        super.onActivityResult(requestCode, resultCode, data)
    }

    // To create show progress dialog

    private fun setupProgressDialog() {
        // Built once and reused; the theme comes from getProgressDailogStyle.
        pd = ProgressDialog(this, getProgressDailogStyle())
        // A transparent window with no dimming leaves only the spinner over the screen content.
        pd.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pd.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        pd.isIndeterminate = true
        // Back cannot dismiss it, so only toggleLoading(false) or the uploader holding pd can
        // close it.
        pd.setCancelable(false)
    }

    /**
     * Showing happens on every true call, while hiding checks isShowing first, so extra false
     * calls do nothing.
     */
    fun toggleLoading(enable: Boolean) {
        if (enable) {
            pd.show()
        } else {
            if (pd.isShowing) {
                pd.dismiss()
            }
        }
    }

    private fun getProgressDailogStyle(): Int {
        return R.style.AppAlertTheme
    }
}
