// Stand-in for the QuickPermissions library (com.livinglifetechway.quickpermissions_kotlin.util): the options the
// app passes to runWithPermissions and the request handed to its rationale / permanently-denied callbacks.
package com.livinglifetechway.quickpermissions_kotlin.util

import com.livinglifetechway.quickpermissions_kotlin.PermissionsAsker

class QuickPermissionsOptions(
    val rationaleMessage: String = "",
    val permanentlyDeniedMessage: String = "",
    val rationaleMethod: ((QuickPermissionsRequest) -> Unit)? = null,
    val permanentDeniedMethod: ((QuickPermissionsRequest) -> Unit)? = null
)

class QuickPermissionsRequest internal constructor(private val asker: PermissionsAsker) {
    /** Asks for the permissions again. */
    fun proceed() = asker.ask()

    /** Gives up: the block is not run. */
    fun cancel() = asker.finish()

    /** Opens the app's settings screen and gives up. */
    fun openAppSettings() = asker.openAppSettings()
}
