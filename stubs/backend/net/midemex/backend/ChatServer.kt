/*
 * Stand-in for the chat (XMPP) server, which can't be had here: Apache Vysper (org.apache.vysper:
 * vysper-core), run in-process on this machine's loopback. Its accounts are the backend's users
 * (user "u<id>", password "<id>"); clients must use STARTTLS, with a self-signed certificate for
 * the domain made at start, which this JVM is then told to trust. Tests may also send messages
 * as any address and read the messages the server got from clients.
 */
package net.midemex.backend

import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.apache.mina.filter.codec.ProtocolCodecFilter
import org.apache.mina.filter.ssl.SslFilter
import org.apache.mina.transport.socket.nio.NioSocketAcceptor
import org.apache.vysper.mina.XmppIoHandlerAdapter
import org.apache.vysper.mina.codec.XMPPProtocolCodecFactory
import org.apache.vysper.storage.OpenStorageProviderRegistry
import org.apache.vysper.xmpp.addressing.Entity
import org.apache.vysper.xmpp.addressing.EntityImpl
import org.apache.vysper.xmpp.authorization.AccountManagement
import org.apache.vysper.xmpp.authorization.UserAuthorization
import org.apache.vysper.xmpp.delivery.StanzaRelay
import org.apache.vysper.xmpp.delivery.StanzaRelayBroker
import org.apache.vysper.xmpp.delivery.failure.IgnoreFailureStrategy
import org.apache.vysper.xmpp.modules.roster.persistence.MemoryRosterManager
import org.apache.vysper.xmpp.server.Endpoint
import org.apache.vysper.xmpp.server.ServerRuntimeContext
import org.apache.vysper.xmpp.server.XMPPServer
import org.apache.vysper.xmpp.stanza.MessageStanza
import org.apache.vysper.xmpp.stanza.MessageStanzaType
import org.apache.vysper.xmpp.stanza.StanzaBuilder

class ChatServer(private val backend: Backend, private var givenPort: Int = 0, private val domain: String = "chat.example") {
    private val server = XMPPServer(domain)
    private lateinit var relay: StanzaRelay

    /** Every message the server got from a client, as (from, to, body). */
    val received = CopyOnWriteArrayList<Triple<String, String, String>>()

    val port: Int get() = givenPort

    /** The backend's users as Vysper accounts, looked up at each login. */
    private inner class Accounts : UserAuthorization, AccountManagement {
        fun exists(user: String?, pwd: String?) = backend.rows("users").any { "u" + it["id"].asString == user && (pwd == null || it["id"].asString == pwd) }
        override fun verifyCredentials(jid: Entity, pwd: String?, credentials: Any?) = exists(jid.node, pwd ?: "\u0000")
        override fun verifyCredentials(user: String, pwd: String?, credentials: Any?) = exists(EntityImpl.parseUnchecked(user).node ?: user, pwd ?: "\u0000")
        override fun verifyAccountExists(jid: Entity) = exists(jid.node, null)
        override fun addUser(jid: Entity, pwd: String) = throw UnsupportedOperationException()
        override fun changePassword(jid: Entity, pwd: String) = throw UnsupportedOperationException()
    }

    fun start(): ChatServer = apply {
        val keystore = File.createTempFile("chat", ".jks").apply { delete(); deleteOnExit() }
        val keytool = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-alias", "chat", "-keyalg", "RSA",
            "-dname", "CN=$domain", "-ext", "SAN=dns:$domain", "-validity", "3650", "-storetype", "JKS", "-keystore", keystore.path,
            "-storepass", "boguspw", "-keypass", "boguspw").redirectErrorStream(true).start()
        check(keytool.waitFor() == 0) { keytool.inputStream.reader().readText() }
        System.setProperty("javax.net.ssl.trustStore", keystore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "boguspw")
        server.setTLSCertificateInfo(keystore, "boguspw")
        server.setStorageProviderRegistry(OpenStorageProviderRegistry().apply { add(Accounts()); add(MemoryRosterManager()) })
        server.addEndpoint(object : Endpoint {
            private lateinit var context: ServerRuntimeContext
            override fun setServerRuntimeContext(c: ServerRuntimeContext) { context = c }
            override fun stop() {}
            override fun start() {
                val acceptor = NioSocketAcceptor()
                acceptor.filterChain.addLast("xmppCodec", ProtocolCodecFilter(XMPPProtocolCodecFactory()))
                acceptor.handler = XmppIoHandlerAdapter().apply { setServerRuntimeContext(context) }
                acceptor.bind(InetSocketAddress(InetAddress.getLoopbackAddress(), givenPort))
                givenPort = acceptor.localAddress.port
            }
        })
        server.start()
        // Loads the TLS classes now (through Robolectric's class loader, slow), so a client's STARTTLS is answered in time.
        SslFilter(server.serverRuntimeContext.sslContext)
        server.serverRuntimeContext.sslContext.createSSLEngine().apply { useClientMode = false }.beginHandshake()
        // Records the messages clients send to this domain on their way to delivery.
        val broker = server.serverRuntimeContext.stanzaRelay as StanzaRelayBroker
        relay = StanzaRelayBroker::class.java.getDeclaredField("internalRelay").apply { isAccessible = true }.get(broker) as StanzaRelay
        broker.setInternalRelay { to, stanza, failure ->
            if (MessageStanza.isOfType(stanza) && stanza.from != null) {
                stanza.getInnerElementsNamed("body").firstOrNull()?.innerText?.text?.let { received.add(Triple(stanza.from.fullQualifiedName, to.fullQualifiedName, it)) }
            }
            relay.relay(to, stanza, failure)
        }
    }

    /** The full addresses of the logged-in users. */
    fun online(): List<String> = backend.rows("users").flatMap { user ->
        val bare = EntityImpl("u" + user["id"].asString, domain, null)
        server.serverRuntimeContext.resourceRegistry.getBoundResources(bare, false).map { "$bare/$it" }
    }

    /** Delivers a message to the user (to = bare or full address); false if the user isn't online. */
    fun send(from: String, to: String, body: String, type: String = "chat"): Boolean {
        val target = EntityImpl.parse(to)
        val stanza = StanzaBuilder.createMessageStanza(EntityImpl.parse(from), target, MessageStanzaType.valueOfWithDefault(type), null, body).build()
        relay.relay(target, stanza, IgnoreFailureStrategy.IGNORE_FAILURE_STRATEGY)
        return online().any { it == to || it.substringBefore("/") == to.substringBefore("/") }
    }
}
