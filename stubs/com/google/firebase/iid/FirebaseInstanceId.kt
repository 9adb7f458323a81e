// Stand-in for Firebase Instance ID (com.google.firebase.iid): the token is a random string made once per process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.firebase.later
import com.google.firebase.randomId

class InstanceIdResult internal constructor(val token: String)

class FirebaseInstanceId private constructor() {
    val instanceId: Task<InstanceIdResult> get() = later { InstanceIdResult(token) }

    companion object {
        private val instance = FirebaseInstanceId()
        private val token = randomId(152)

        @JvmStatic
        fun getInstance() = instance
    }
}
