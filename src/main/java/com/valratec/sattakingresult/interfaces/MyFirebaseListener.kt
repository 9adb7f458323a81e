/*
 * Callback that receives a FirebaseConversation once an operation succeeds.
 */
package com.valratec.sattakingresult.interfaces

import com.valratec.sattakingresult.models.FirebaseConversation

interface MyFirebaseListener {
    fun onSuccess(firebaseConvo: FirebaseConversation)
}
