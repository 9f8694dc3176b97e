/*
 * An Android Service that logs the user into an XMPP server with Smack on a background thread. It
 * keeps the connection in companion state that send also uses. After login it broadcasts the full
 * JID. Each received message with a body becomes a broadcast limited to the app's package: chat
 * messages go out as ChatModel to one of two actions chosen by ChatActivity.active, and other
 * messages go out as text on the location action. onDestroy disconnects off the main thread.
 */
package net.midemex.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import java.net.InetAddress
import kotlin.concurrent.thread
import net.midemex.model.ChatModel
import net.midemex.ui.chat.ChatActivity
import org.jivesoftware.smack.packet.Message
import org.jivesoftware.smack.roster.Roster
import org.jivesoftware.smack.tcp.XMPPTCPConnection
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration
import org.jxmpp.jid.impl.JidCreate

/**
 * Keeps the user's connection to the chat server (extras "user": [local@domain/resource],
 * "pwd"). The server's address is the "chat.address" setting (host:port). Received messages go out
 * as the app's update broadcasts: chat messages as ChatModel, others as location/activity text.
 */
class ConnectXmpp : Service() {

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A sticky restart delivers a null intent, which returns START_NOT_STICKY and opens no
        // connection.
        val user = intent?.getStringExtra("user") ?: return START_NOT_STICKY
        val pwd = intent.getStringExtra("pwd") ?: ""
        // Network work runs off the main thread, where Android forbids it.
        thread { connect(user, pwd) }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        // The reference is cleared at once, so send fails from then on even while the disconnect
        // is still running.
        connection?.let { thread { it.disconnect() } }
        connection = null
    }

    private fun connect(user: String, pwd: String) {
        try {
            // A new start command drops the previous connection first.
            connection?.disconnect()
            // The value must be host:port. For example, "chat:5222" gives host "chat" and port
            // 5222. A value without a port throws, the exception is only logged below, and no
            // connection is kept.
            val address = (System.getProperty("chat.address") ?: "127.0.0.1:5222").split(":")
            // For example, "u1@chat/phone" gives user "u1", domain "chat" and resource "phone".
            // "u1/phone" has no "@", so the domain falls back to DOMAIN.
            val builder = XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword(user.substringBefore("@").substringBefore("/"), pwd)
                .setXmppDomain(user.substringAfter("@", DOMAIN).substringBefore("/"))
                .setHostAddress(InetAddress.getByName(address[0]))
                .setPort(address[1].toInt())
            if (user.contains("/")) builder.setResource(user.substringAfter("/"))
            val c = XMPPTCPConnection(builder.build())
            // Login does not wait for the contact list.
            Roster.getInstanceFor(c).isRosterLoadedAtLogin = false
            // The filter passes only Messages with a body, so the cast in the listener cannot
            // fail.
            c.addAsyncStanzaListener({ received(it as Message) }, { it is Message && it.body != null })
            c.connect().login()
            // Stored only after a successful login, so send never sees a connection that is not
            // logged in.
            connection = c
            sendBroadcast(Intent("net.midemex.update.jabberid").setPackage(packageName).putExtra("jabberId", c.user.toString()))
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao conectar ao chat: ${e.message}")
        }
    }

    private fun received(message: Message) {
        val intent = if (message.type == Message.Type.chat) {
            // The bare JID drops the sender's resource.
            val chat = ChatModel(message.from.asBareJid().toString(), message.body)
            // ChatActivity.active chooses between the chatmessage and newchatmessage actions.
            Intent(if (ChatActivity.active) "net.midemex.update.chatmessage" else "net.midemex.update.newchatmessage")
                .putExtra("message", chat)
        } else {
            Intent("net.midemex.update.location").putExtra("message", message.body)
        }
        // setPackage keeps the broadcast inside the app.
        sendBroadcast(intent.setPackage(packageName))
    }

    companion object {
        private const val TAG = "TAG_CONNECT_XMPP"
        const val DOMAIN = "chat.example"
        /**
         * Shared by the service instance and by send, so the process holds one connection at a
         * time.
         */
        private var connection: XMPPTCPConnection? = null

        /** Sends a chat message to jid on the current connection (call off the main thread). */
        fun send(to: String, text: String): Boolean = try {
            // Throws when no connection is stored; the catch turns that into false.
            val c = connection!!
            // Sends a chat-type message, which is the type the receiving side turns into a
            // ChatModel.
            c.sendStanza(c.stanzaFactory.buildMessageStanza().ofType(Message.Type.chat).to(JidCreate.from(to)).setBody(text).build())
            true
        } catch (e: Exception) {
            Log.e(TAG, "Falha ao enviar mensagem: ${e.message}")
            false
        }
    }
}
