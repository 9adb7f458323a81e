/*
 * Gson model for a simple message, where SerializedName fixes each JSON key and the defaults fill
 * any missing keys.
 */
package com.valratec.sattakingresult.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FirebaseMsg(
    @SerializedName("from") var from:String = "",
    @SerializedName("message") var message:String = "",
    @SerializedName("seen") var seen:Boolean = false,
    @SerializedName("time") var time:Long = 0,
    @SerializedName("type") var type:String = ""
) : Serializable
