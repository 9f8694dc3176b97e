package net.midemex

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.squareup.picasso.Picasso
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import net.midemex.backend.Backend
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Runs the app under Robolectric against the backend stand-in, back to its seed after each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val backend = Backend()
        private val url by lazy { backend.start() }

        @JvmStatic
        @BeforeClass
        fun startBackend() {
            System.setProperty("backend.url", url)
        }
    }

    val app: MvpApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUpPicasso() {
        // Robolectric starts no library content provider, so Picasso gets its context here.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) }
    }

    /** After the test, so that the next app's start-up requests already see the seed. */
    @After
    fun resetBackend() {
        backend.reset()
    }

    /** Runs the main looper until condition holds (answers arrive on other threads). */
    fun waitFor(timeoutMs: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Starts a screen once the parameters are in, as the app's screens expect. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(app, cls)): T {
        waitFor { app.configService.isReady }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /**
     * Runs block with the app's requests going to a server that answers each with status, or to a
     * closed port (a network failure) for null; returns the requests' bodies.
     */
    fun backendAnswering(status: Int?, block: () -> Unit): List<String> {
        val got = CopyOnWriteArrayList<String>()
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/") { ex -> got.add(ex.requestBody.readBytes().decodeToString()); ex.sendResponseHeaders(status!!, -1); ex.close() }
        s.start()
        if (status == null) s.stop(0)
        System.setProperty("backend.url", "http://127.0.0.1:${s.address.port}/")
        try {
            block()
        } finally {
            System.setProperty("backend.url", url)
            s.stop(0)
        }
        return got
    }

    /** The result code of a screen once it has finished. */
    fun finished(a: Activity): Int {
        waitFor { a.isFinishing }
        return shadowOf(a).resultCode
    }

    /** Waits for a dialog holding text (a message from the server). */
    fun dialogSays(text: String) = waitFor {
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<TextView>(android.R.id.message)?.text == text } == true
    }
}
