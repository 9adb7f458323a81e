/*
 * Runs once at app start. It turns on disk persistence for the Firebase Realtime Database and
 * initializes the session and Firebase managers with the application. It then caches the Firebase
 * Storage instance and its root reference in Utility.
 */
package com.valratec.sattakingresult.application

import android.app.Application

import com.valratec.sattakingresult.managers.FirebaseManager
import com.valratec.sattakingresult.managers.UserSessionManager
import com.valratec.sattakingresult.utility.Utility
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage

class SattaKing : Application(){
    override fun onCreate() {
        super.onCreate()
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        UserSessionManager.init(this)
        FirebaseManager.init(this)
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        Utility.storage = FirebaseStorage.getInstance()
        Utility.storageReference = Utility.storage!!.reference
    }
}
