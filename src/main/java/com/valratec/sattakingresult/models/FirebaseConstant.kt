/*
 * Pairs two string identifiers, both empty by default.
 */
package com.valratec.sattakingresult.models

data class FirebaseConstant(
    var id:String="",
    var uid:String="",

)
