// Stand-in for the QuickPermissions library (com.livinglifetechway.quickpermissions_kotlin): runWithPermissions
// runs a block once Android has granted the permissions, asking through the activity's ActivityResultRegistry.
package com.livinglifetechway.quickpermissions_kotlin

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsOptions
import com.livinglifetechway.quickpermissions_kotlin.util.QuickPermissionsRequest

fun Activity.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
): Any? = PermissionsAsker(this as ComponentActivity, arrayOf(*permissions), options, callback).start()

fun Fragment.runWithPermissions(
    vararg permissions: String,
    options: QuickPermissionsOptions = QuickPermissionsOptions(),
    callback: () -> Unit
): Any? = PermissionsAsker(requireActivity(), arrayOf(*permissions), options, callback).start()

private var requests = 0

/** One runWithPermissions call: asks Android, then runs the block or hands a request to the option callbacks. */
internal class PermissionsAsker(
    private val activity: ComponentActivity,
    private val permissions: Array<String>,
    private val options: QuickPermissionsOptions,
    private val callback: () -> Unit
) {
    private lateinit var launcher: ActivityResultLauncher<Array<String>>

    fun start(): Any? {
        if (permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }) return callback()
        launcher = activity.activityResultRegistry.register(
            "QuickPermissions" + requests++, ActivityResultContracts.RequestMultiplePermissions()) { onResult(it) }
        ask()
        return null
    }

    fun ask() = launcher.launch(permissions)

    fun finish() = launcher.unregister()

    fun openAppSettings() {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        finish()
    }

    private fun onResult(result: Map<String, Boolean>) {
        // An empty answer means Android interrupted the request (one was already in progress): wait for the real one.
        if (result.isEmpty()) return
        val denied = permissions.filter { result[it] != true }
        val request = QuickPermissionsRequest(this)
        when {
            denied.isEmpty() -> finish().also { callback() }
            // With no callback set, this gives up at once without showing a dialog, unlike
            // QuickPermissions, which by default shows its own rationale or permanently-denied
            // dialog with the options' messages.
            denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) } ->
                options.permanentDeniedMethod?.invoke(request) ?: finish()
            else -> options.rationaleMethod?.invoke(request) ?: finish()
        }
    }
}
