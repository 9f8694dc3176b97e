/*
 * Walks the app's start from the splash: each AskPermission screen the splash opens is run and its
 * result passed back, until the terms screen appears, and accepting the terms opens the main
 * screen. A second test denies location and checks that a dialog explains the need and asks again.
 * startSplash builds the splash and waits for its first started activity, and answer runs one
 * permission screen and returns its result to the splash.
 */
package net.midemex.start

import android.Manifest.permission.*
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import net.midemex.AppTest
import net.midemex.R
import net.midemex.ui.askPermission.AskPermission
import net.midemex.ui.main.MainActivity
import net.midemex.ui.splash.SplashScreenActivity
import net.midemex.ui.termsOfUse.TermsOfUseActivity
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

class StartTest : AppTest() {

    private fun startSplash(): SplashScreenActivity {
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        // Peeks, so the started intent stays queued for the test to take with nextStartedActivity.
        waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return splash
    }

    /** Runs the AskPermission screen the splash opened and hands its answer back. */
    private fun answer(splash: SplashScreenActivity, asked: Intent, deny: Boolean = false) {
        val ask = Robolectric.buildActivity(AskPermission::class.java, asked).setup().get()
        // Only with deny does the test feed a denial; otherwise the screen must finish without
        // one, as it does when the permissions were granted beforehand.
        if (deny) ask.onRequestPermissionsResult(1116, arrayOf(ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(ask.isFinishing)
        shadowOf(splash).receiveResult(asked, shadowOf(ask).resultCode, shadowOf(ask).resultIntent)
    }

    @Test
    fun startGoesThroughPermissionsAndTermsToMainScreen() {
        // Every permission is granted up front, yet the splash still opens one AskPermission
        // screen per type, in the order checked below.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CALL_PHONE, ACCESS_BACKGROUND_LOCATION, POST_NOTIFICATIONS)
        val splash = startSplash()
        assertTrue(backend.calls.contains("getParametros"))
        val asked = ArrayList<String?>()
        var next = shadowOf(splash).nextStartedActivity
        // Answers screens for as long as the splash keeps opening AskPermission; the first other
        // activity must be the terms screen.
        while (next.component!!.className == AskPermission::class.java.name) {
            asked.add(next.getStringExtra("type"))
            answer(splash, next)
            next = shadowOf(splash).nextStartedActivity
        }
        assertEquals(listOf("location", "phone", "locationbg", "notification"), asked)
        assertEquals(TermsOfUseActivity::class.java.name, next.component!!.className)

        val terms = Robolectric.buildActivity(TermsOfUseActivity::class.java, next).setup().get()
        val link = shadowOf(terms.binding.wvTermsOfUse).lastLoadedUrl
        // The link the terms page loaded is fetched for real, so it must point at a server the
        // test can reach.
        assertTrue(URL(link).readText().startsWith("Termos de uso"))
        terms.binding.btnAccept.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(terms).nextStartedActivity.component!!.className)
        // Accepting clears seeTermsOfUse and leaves the notification request recorded.
        assertFalse(app.dataManager.seeTermsOfUse)
        assertTrue(app.dataManager.requestedNotification)
    }

    @Test
    fun refusedPermissionIsExplainedAndAskedAgain() {
        val splash = startSplash()
        val asked = shadowOf(splash).nextStartedActivity
        assertEquals("location", asked.getStringExtra("type"))
        answer(splash, asked, deny = true)
        // A denial must not mark location as requested.
        assertFalse(app.dataManager.requestedLocation)

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.permission_required), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the button click posted, so the splash has started its new request before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val again = shadowOf(splash).nextStartedActivity
        assertEquals(AskPermission::class.java.name, again.component!!.className)
        assertEquals("location", again.getStringExtra("type"))
    }
}
