// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage): the bucket is a local folder,
// java.io.tmpdir/storage-bucket; uploads copy the file there. The bucket is served over HTTP on this machine
// (the JDK's HttpServer on 127.0.0.1, a free port picked once per process), and download URLs point there.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.later
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.InetSocketAddress
import java.util.concurrent.Executors

/** The server side: the folder that stands for the bucket. */
object StorageServer {
    internal val bucket get() = File(System.getProperty("java.io.tmpdir"), "storage-bucket")

    /** Answers GET for a stored object with its bytes, and 404 for anything else. */
    private val server: HttpServer by lazy {
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val file = File(bucket, exchange.requestURI.path)
                if (exchange.requestMethod == "GET" && file.isFile) {
                    exchange.sendResponseHeaders(200, file.length())
                    exchange.responseBody.use { out -> file.inputStream().use { it.copyTo(out) } }
                } else {
                    exchange.sendResponseHeaders(404, -1)
                    exchange.close()
                }
            }
            executor = Executors.newCachedThreadPool { r -> Thread(r, "storage-server").apply { isDaemon = true } }
            start()
        }
    }

    internal fun urlOf(path: String): Uri =
        Uri.Builder().scheme("http").encodedAuthority("127.0.0.1:${server.address.port}").path(path).build()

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
        get() = later { if (file.isFile) StorageServer.urlOf(path) else throw FileNotFoundException("Object does not exist: $path") }
}

class UploadTask private constructor() {
    class TaskSnapshot internal constructor()
}
