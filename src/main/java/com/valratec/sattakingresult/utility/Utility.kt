package com.valratec.sattakingresult.utility

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.text.format.DateUtils
import android.util.TypedValue
import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

object Utility {
    /**
     * Picture a new account starts with.
     */
    const val DEFAULT_ICON = "android.resource://com.valratec.sattakingresult/drawable/icon_user"

    // Set by the application class at start-up.
    var storage: FirebaseStorage? = null
    var storageReference: StorageReference? = null

    fun getDpFrom(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    interface onPhotoSuccessListener {
        fun photoUploaded(photo: String)
    }

    /**
     * Uploads the file under images/ and hands its download URL to the listener. The given dialog
     * is dismissed when the upload ends; a failure is shown in a Snackbar on view.
     */
    fun uploadPhotoToS3(
        progressDialog: ProgressDialog,
        view: View,
        activity: Activity,
        uri: Uri,
        onPhotoSuccessListener: onPhotoSuccessListener
    ) {
        val ref = storageReference!!.child("images/" + UUID.randomUUID() + "_" + uri.lastPathSegment)
        val onFailure = OnFailureListener { e ->
            if (progressDialog.isShowing) progressDialog.dismiss()
            Snackbar.make(view, "Upload failed: " + e.message, Snackbar.LENGTH_LONG).show()
        }
        ref.putFile(uri).addOnSuccessListener {
            ref.downloadUrl.addOnSuccessListener { url ->
                if (progressDialog.isShowing) progressDialog.dismiss()
                onPhotoSuccessListener.photoUploaded(url.toString())
            }.addOnFailureListener(onFailure)
        }.addOnFailureListener(onFailure)
    }

    /**
     * The calendar day of a timestamp (midnight, default time zone), so two times on the same day
     * give equal values.
     */
    fun getDate(timestamp: Long): Date {
        val c = Calendar.getInstance()
        c.timeInMillis = timestamp
        c.set(Calendar.HOUR_OF_DAY, 0)
        c.set(Calendar.MINUTE, 0)
        c.set(Calendar.SECOND, 0)
        c.set(Calendar.MILLISECOND, 0)
        return c.time
    }

    fun getDateString(day: Date): String {
        val today = getDate(System.currentTimeMillis())
        val yesterday = Calendar.getInstance()
        yesterday.time = today
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return when (day) {
            today -> "Today"
            yesterday.time -> "Yesterday"
            else -> SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(day)
        }
    }

    fun parseTimestampToTime(timestamp: Long): String =
        SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))

    fun getTime_Am_Pm(timestamp: Long): String =
        SimpleDateFormat("hh:mm a", Locale.getDefault()).format(Date(timestamp))

    fun parseTimestampToRelativeDateTime(timestamp: Long): String =
        DateUtils.getRelativeTimeSpanString(timestamp).toString()
}
