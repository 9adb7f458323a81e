/*
 * Holds a single nullable image URL, null by default.
 */
package com.valratec.sattakingresult.Basic.base

class OverlapImageModel {
    var imageUrl: String? = null
}
