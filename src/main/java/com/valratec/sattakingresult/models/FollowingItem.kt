/*
 * Holds one entry of a following list as parsed from JSON by Gson, with each property bound to a
 * JSON key through its SerializedName annotation. An entry can carry organization details, such as
 * industry type, vision and representative director, as well as person details, such as first and
 * last name, user image and position.
 */
package com.valratec.sattakingresult.models

import com.google.android.gms.common.util.CollectionUtils
import com.google.gson.annotations.SerializedName

/**
 * Because every property has a default, Kotlin also emits a no-argument constructor for Gson to
 * use. Keys missing from the JSON therefore leave strings empty, numbers at zero, flags false and
 * lists empty. The properties are vars in a data class, so changing one after the object is placed
 * in a hash-based collection changes its equals and hashCode.
 */
data class FollowingItem(

    @SerializedName("address")
    var address: String = "",

    @SerializedName("coordinates")
    var coordinates: List<Double> = CollectionUtils.listOf(),

    @SerializedName("cover_image")
    var coverImage: List<String> = CollectionUtils.listOf(),

    @SerializedName("email")
    var email: String = "",

    @SerializedName("followers")
    var followers: Int = 0,

    @SerializedName("following")
    var following: Int = 0,

    @SerializedName("icon")
    var icon: String = "",

    @SerializedName("full_name")
    var full_name: String = "",

    @SerializedName("_id")
    var id: String = "",

    @SerializedName("in_charge")
    var inCharge: String = "",

    @SerializedName("industry_type")
    var industryType: String = "",

    @SerializedName("is_following")
    var isFollowing: Boolean = false,

    @SerializedName("location")
    var location: String = "",

    @SerializedName("members")
    var members: Int = 0,

    @SerializedName("name")
    var name: String = "",

    @SerializedName("phone")
    var phone: String = "",

    @SerializedName("plan")
    var plan: String = "",

    @SerializedName("postcode")
    var postcode: String = "",

    @SerializedName("recommended")
    var recommended: Boolean = false,

    @SerializedName("representative_director")
    var representativeDirector: String = "",

    @SerializedName("type")
    var type: String = "",

    @SerializedName("vision")
    var vision: String = "",

    @SerializedName("website")
    var website: String = "",

    @SerializedName("first_name")
    var first_name: String = "",

    @SerializedName("last_name")
    var last_name: String = "",

    @SerializedName("user_image")
    var user_image: String = "",

    @SerializedName("position")
    var position: String = ""
)
