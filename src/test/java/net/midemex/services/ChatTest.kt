package net.midemex.services

import android.content.Intent
import android.widget.TextView
import net.midemex.AppTest
import net.midemex.backend.ChatServer
import net.midemex.model.LoginModel
import net.midemex.service.ConnectXmpp
import net.midemex.ui.chat.ChatActivity
import net.midemex.ui.main.MainActivity
import java.security.Security
import okhttp3.internal.platform.Platform
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Issue 21: the chat connection, its JID registration and the chat screen. */
class ChatTest : AppTest() {
    companion object {
        val chat by lazy { ChatServer(backend).start().also { System.setProperty("chat.address", "127.0.0.1:${it.port}") } }
    }

    @Before
    fun withoutConscrypt() {
        // The chat server stand-in's TLS (Apache MINA) gets no answer from Conscrypt, which Robolectric makes the first
        // security provider (and puts back for the next test); OkHttp then picks its platform again, without it.
        Security.removeProvider("Conscrypt")
        Platform.resetForTests()
    }

    private fun connect(user: String, pwd: String) = Robolectric.buildService(
        ConnectXmpp::class.java, Intent().putExtra("user", user).putExtra("pwd", pwd)
    ).create().startCommand(0, 1)

    @Test
    fun jidReachesTheBackendAndMessagesReachTheChat() {
        chat
        waitFor { app.configService.isReady }
        app.dataManager.setDataLogin(LoginModel().apply { id = "1"; tipoLogin = "anonimo" })
        app.dataManager.setLoggedIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val service = connect("u1@chat.example/7.94", "1")
        waitFor { backend.rows("users").single { it["id"].asString == "1" }["jabberId"] != null }
        // The server binds the resource it chooses (Vysper ignores the requested "7.94"): the JID it bound reaches the backend.
        val jid = backend.rows("users").single { it["id"].asString == "1" }["jabberId"].asString
        assertEquals(chat.online().single { it.startsWith("u1@chat.example/") }, jid)

        // With the chat closed, the main screen opens it with the driver's message; the open chat gets the next one.
        chat.send("motorista7@chat.example/car", "u1@chat.example", "Estou chegando")
        var opened: Intent? = null
        waitFor { shadowOf(main).nextStartedActivity?.also { opened = it } != null }
        val screen = Robolectric.buildActivity(ChatActivity::class.java, opened).setup().get()
        assertEquals("Estou chegando", (screen.binding.messages.getChildAt(0) as TextView).text.toString())
        chat.send("motorista7@chat.example/car", "u1@chat.example", "Já estou na porta")
        waitFor { screen.binding.messages.childCount == 2 }

        screen.binding.edtMessage.setText("Obrigada")
        screen.binding.btnSend.performClick()
        waitFor { chat.received.isNotEmpty() }
        assertEquals(Triple(jid, "motorista7@chat.example", "Obrigada"), chat.received.last())
        service.destroy()
    }

    @Test
    fun wrongPasswordIsRefused() {
        chat
        connect("u2@chat.example/7.94", "errada")
        Thread.sleep(1500)
        assertEquals(false, chat.online().any { it.startsWith("u2@") })
    }
}
