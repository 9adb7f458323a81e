// Stand-in for Firebase Authentication (com.google.firebase.auth): email/password accounts kept in memory
// for the process (AuthServer); tasks complete later on the main thread.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.firebase.later
import com.google.firebase.randomId

/** The server side: accounts by email (password and user) and the signed-in user. */
object AuthServer {
    internal val accounts = HashMap<String, Pair<String, FirebaseUser>>()
    internal var currentUser: FirebaseUser? = null

    /** No accounts, signed out. */
    fun resetForTests() {
        accounts.clear()
        currentUser = null
    }
}

class FirebaseUser internal constructor(val uid: String)

class AuthResult internal constructor(val user: FirebaseUser)

class FirebaseAuth private constructor() {
    val currentUser: FirebaseUser? get() = AuthServer.currentUser

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = later {
        if (email in AuthServer.accounts) throw Exception("The email address is already in use by another account.")
        val user = FirebaseUser(randomId(28))
        AuthServer.accounts[email] = password to user
        signIn(user)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = later {
        val (pw, user) = AuthServer.accounts[email] ?: throw Exception("There is no user record corresponding to this email.")
        if (pw != password) throw Exception("The password is invalid.")
        signIn(user)
    }

    fun sendPasswordResetEmail(email: String): Task<Void> = later {
        if (email !in AuthServer.accounts) throw Exception("There is no user record corresponding to this email.")
        null
    }

    private fun signIn(user: FirebaseUser): AuthResult {
        AuthServer.currentUser = user
        return AuthResult(user)
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance() = instance
    }
}
