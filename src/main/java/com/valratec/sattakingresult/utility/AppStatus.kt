/*
 * Answers whether the device has an active network that reports itself connected, through one
 * shared instance handed out by getInstance.
 */
package com.valratec.sattakingresult.utility

import android.content.Context
import android.net.ConnectivityManager

/**
 * Tells whether the device currently has a connected network.
 */
class AppStatus private constructor() {

    fun isOnline(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network the value is null, which the comparison turns into false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private val instance = AppStatus()

        fun getInstance(context: Context): AppStatus = instance
    }
}
