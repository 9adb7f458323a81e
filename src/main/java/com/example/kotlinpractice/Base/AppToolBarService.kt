/*
 * Drives the app's support action bar and toolbar through whatever Navigator.navigate() returns,
 * from one shared instance obtained with getInstance. A title goes either to the action bar's own
 * title or to a centered TextView inside the toolbar, and each setter clears the other so only one
 * shows. The visibility and back-arrow methods switch the action bar's shown state and home
 * button, while logoVisible and UserProfileImageVisible put a custom view built in code where the
 * title was. Creating the instance calls restoreActionBar, so a navigator must be reachable by
 * then.
 */
package com.example.kotlinpractice.Base

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.Toolbar

import com.bumptech.glide.Glide
import com.valratec.sattakingresult.Basic.base.view.Navigator
import com.valratec.sattakingresult.R
import com.valratec.sattakingresult.models.FireStoreUser
import com.valratec.sattakingresult.models.User

import de.hdodenhof.circleimageview.CircleImageView

class AppToolBarService {

    companion object {
        private var instance: AppToolBarService? = null

        /**
         * Builds the instance on the first call; later calls return that same object.
         */
        fun getInstance() = instance ?: AppToolBarService().also {
            instance = it
        }
    }

    private var defaultTitle : CharSequence? = null

    init {
        restoreActionBar()
    }

    /**
     * A getter rather than a stored field: every use calls Navigator.navigate() again and acts on
     * whatever navigator it returns at that moment.
     */
    protected val navigator get() = Navigator.navigate()
    private val Navigator.supportActionBar get() = getSupportActionBar()
    private val Navigator.resource get() = getResource()

    fun setTitle(title: CharSequence)
    {
        // Blanks the centered TextView first so the two titles never show together.
        setCenterTitle("")
        navigator.supportActionBar?.title = title
    }

    fun setCenterTitle(title: CharSequence) = navigator.toolbar.setToolbarTitle(title)

    fun setCenterTitle(resID: Int) = navigator.toolbar.setToolbarTitle(navigator.resource!!.getString(resID))

    private fun Toolbar.setToolbarTitle(title: CharSequence) {
        this.findViewById<TextView>(R.id.mainViewTxtCenterTitle).text = title
        // Clears the Toolbar's built-in title so only the centered TextView shows text.
        this.title = ""
    }

    fun restoreActionBar() {
        // The show and menu refresh are handed to navigator.post; if there is no action bar by
        // then, the block returns without doing anything.
        navigator.post {
            val actionBar = navigator.supportActionBar ?: return@post
            actionBar.show()
            actionBar.invalidateOptionsMenu()
        }
    }

    fun show() {
        navigator.post { navigator.supportActionBar?.show() }
    }

    fun hide() {
        navigator.post { navigator.supportActionBar?.hide() }
    }

    val isShowing: Boolean
        get() {
            // Reports false when there is no action bar.
            return navigator.supportActionBar?.isShowing ?: false
        }

    fun showBackArrow(enable: Boolean) = when (enable) {

        true -> {
            enableBackArrow()
            }

        false -> {
            disableBackArrow()
        }
    }

    fun enableBackArrow() {
        // Runs at once rather than through navigator.post, and throws NullPointerException if the
        // resources or the action bar are missing.
        val resource = navigator.resource!!
        val arrow = resource.getDrawable(R.drawable.ic_back)
        // SRC_ATOP paints the icon white while keeping its shape.
        arrow.setColorFilter(resource.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
        navigator.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        navigator.supportActionBar!!.setHomeAsUpIndicator(arrow)
    }

    private fun disableBackArrow() {
        navigator.supportActionBar!!.setDisplayHomeAsUpEnabled(false)
    }

    /**
     * With enable, hides the text title and puts a centered logo in its place as the action bar's
     * custom view; without it, shows the title and no custom view.
     */
    fun logoVisible(enable:Boolean,context:Context) {
        val actionBar = navigator.supportActionBar
        actionBar?.setDisplayShowTitleEnabled(!enable)
        val logoImage = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)
        logoImage.layoutParams = layoutParams
        logoImage.visibility = View.VISIBLE
        logoImage.background = context.getDrawable(R.drawable.img_logo_home)
        actionBar?.setDisplayShowCustomEnabled(enable)
        actionBar?.setCustomView(logoImage,ActionBar.LayoutParams(
            ActionBar.LayoutParams.WRAP_CONTENT,
            ActionBar.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER)) //using custom layout
    }

    fun UserProfileImageVisible(enable:Boolean,context:Context,url : String,
                                title : String, firebaseUserWith : FireStoreUser?) {
        val actionBar = navigator.supportActionBar
        // The built-in title is turned off here; the name shown comes from the TextView added
        // below.
        actionBar?.setDisplayShowTitleEnabled(false)
        val linear = LinearLayout(context)
        linear.gravity = Gravity.CENTER_VERTICAL
        linear.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT)
        linear.orientation = LinearLayout.HORIZONTAL
        val image = CircleImageView(context)
        Log.d("toolbar height",""+ context.resources.getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_bar_default_height_material))
        // The avatar is a square a little smaller than the standard action bar height: if that
        // dimension resolves to 168 px, each side is 128 px, with a 30 px gap before the name.
        val layoutParams = LinearLayout.LayoutParams(
            context.resources.getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_bar_default_height_material) - 40,
            context.resources.getDimensionPixelSize(androidx.appcompat.R.dimen.abc_action_bar_default_height_material) - 40)

        layoutParams.setMargins(0,0,30,0)
        image.layoutParams = layoutParams

        // With an empty URL, the icon_user drawable is looked up by name at runtime and loaded
        // instead.
        if (url.isEmpty())
        {
            val resID = context.getResources().getIdentifier("icon_user", "drawable", context.getPackageName())
            Glide.with(context).load(resID).into(image)
        }
        else
        {
            Glide.with(context).load(url).into(image)
        }

        linear.addView(image)

        val texttitle = TextView(context)

        val layoutParams1 = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT)

        texttitle.layoutParams = layoutParams1
        texttitle.setText(title)
        texttitle.setTypeface(null, Typeface.BOLD)
        texttitle.setTextAppearance(context,
            android.R.style.TextAppearance_DeviceDefault_Widget_ActionBar_Title)
        texttitle.setTextColor(context.resources.getColor(R.color.white))

        linear.addView(texttitle)

        // Only when a user is given does tapping the header open that user's profile, passing just
        // profileId, imageURL and name.
        if(firebaseUserWith != null){
            linear.setOnClickListener {
                Navigator.navigate().toOtherUserProfile(User(profileId = firebaseUserWith.profileId, imageURL = firebaseUserWith.imageURL, name = firebaseUserWith.name))
            }
        }

        actionBar?.setDisplayShowCustomEnabled(true)
        actionBar?.setCustomView(linear) //using custom layout
    }




}
