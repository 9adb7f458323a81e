// Stands in for the bundled image-picker widget: only the calls the app makes, backed by the
// system's gallery picker.
package com.valratec.sattakingresult.widgets.imagePicker.features

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.valratec.sattakingresult.utility.RealPathUtil

/**
 * A picked image; path is a file path.
 */
class Image(val path: String)

class ImagePicker private constructor(private val activity: Activity?, private val fragment: Fragment?) {
    // The system's picker has no such options: these only keep the caller's chain.
    fun returnMode(returnMode: ReturnMode) = this

    fun single() = this

    fun folderMode(folderMode: Boolean) = this

    fun showCamera(showCamera: Boolean) = this

    fun imageDirectory(imageDirectory: String) = this

    fun toolbarFolderTitle(toolbarFolderTitle: String) = this

    /**
     * Opens the gallery; the result comes back to onActivityResult with REQUEST_CODE.
     */
    fun start() {
        val intent = Intent(Intent.ACTION_PICK)
            .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        if (fragment != null) fragment.startActivityForResult(intent, REQUEST_CODE)
        else activity!!.startActivityForResult(intent, REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 553

        // Kept for resolving content URIs into file paths.
        private var appContext: Context? = null

        fun create(activity: Activity): ImagePicker {
            appContext = activity.applicationContext
            return ImagePicker(activity, null)
        }

        fun create(fragment: Fragment): ImagePicker {
            appContext = fragment.requireContext().applicationContext
            return ImagePicker(null, fragment)
        }

        fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
            requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data?.data != null

        /**
         * Only called after shouldHandle returned true, so the data is there.
         */
        fun getFirstImageOrNull(data: Intent?): Image = Image(RealPathUtil.getRealPath(appContext, data!!.data!!))
    }
}
