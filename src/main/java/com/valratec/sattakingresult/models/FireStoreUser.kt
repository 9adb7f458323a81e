/*
 * Models a user record whose JSON keys Gson takes from the annotations; every property has a
 * default, so an empty instance can be built and filled in later.
 */
package com.valratec.sattakingresult.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class FireStoreUser(

    @SerializedName("email")
    var email: String = "",

    @SerializedName("id")
    var id: String = "",

    @SerializedName("name")
    var name: String = "",

    @SerializedName("imageURL")
    var imageURL: String = "",

    @SerializedName("profileId")
    var profileId: String = "",


    var is_selected:Boolean = false,

    @SerializedName("fcm_token")
    var fcm_token: String? = "",

    @SerializedName("lastSeen")
    var lastSeen: Long? = null,

    @SerializedName("isOnline")
    var isOnline: Boolean? = false
) : Serializable
