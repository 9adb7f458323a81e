// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): the bucket is a local folder,
// java.io.tmpdir/storage-bucket; uploads copy the file there and download URLs are file: URIs of the copies.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.later
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

/** The server side: the folder that stands for the bucket. */
object StorageServer {
    internal val bucket get() = File(System.getProperty("java.io.tmpdir"), "storage-bucket")

    /** Empties the bucket. */
    fun resetForTests() {
        bucket.deleteRecursively()
    }
}

class FirebaseStorage private constructor() {
    val reference = StorageReference("")

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val path: String) {
    private val file get() = File(StorageServer.bucket, path)

    fun child(pathString: String) = StorageReference("$path/$pathString".trim('/'))

    fun putFile(uri: Uri): Task<UploadTask.TaskSnapshot> = later {
        FileInputStream(uri.path!!).use { input ->
            file.parentFile!!.mkdirs()
            file.outputStream().use { input.copyTo(it) }
        }
        UploadTask.TaskSnapshot()
    }

    val downloadUrl: Task<Uri>
        get() = later { if (file.isFile) Uri.fromFile(file) else throw FileNotFoundException("Object does not exist: $path") }
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor()
}
