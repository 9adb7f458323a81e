/*
 * Boots the app under Robolectric, checks that the application is SattaKing, then starts
 * HomeActivity and prints one line per shown view. It then checks the toolbar title, the web view
 * and the URL that view loaded.
 */
package com.valratec.sattakingresult

import android.webkit.WebView
import com.valratec.sattakingresult.activities.HomeActivity
import com.valratec.sattakingresult.application.SattaKing
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The start: boots the app as a phone does and prints what the home screen holds. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @After
    fun tearDown() = resetStandIns()

    @Test
    fun startsOnTheHomeScreen() {
        assertTrue(RuntimeEnvironment.getApplication() is SattaKing)
        val activity = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        val screen = describe(activity.window.decorView)
        println(screen)
        // describe writes each shown view as "class id=entry-name text=text", so this matches the
        // toolbar title view exactly.
        assertTrue(screen.contains("NexaBoldTextView id=toolbar_title text=Results Chat"))
        val webView = activity.findViewById<WebView>(R.id.webView)
        assertTrue(screen.contains("WebView id=webView"))
        assertEquals("https://results-portal.example/index.php", shadowOf(webView).lastLoadedUrl)
    }
}
