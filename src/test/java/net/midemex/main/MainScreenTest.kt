/*
 * Checks the main screen, both logged out and logged in. loggedIn saves a LoginModel and the
 * logged-in flag in dataManager before starting MainActivity, so both are in place when the screen
 * is created. The tests then check the drawer items and badges and what the rides item opens. They
 * also cover the logout result from the profile screen, the phone login result handed back to
 * main, and a saved login whose password is refused. Results between screens are delivered by hand
 * with receiveResult.
 */
package net.midemex.main

import android.content.Intent
import android.view.View
import net.midemex.AppTest
import net.midemex.R
import net.midemex.model.LoginModel
import net.midemex.ui.loginWithPhone.LoginWithPhoneActivity
import net.midemex.ui.main.MainActivity
import net.midemex.ui.profile.ProfileActivity
import net.midemex.ui.running.RunningActivity
import net.midemex.util.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Issues 3/26: the main screen, its drawer menu and the login join. */
class MainScreenTest : AppTest() {

    /** The main screen of a saved login, started once the parameters are in. */
    private fun loggedIn(login: LoginModel): MainActivity {
        app.dataManager.setDataLogin(login)
        app.dataManager.setLoggedIn()
        return start(MainActivity::class.java)
    }

    @Test
    fun loggedOutOpensTheConfiguredLogin() {
        // The config is awaited before the screen is built; with no saved login, main must then
        // start LoginWithPhoneActivity for REQUEST_LOGIN_CODE.
        waitFor { app.configService.isReady }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginWithPhoneActivity::class.java.name, started.intent.component!!.className)
        assertEquals(Constants.REQUEST_LOGIN_CODE, started.requestCode)
    }

    @Test
    fun loggedInDrawerFollowsTheMenuDataAndOpensRides() {
        val main = loggedIn(LoginModel().apply { id = "1"; nome = "Ana Souza" })
        val menu = main.activityMainBinding.navView.menu
        // Both items change only after the menu data is applied, so each is polled rather than
        // read once.
        waitFor { !menu.findItem(R.id.nav_autorization).isVisible }
        waitFor { menu.findItem(R.id.nav_payments).isVisible }
        // For user 1 the app bar badge must read 5, the completed item's own badge 3, favorites
        // must be hidden and the user name shown.
        assertEquals("5", main.activityMainBinding.appBarMain.textMenuBadge.text.toString())
        val badge = menu.findItem(R.id.nav_completed).actionView!!.findViewById<android.widget.TextView>(R.id.textBadge)
        assertEquals("3", badge.text.toString())
        assertFalse(menu.findItem(R.id.nav_favorite).isVisible)
        assertEquals("Ana Souza", main.activityMainBinding.appBarMain.contentMain.textUserName.text.toString())

        // Earlier starts are cleared, so the next started activity is the one the rides item
        // opens.
        shadowOf(main).clearNextStartedActivities()
        menu.performIdentifierAction(R.id.nav_rides, 0)
        assertEquals(RunningActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutResultLogsOutAndAsksForLoginAgain() {
        val main = loggedIn(LoginModel().apply { id = "1"; tipoLogin = "anonimo" })
        val badge = main.activityMainBinding.appBarMain.textMenuBadge
        // Waiting for the badge to show means the menu data has been applied, so the GONE check
        // below tests the logout and not a screen still loading.
        waitFor { badge.visibility == View.VISIBLE }
        val profile = Intent(main, ProfileActivity::class.java)
        // The profile screen is started for REQUEST_PERFIL_CODE so that receiveResult can match
        // it; pending starts are then dropped, so the only start after RESULT_LOGOUT_USER must be
        // the login screen.
        main.startActivityForResult(profile, Constants.REQUEST_PERFIL_CODE)
        shadowOf(main).clearNextStartedActivities()
        shadowOf(main).receiveResult(profile, Constants.RESULT_LOGOUT_USER, null)
        assertFalse(app.dataManager.loggedInMode)
        assertEquals(View.GONE, badge.visibility)
        assertEquals(LoginWithPhoneActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun phoneLoginShowsAuthorizationsAndPaymentsAtOnce() {
        val main = start(MainActivity::class.java)
        val asked = shadowOf(main).nextStartedActivityForResult.intent
        // The login screen gets main's own request intent plus the DDI, phone and password extras,
        // so it logs in from them with nothing typed; its finishing code and result intent are
        // handed back to main.
        val login = start(LoginWithPhoneActivity::class.java, Intent(asked).putExtra(LoginWithPhoneActivity.EXTRA_DDI, 55)
            .putExtra(LoginWithPhoneActivity.EXTRA_PHONE, "11987654321").putExtra(LoginWithPhoneActivity.EXTRA_PASSWORD, "senha123"))
        shadowOf(main).receiveResult(asked, finished(login), shadowOf(login).resultIntent)
        val menu = main.activityMainBinding.navView.menu
        // Both items are checked in one wait, so they must be visible together after the login
        // result.
        waitFor { menu.findItem(R.id.nav_authorization).isVisible && menu.findItem(R.id.nav_payments).isVisible }
    }

    @Test
    fun changedPasswordLogsOutAtStart() {
        // The saved form login carries a password the backend refuses, so starting main logged in
        // must show Senha incorreta and clear the logged-in flag.
        app.dataManager.setDataFormLogin(mapOf("ddi" to "55", "phone" to "11987654321", "password" to "antiga"))
        loggedIn(LoginModel().apply { id = "1"; nome = "Ana Souza" })
        dialogSays("Senha incorreta")
        assertFalse(app.dataManager.loggedInMode)
    }
}
