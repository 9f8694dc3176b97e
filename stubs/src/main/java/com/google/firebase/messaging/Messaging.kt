// Stand-in for Firebase messaging (its push service runs in Google Play services, a host program on the
// device, not rebuilt here): the device's token and the push service's entry points, with the members the
// app calls. Own code.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /** The device's push token, made once and kept. */
    val token: Task<String> get() = Tasks.forResult(deviceToken)

    fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult(null)

    companion object {
        private val deviceToken = UUID.randomUUID().toString()
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}

class RemoteMessage private constructor(val data: Map<String, String>) {
    class Builder(to: String) {
        private val data = HashMap<String, String>()

        fun addData(key: String, value: String) = apply { data[key] = value }

        fun build() = RemoteMessage(data)
    }
}

abstract class FirebaseMessagingService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
