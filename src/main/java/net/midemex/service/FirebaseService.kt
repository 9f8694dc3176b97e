/*
 * The app's push service. getToken asks FirebaseMessaging for the device token and reports it in a
 * ReturnModel. onNewToken passes the logged-in id to UserService.checkPushId. onMessageReceived
 * hands the data payload to handle, which starts LocationService in the foreground for location
 * requests and broadcasts every other message to the app.
 */
package net.midemex.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import net.midemex.MvpApp
import net.midemex.model.ReturnModel

/** The app's push service: the device token, and the driver's messages (location requests). */
class FirebaseService : FirebaseMessagingService() {

    /** The device token in data; without Play services the answer is a failure. */
    fun getToken(callback: (ReturnModel) -> Unit) {
        // Exceptions thrown at once, such as Firebase not being initialized, are caught below.
        // Failures of the task itself arrive in the listener.
        try {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) callback(ReturnModel(true, "", task.result))
                else callback(ReturnModel(false, task.exception?.message.toString()))
            }
        } catch (e: Exception) {
            callback(ReturnModel(false, e.message.toString()))
        }
    }

    override fun onNewToken(token: String) {
        val app = application as MvpApp
        // Without a logged-in id nothing is sent.
        val id = app.dataManager.getDataLogin().id ?: return
        UserService(app.dataManager, app.configService).checkPushId(id)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        Log.d(TAG, message.data.toString())
        // Only the data map is read; any notification part of the message is ignored.
        handle(this, message.data)
    }

    companion object {
        private const val TAG = "TAG_FIREBASE_SERVICE"

        /** A location request ("action" REQUEST_LOCATION, "rideId") starts LocationService; others go to the screens. */
        fun handle(context: Context, data: Map<String, String>) {
            // rideId is passed as null when the key is absent.
            if (data["action"] == LocationService.ACTION_REQUEST_LOCATION) {
                val intent = Intent(context, LocationService::class.java)
                    .setAction(LocationService.ACTION_REQUEST_LOCATION)
                    .putExtra("rideId", data["rideId"])
                // From Android 8 onward, a service started this way must call startForeground soon
                // after it starts.
                ContextCompat.startForegroundService(context, intent)
            } else {
                // The map is copied into a HashMap because extras need a Serializable, and HashMap
                // is one.
                context.sendBroadcast(
                    Intent("net.midemex.update.pushmessage").setPackage(context.packageName)
                        .putExtra("message", HashMap(data))
                )
            }
        }
    }
}
