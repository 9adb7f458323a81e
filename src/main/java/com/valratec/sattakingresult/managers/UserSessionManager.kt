/*
 * Keeps the login flag and the user, serialised as JSON, in the default shared preferences. init
 * must run first, because every other member reads the lateinit fields it sets.
 */
package com.valratec.sattakingresult.managers

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.valratec.sattakingresult.models.User
import com.google.gson.Gson

object UserSessionManager {

    private lateinit var pref: SharedPreferences
    private lateinit var editor: SharedPreferences.Editor
    private var context: Context? = null
    private lateinit var gson: Gson
    const val KEY_USER_DATA = "userData"
    const val IS_LOGIN = "isLoggedIn"
    fun init(context: Context) {
        this.context = context
        gson = Gson()
        pref = PreferenceManager.getDefaultSharedPreferences(
            context
        )
        editor = pref.edit()
    }

    fun createLoginSession(user: User) {
        editor.putBoolean(IS_LOGIN, true)
        editor.putString(KEY_USER_DATA, gson.toJson(user))
        // commit writes synchronously on the calling thread, using the one editor shared by every
        // call.
        editor.commit()
    }

    val userDetails: User
        get() = gson.fromJson(pref.getString(KEY_USER_DATA, "{}"), User::class.java)

    fun isLoggedIn(): Boolean = pref.getBoolean(IS_LOGIN, false)


}
