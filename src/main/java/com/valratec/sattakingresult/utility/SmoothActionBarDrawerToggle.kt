package com.valratec.sattakingresult.utility

import android.app.Activity
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

/**
 * A drawer toggle that can delay work until the drawer has finished closing, so the drawer
 * animation is not interrupted.
 */
class SmoothActionBarDrawerToggle(
    activity: Activity,
    private val drawerLayout: DrawerLayout,
    toolbar: Toolbar?,
    openDrawerContentDescRes: Int,
    closeDrawerContentDescRes: Int
) : ActionBarDrawerToggle(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes) {

    private var runnable: Runnable? = null

    override fun onDrawerStateChanged(newState: Int) {
        super.onDrawerStateChanged(newState)
        if (newState == DrawerLayout.STATE_IDLE) runPending()
    }

    private fun runPending() {
        val r = runnable ?: return
        runnable = null
        r.run()
    }

    /**
     * Runs the runnable once the drawer has closed and come to rest; at once if it is not showing.
     */
    fun runWhenIdle(runnable: Runnable) {
        this.runnable = runnable
        if (!drawerLayout.isDrawerVisible(GravityCompat.START)) runPending()
    }
}
