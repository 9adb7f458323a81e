/*
 * Shows the privacy policy page in a WebView under a fixed title, and keeps all navigation inside
 * that WebView.
 */
package com.valratec.sattakingresult.activities

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.valratec.sattakingresult.R

/**
 * The drawer's "Privacy Policy": the results site's policy page.
 */
class PrivacyPolicyActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        title = "Privacy Policy"
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Without a WebViewClient, following a link would hand the URL to another app instead of
        // loading it here.
        webView.webViewClient = WebViewClient()
        webView.loadUrl("https://results-portal.example/privacy-policy.php")
    }
}
