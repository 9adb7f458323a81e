package com.valratec.sattakingresult.models

import java.io.Serializable

/**
 * The signed-in user kept by UserSessionManager. Every field has a default, so Gson can build one
 * from "{}"; userId then stays null.
 */
data class User(
    var email: String = "",
    var image: String = "",
    var name: String = "",
    var userId: String? = null,
    var password: String = "",
    var profileId: String = "",
    var imageURL: String = ""
) : Serializable {
    val fullName: String
        get() = name

    val userImage: String
        get() = image

    val id: String?
        get() = userId
}
