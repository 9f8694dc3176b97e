package net.midemex

import android.Manifest.permission.*
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import net.midemex.ui.termsOfUse.TermsOfUseActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (not a test): `mvn -B test -Dtest=StartApp`. Starts the backend stand-in,
 * launches the manifest's launcher activity and follows the screens it opens, as a user who
 * grants the permissions and accepts the terms; prints each screen and saves it as
 * target/screens/NN-Name.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp : AppTest() {
    private var count = 0

    @Test
    fun start() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CALL_PHONE, ACCESS_BACKGROUND_LOCATION, POST_NOTIFICATIONS, CAMERA)
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var current: Activity = Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup().get()
        settle()
        show(current)
        while (count < 12) {
            val next = try {
                waitFor(8000) { shadowOf(current).peekNextStartedActivity() != null }
                shadowOf(current).nextStartedActivity
            } catch (e: IllegalStateException) { break }
            val activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            settle()
            show(activity)
            if (activity.isFinishing && !current.isFinishing) {
                // A screen opened for a result: its answer goes back to the screen that asked.
                shadowOf(current).receiveResult(next, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
                continue
            }
            current = activity
            if (activity is TermsOfUseActivity) activity.binding.btnAccept.performClick()
        }
    }

    /** Lets the screen's requests answer and its views lay out. */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(100)
    }

    private fun show(activity: Activity) {
        val root = activity.window.decorView
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is WebView) texts.add("page ${v.url}")
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(root)
        count++
        val name = activity.javaClass.simpleName
        println("Screen $count: ${activity.javaClass.name} ${texts.joinToString(" | ", "[", "]")}")
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val file = File("target/screens/%02d-%s.png".format(count, name))
            file.parentFile.mkdirs()
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
