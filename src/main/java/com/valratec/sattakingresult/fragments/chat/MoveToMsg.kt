/*
 * Callback that receives a single chat message to move to.
 */
package com.valratec.sattakingresult.fragments.chat

import com.valratec.sattakingresult.models.FirebaseMessage

interface MoveToMsg {
    fun move(message : FirebaseMessage)
}
