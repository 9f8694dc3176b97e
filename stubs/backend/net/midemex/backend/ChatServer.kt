/*
 * Stand-in for the chat (XMPP) server, which can't be had here: a minimal server on this machine's
 * loopback for plain (no TLS) client streams. It accepts SASL PLAIN logins of the backend's users
 * (user "u<id>", password "<id>"), binds the resource, answers other IQs with an error, and passes
 * messages between the connected users. Tests may also send messages as any address.
 */
package net.midemex.backend

import java.io.InputStreamReader
import java.io.Writer
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.concurrent.thread
import org.w3c.dom.Element

class ChatServer(private val backend: Backend, port: Int = 0, private val domain: String = "chat.example") {
    private val server = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
    private val sessions = CopyOnWriteArrayList<Session>()

    /** Every message the server got from a client, as (from, to, body). */
    val received = CopyOnWriteArrayList<Triple<String, String, String>>()

    val port: Int get() = server.localPort

    fun start(): ChatServer = apply {
        thread(isDaemon = true) { while (!server.isClosed) runCatching { server.accept() }.getOrNull()?.let { s -> thread(isDaemon = true) { Session(s).run() } } }
    }

    /** The full addresses of the logged-in users. */
    fun online(): List<String> = sessions.mapNotNull { it.jid }

    /** Delivers a message to the user's sessions (to = bare or full address); false if none is online. */
    fun send(from: String, to: String, body: String, type: String = "chat"): Boolean {
        val targets = sessions.filter { it.jid != null && (it.jid == to || it.jid!!.substringBefore("/") == to.substringBefore("/")) }
        targets.forEach { it.write("<message from='${esc(from)}' to='${esc(it.jid!!)}' type='$type'><body>${esc(body)}</body></message>") }
        return targets.isNotEmpty()
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;")

    private inner class Session(private val socket: Socket) {
        private lateinit var out: Writer
        private var user: String? = null
        var jid: String? = null

        @Synchronized
        fun write(s: String) = runCatching { out.write(s); out.flush() }

        fun run() = socket.use {
            out = socket.getOutputStream().writer()
            val input = InputStreamReader(socket.getInputStream())
            val buf = StringBuilder()
            val chars = CharArray(4096)
            try {
                while (true) {
                    val n = input.read(chars)
                    if (n < 0) break
                    buf.append(chars, 0, n)
                    while (true) {
                        val piece = next(buf) ?: break
                        if (!handle(piece)) return@use
                    }
                }
            } catch (_: Exception) {
            } finally {
                sessions.remove(this)
            }
        }

        /** Takes the next complete piece off buf: a stream open/close tag or a whole top-level element. */
        private fun next(buf: StringBuilder): String? {
            while (buf.isNotEmpty() && buf[0].isWhitespace()) buf.deleteCharAt(0)
            if (buf.startsWith("<?")) {
                val end = buf.indexOf("?>").takeIf { it >= 0 } ?: return null
                buf.delete(0, end + 2)
                return next(buf)
            }
            if (buf.startsWith("<stream:stream") || buf.startsWith("</stream:stream")) {
                val end = buf.indexOf(">").takeIf { it >= 0 } ?: return null
                return buf.substring(0, end + 1).also { buf.delete(0, end + 1) }
            }
            var depth = 0
            var i = 0
            while (true) {
                val open = buf.indexOf("<", i).takeIf { it >= 0 } ?: return null
                val close = buf.indexOf(">", open).takeIf { it >= 0 } ?: return null
                when {
                    buf[open + 1] == '/' -> depth--
                    buf[close - 1] != '/' -> depth++
                }
                i = close + 1
                if (depth == 0) return buf.substring(0, i).also { buf.delete(0, i) }
            }
        }

        private fun handle(piece: String): Boolean {
            if (piece.startsWith("</stream:stream")) return false
            if (piece.startsWith("<stream:stream")) {
                write("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' id='${System.nanoTime()}' from='$domain' version='1.0'>")
                write(
                    if (user == null) "<stream:features><mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms></stream:features>"
                    else "<stream:features><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></stream:features>"
                )
                return true
            }
            val el = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(piece.byteInputStream()).documentElement
            when (el.tagName) {
                "auth" -> {
                    val parts = String(Base64.getDecoder().decode(el.textContent.trim())).split('\u0000')
                    val (name, pwd) = parts[parts.size - 2] to parts[parts.size - 1]
                    val ok = backend.rows("users").any { "u" + it["id"].asString == name && it["id"].asString == pwd }
                    if (ok) user = name
                    write(if (ok) "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>" else "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>")
                }
                "iq" -> iq(el)
                "message" -> {
                    val to = el.getAttribute("to")
                    val body = el.getElementsByTagName("body").item(0)?.textContent ?: return true
                    received.add(Triple(jid ?: "", to, body))
                    send(jid ?: "", to, body, el.getAttribute("type").ifEmpty { "chat" })
                }
            }
            return true
        }

        private fun iq(el: Element) {
            val id = el.getAttribute("id")
            val bind = el.getElementsByTagName("bind").item(0) as Element?
            if (bind != null && user != null) {
                val resource = bind.getElementsByTagName("resource").item(0)?.textContent ?: "r${System.nanoTime()}"
                jid = "$user@$domain/$resource"
                sessions.add(this)
                write("<iq type='result' id='$id'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>$jid</jid></bind></iq>")
            } else if (el.getAttribute("type") == "get" || el.getAttribute("type") == "set") {
                write("<iq type='error' id='$id'><error type='cancel'><service-unavailable xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>")
            }
        }
    }
}
