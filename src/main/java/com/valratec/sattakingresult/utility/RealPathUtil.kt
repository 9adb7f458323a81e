/*
 * File URIs give their own path. Other URIs are looked up in MediaStore's DATA column, and the URI
 * string is returned when no row or no path is found.
 */
package com.valratec.sattakingresult.utility

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

/**
 * Turns a picked image's URI into a file path.
 */
object RealPathUtil {

    fun getRealPath(context: Context?, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // A null context skips the query; use closes the cursor even on the early return.
        context?.contentResolver?.query(uri, projection, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                if (path != null) return path
            }
        }
        return uri.toString()
    }
}
