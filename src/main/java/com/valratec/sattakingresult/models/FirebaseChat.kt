/*
 * Holds a chat's read flag and timestamp, defaulting to unseen at zero.
 */
package com.valratec.sattakingresult.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FirebaseChat(
    @SerializedName("seen")
    var seen:Boolean=false,
    @SerializedName("timestamp")
    var timestamp:Long=0
):Serializable
