/*
 * Routes app broadcasts to the screen that should show them: the intent action picks a branch, the
 * branch reads the "message" or "jabberId" extra, and the data goes to the instance returned by
 * MainActivity.getInstance() or ChatActivity.getInstance(). Actions not listed in the when are
 * ignored.
 */
package net.midemex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import net.midemex.model.ChatModel
import net.midemex.ui.chat.ChatActivity
import net.midemex.ui.main.MainActivity

class LocationReceiver : BroadcastReceiver() {

    private val TAG = "TAG_LOCATION_RECEIVER"

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "net.midemex.update.location" -> {
                try {
                    val mainActivity = MainActivity.getInstance()

                    val message = intent.getStringExtra("message")!!
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                    // Any payload containing the "<msg>" marker anywhere, such as "<msg>…</msg>",
                    // goes to activitiesXML. Other text goes to updateMarker.
                    if (message.indexOf("<msg>") > -1) {
                        mainActivity.activitiesXML(message)
                    } else {
                        mainActivity.updateMarker(message)
                    }
                } catch (uninitializedPropertyAccessException: UninitializedPropertyAccessException) {
                    // Activity not created yet; nothing to update
                }
            }

            "net.midemex.update.newchatmessage" -> {
                try {
                    // Unlike the location, chat and jabberId branches, this one catches every
                    // Exception. A missing extra, or one that is not a ChatModel, is therefore
                    // only logged under TAG.
                    val chatModel = intent.getSerializableExtra("message") as ChatModel
                    val mainActivity = MainActivity.getInstance()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainActivity.newChatMessage(chatModel)
                } catch (exception: Exception) {
                    Log.d(TAG, exception.message.toString())
                }
            }

            "net.midemex.update.chatmessage" -> {
                try {
                    val chatModel = intent.getSerializableExtra("message") as ChatModel
                    // Single chat messages go to the chat screen instead of the main one. Only the
                    // uninitialized-instance case is caught here.
                    val chatActivity = ChatActivity.getInstance()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    chatActivity.insertMessage(chatModel)
                } catch (uninitializedPropertyAccessException: UninitializedPropertyAccessException) {
                    // Chat screen not created yet; nothing to update
                }
            }

            "net.midemex.update.pushmessage" -> {
                try {
                    val mainActivity = MainActivity.getInstance()
                    // The extra is passed on as a Serializable without a cast, so receivedMessage
                    // gets whatever object the sender put there. A missing extra throws at the !!
                    // and is logged.
                    val message = intent.getSerializableExtra("message")!!
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mainActivity.receivedMessage(message)
                } catch (exception: Exception) {
                    Log.d(TAG, exception.message.toString())
                }
            }

            "net.midemex.update.jabberid" -> {
                try {
                    val mainActivity = MainActivity.getInstance()
                    val jabberId = intent.getStringExtra("jabberId")
                    // A broadcast without a "jabberId" extra does nothing rather than registering
                    // null.
                    jabberId?.let {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                        mainActivity.registerJabberId(jabberId)
                    }

                } catch (uninitializedPropertyAccessException: UninitializedPropertyAccessException) {
                    // Activity not created yet; nothing to update
                }
            }
        }
    }
}
